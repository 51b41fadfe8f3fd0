/*
 * Home screen: four buttons each open a settings screen, and two more move all settings through
 * the text field as a code. Export fills the field with SettingsSerializer's output; import passes
 * the field's text to a new serializer and reports by toast whether it was accepted.
 */
package com.zenlaren.lightscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {
    EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        openOnClick(R.id.main_btn_notch, EdgeNotchSettingsActivity.class);
        openOnClick(R.id.main_btn_image, EdgeImageSettingsActivity.class);
        openOnClick(R.id.main_btn_name, EdgeNameSettingActivity.class);
        openOnClick(R.id.main_btn_settings, SettingActivity.class);

        et_code = findViewById(R.id.main_et_code);
        findViewById(R.id.main_btn_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_code.setText(new SettingsSerializer(MainActivity.this).serialize());
            }
        });
        findViewById(R.id.main_btn_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever text is in the field is tried as it stands; deserialize's boolean alone
                // picks which toast appears.
                boolean imported = new SettingsSerializer(MainActivity.this).deserialize(et_code.getText().toString());
                Toast.makeText(MainActivity.this, imported ? "Settings imported." : "This is not a settings code.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * screen is final so the anonymous listener can capture it; each click builds a fresh Intent
     * for that class.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}

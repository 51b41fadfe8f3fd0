/*
 * Tests MainActivity's buttons for the other screens and its settings code, which export writes
 * into the code field and import reads back into the preferences.
 */
package com.zenlaren.lightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Field initializers run for each test, since JUnit makes a new instance per test method, so
     * every test gets its own activity.
     */
    private final MainActivity main = Robolectric.setupActivity(MainActivity.class);
    /**
     * The preferences the export reads and the import writes; the tests set and check values here
     * directly.
     */
    private final SharedPreferences prefs = main.getSharedPreferences("com.zenlaren.lightscreen", 0);
    private final EditText code = main.findViewById(R.id.main_et_code);

    @Test
    public void eachEntryStartsItsScreen() {
        int[] entries = {R.id.main_btn_notch, R.id.main_btn_image, R.id.main_btn_name, R.id.main_btn_settings};
        Class<?>[] screens = {EdgeNotchSettingsActivity.class, EdgeImageSettingsActivity.class,
                EdgeNameSettingActivity.class, SettingActivity.class};
        // Index i pairs a button with its screen; getNextStartedActivity removes the intent it
        // returns, so each click is checked on its own.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anExportedCodeImportedAfterChangesBringsTheValuesBack() {
        prefs.edit().putInt(AppConstants.PREF_NOTCH_WIDTH, 42).putBoolean(AppConstants.PREF_ENABLE_NOTCH, true).apply();
        main.findViewById(R.id.main_btn_export).performClick();
        // The code is Base64 characters in square brackets, such as [ab+/=].
        assertTrue(code.getText().toString().matches("\\[[A-Za-z0-9+/=]+]"));

        // Changed after the export, so only the import can bring back 42 and true.
        prefs.edit().putInt(AppConstants.PREF_NOTCH_WIDTH, 7).putBoolean(AppConstants.PREF_ENABLE_NOTCH, false).apply();
        main.findViewById(R.id.main_btn_import).performClick();
        assertEquals("Settings imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(42, prefs.getInt(AppConstants.PREF_NOTCH_WIDTH, 0));
        assertTrue(prefs.getBoolean(AppConstants.PREF_ENABLE_NOTCH, false));
    }

    @Test
    public void somethingThatIsNotACodeIsRefusedAndChangesNothing() {
        prefs.edit().putInt(AppConstants.PREF_NOTCH_WIDTH, 7).apply();
        // An empty field is refused with a toast and the width stays 7.
        code.setText("");
        main.findViewById(R.id.main_btn_import).performClick();
        assertEquals("This is not a settings code.", ShadowToast.getTextOfLatestToast());
        assertEquals(7, prefs.getInt(AppConstants.PREF_NOTCH_WIDTH, 0));
    }

    @Test
    public void theImageIsEnabledByACodeOnlyWhenThereIsAnImage() throws Exception {
        prefs.edit().putBoolean(AppConstants.PREF_ENABLE_IMAGE, true).apply();
        main.findViewById(R.id.main_btn_export).performClick();
        prefs.edit().putBoolean(AppConstants.PREF_ENABLE_IMAGE, false).apply();

        // The code was made with the image enabled, but with no image file in filesDir the import
        // leaves it off.
        main.findViewById(R.id.main_btn_import).performClick();
        assertFalse(prefs.getBoolean(AppConstants.PREF_ENABLE_IMAGE, false));

        // An empty file under that name is enough; createNewFile gives true only when the file did
        // not exist yet.
        assertTrue(new File(main.getFilesDir(), AppConstants.BACKGROUND_IMAGE_FILENAME).createNewFile());
        main.findViewById(R.id.main_btn_import).performClick();
        assertTrue(prefs.getBoolean(AppConstants.PREF_ENABLE_IMAGE, false));
    }
}

/*
 * Tests the image, name and notch settings screens: each control writes its preference as soon as
 * it changes, a screen opened again shows the stored value, and the banner and consent dialog
 * follow the FastSave flags.
 */
package com.zenlaren.lightscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.appizona.yehiahd.fastsave.FastSave;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * The same preferences file as in MainActivityTest, read straight from the application.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("com.zenlaren.lightscreen", 0);

    @Test
    public void anImageSeekBarStoresItsPrefAndShowsItWhenOpenedAgain() {
        Activity image = Robolectric.setupActivity(EdgeImageSettingsActivity.class);
        ((SeekBar) image.findViewById(R.id.seekBarDesaturationLocked)).setProgress(40);
        // setProgress fires the screen's listener, which stores 40 unchanged.
        assertEquals(40, prefs.getInt(AppConstants.PREF_IMAGE_DESATURATION_LOCKED, 0));

        // A new instance reads the preference when created and sets the bar to it.
        image = Robolectric.setupActivity(EdgeImageSettingsActivity.class);
        assertEquals(40, ((SeekBar) image.findViewById(R.id.seekBarDesaturationLocked)).getProgress());
    }

    @Test
    public void aPickedPictureIsImportedAndACancelledPickChangesNothing() throws Exception {
        Activity image = Robolectric.setupActivity(EdgeImageSettingsActivity.class);
        File background = new File(image.getFilesDir(), AppConstants.BACKGROUND_IMAGE_FILENAME);
        image.findViewById(R.id.setBgImage).performClick();
        // The chooser intent is kept so the results below answer that same request.
        Intent chooser = shadowOf(image).getNextStartedActivityForResult().intent;

        // A cancelled pick with no data writes no file.
        shadowOf(image).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(background.exists());

        Uri picked = Uri.parse("content://media/external/images/media/1");
        byte[] picture = {1, 2, 3, 4};
        // The picked Uri opens as these four bytes, which the screen copies byte for byte into the
        // background file before it enables the image.
        shadowOf(image.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(image).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(picture, Files.readAllBytes(background.toPath()));
        assertTrue(prefs.getBoolean(AppConstants.PREF_ENABLE_IMAGE, false));
    }

    @Test
    public void theNameScreenStoresTheNameItsSizeAndItsFont() {
        Activity name = Robolectric.setupActivity(EdgeNameSettingActivity.class);
        EditText field = name.findViewById(R.id.et_name);
        // With no stored name the field starts as Border Light.
        assertEquals("Border Light", field.getText().toString());
        field.setText("Lightscreen");
        // A text change is stored at once.
        assertEquals("Lightscreen", prefs.getString(AppConstants.PREF_NAME_STRING, null));

        ((SeekBar) name.findViewById(R.id.seekBarTextSize)).setProgress(5);
        // Progress 5 is stored as a size of 50.
        assertEquals(50, prefs.getInt(AppConstants.PREF_NAME_SIZE, 0));

        GridView fonts = name.findViewById(R.id.font_gridview);
        // Four fonts, so the grid holds four child views.
        assertEquals("every font shows in the grid", 4, fonts.getChildCount());
        Typeface before = field.getTypeface();
        // Clicking position 2 stores type 3 and gives the field a new Typeface.
        fonts.performItemClick(null, 2, 2);
        assertEquals(3, prefs.getInt(AppConstants.PREF_NAME_TYPE, 0));
        assertNotSame(before, field.getTypeface());
    }

    @Test
    public void aNotchSeekBarStoresItsPrefAndCloseEndsTheScreen() {
        Activity notch = Robolectric.setupActivity(EdgeNotchSettingsActivity.class);
        ((SeekBar) notch.findViewById(R.id.seekBarNotchFullness)).setProgress(25);
        // The fullness bar writes the bottom fullness preference, 25 unchanged.
        assertEquals(25, prefs.getInt(AppConstants.PREF_NOTCH_FULLNESS_BOTTOM, 0));
        notch.findViewById(R.id.closeNotchSettings).performClick();
        assertTrue(notch.isFinishing());
    }

    @Test
    public void aScreenShowsABannerAndTheLoaderUntilNoAdComesAndNothingWithAdsRemoved() {
        Activity notch = Robolectric.setupActivity(EdgeNotchSettingsActivity.class);
        // One banner is added, and the loader dialog exists but is no longer showing after setup.
        assertEquals(1, ((ViewGroup) notch.findViewById(R.id.linearAds)).getChildCount());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertNotNull(loader);
        assertFalse(loader.isShowing());

        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        Activity name = Robolectric.setupActivity(EdgeNameSettingActivity.class);
        // With REMOVE_ADS set no banner is added at all.
        assertEquals(0, ((ViewGroup) name.findViewById(R.id.linearAds)).getChildCount());
    }

    @Test
    public void anEeaUserWithNoChoiceGetsTheConsentDialogInsteadOfAdsThenAdsUnderTheChoice() {
        // An EEA user with no consent saved: the consent update answers UNKNOWN, so the dialog
        // shows and no banner is added.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        Activity notch = Robolectric.setupActivity(EdgeNotchSettingsActivity.class);
        assertEquals(0, ((ViewGroup) notch.findViewById(R.id.linearAds)).getChildCount());
        // The irrelevant button saves the choice and asks for the activity to be recreated.
        ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));

        // The recreation runs only once the main looper is idled.
        ShadowLooper.idleMainLooper();
        // setting_activity refers to the newest instance, here the recreated one, which now shows
        // the banner.
        Activity recreated = EdgeNotchSettingsActivity.setting_activity;
        assertNotSame(notch, recreated);
        assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.linearAds)).getChildCount());
    }
}

/*
 * Tests the screen the manifest launches, a SplashActivity: the consent dialog on a first start,
 * what each dialog button stores, and that MainActivity opens three seconds after a choice or when
 * no dialog is needed.
 */
package com.zenlaren.lightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.appizona.yehiahd.fastsave.FastSave;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Activity splash;

    /**
     * Builds the launcher's activity with its intent and returns the latest dialog, null when none
     * was shown.
     */
    private Dialog launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    private void assertHomeOpensAfter(int seconds) {
        // Runs what is already due first, so the timing below starts after the click.
        ShadowLooper.idleMainLooper();
        // For 3 seconds: after 2 no screen has started, and after one more MainActivity has.
        ShadowLooper.idleMainLooper(seconds - 1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsTheSplashAndTheConsentDialogWithTheAppName() throws Exception {
        Dialog consent = launch();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(consent.isShowing());
        assertEquals("Lightscreen", ((TextView) consent.findViewById(R.id.eudialog_txt_appname)).getText().toString());
        // While the dialog waits for a choice, twelve seconds pass without home opening.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void continueStoresPersonalisedAdsAndHomeFollowsTheMissingAd() throws Exception {
        launch().findViewById(R.id.eudialog_rel_continue).performClick();
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        // Continue means personalised ads, so the non-personalised flag stays false.
        assertFalse(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertHomeOpensAfter(3);
    }

    @Test
    public void irrelevantStoresNonPersonalisedAdsAndHomeFollows() throws Exception {
        launch().findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertHomeOpensAfter(3);
    }

    @Test
    public void learnMoreOpensThePolicyInTheBrowser() throws Exception {
        launch().findViewById(R.id.eudialog_lbl_learnmore).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(MyApplication.Consent_Policy_url, browser.getDataString());
    }

    @Test
    public void removeAdsWhenAlreadyOwnedGoesHomeWithoutAds() throws Exception {
        // Code 7 queued before launch makes the next purchase report the item as already owned.
        Bundle owned = new Bundle();
        owned.putInt(InAppBillingService.RESPONSE_CODE, 7);
        InAppBillingService.answerNextPurchase(owned);
        launch().findViewById(R.id.eudialog_rel_removeads).performClick();
        // Removing ads this way needs no purchase screen; the flag is set straight away.
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertHomeOpensAfter(3);
    }

    @Test
    public void withAdsRemovedOrConsentGivenNoDialogIsShownAndHomeFollows() throws Exception {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        // With REMOVE_ADS set the splash shows no dialog.
        assertNull(launch());
        assertHomeOpensAfter(3);

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // A saved consent also skips the dialog; splash now refers to the second launch, which
        // assertHomeOpensAfter checks.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        assertNull(launch());
        assertHomeOpensAfter(3);
    }
}

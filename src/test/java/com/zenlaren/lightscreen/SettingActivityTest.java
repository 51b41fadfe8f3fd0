/*
 * Tests SettingActivity's consent, privacy and ad-free rows. Each test sets FastSave flags before
 * opening the screen, since the screen reads them when it is created, and queues
 * InAppBillingService's answer before an ad-free click; with nothing queued the purchase comes
 * back as cancelled.
 */
package com.zenlaren.lightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.appizona.yehiahd.fastsave.FastSave;
import com.zenlaren.lightscreen.eu.Eu_Consent_PrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final FastSave fastSave = FastSave.getInstance();

    /**
     * Saved before setupActivity so the screen reads them; eeaUser decides whether the consent row
     * is shown.
     */
    private SettingActivity open(boolean eeaUser, boolean consentSet) {
        fastSave.saveBoolean("EEA_USER", eeaUser);
        fastSave.saveBoolean("ADS_CONSENT_SET", consentSet);
        return Robolectric.setupActivity(SettingActivity.class);
    }

    /**
     * Queues the answer to the next getBuyIntent only: 7 (item already owned) needs no screen,
     * while 0 (OK) comes with the purchase screen to start.
     */
    private static void answerPurchase(int response, Intent purchaseScreen) {
        Bundle answer = new Bundle();
        answer.putInt(InAppBillingService.RESPONSE_CODE, response);
        answer.putParcelable(InAppBillingService.BUY_INTENT, purchaseScreen);
        InAppBillingService.answerNextPurchase(answer);
    }

    /**
     * Removed ads show in three places: the REMOVE_ADS flag, and the ad layout and ad-free row
     * both gone.
     */
    private static void assertAdsRemoved(SettingActivity settings) {
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.GONE, settings.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_rel_adfree).getVisibility());
    }

    @Test
    public void anEeaUserChangesTheConsentThroughTheConsentRow() {
        assertEquals(View.GONE, open(false, true).findViewById(R.id.setting_rel_admobconsent).getVisibility());

        SettingActivity settings = open(true, true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_rel_admobconsent).getVisibility());
        // The row opens the consent dialog; the irrelevant button stores non-personalised ads and
        // thanks the user.
        settings.findViewById(R.id.setting_rel_admobconsent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(fastSave.getBoolean("SHOW_NON_PERSONALIZE_ADS"));

        // A consent choice made while ads are removed leaves REMOVE_ADS set.
        fastSave.saveBoolean("REMOVE_ADS", true);
        open(true, true).findViewById(R.id.setting_rel_admobconsent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_continue).performClick();
        assertTrue(fastSave.getBoolean("REMOVE_ADS"));
    }

    @Test
    public void theConsentRowOfflineGivesTheErrorToast() {
        SettingActivity settings = open(true, true);
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the row only gives the error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.setting_rel_admobconsent).performClick();
        assertEquals("Please enable your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePrivacyRowShowsThePolicy() {
        SettingActivity settings = open(false, false);
        settings.findViewById(R.id.setting_rel_privacy).performClick();
        // The started intent is reused to build the policy screen, so anything it carries reaches
        // that screen.
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Eu_Consent_PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Eu_Consent_PrivacyPolicy.class, policy).setup().get();
        // The WebView is the first child of the content frame, which holds what setContentView was
        // given.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MyApplication.Consent_Policy_url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adFreeNotPaidLeavesTheAdsInPlace() {
        SettingActivity settings = open(false, false);
        // Nothing is queued, so the answer is RESULT_USER_CANCELED and the flag, the row and the
        // single banner stay.
        settings.findViewById(R.id.setting_rel_adfree).performClick();
        assertFalse(fastSave.getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_rel_adfree).getVisibility());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.linearAds)).getChildCount());
    }

    @Test
    public void adFreeAlreadyOwnedRemovesTheAds() {
        SettingActivity settings = open(false, false);
        // Code 7 with no purchase screen: the item counts as owned and the ads go at once.
        answerPurchase(7, null);
        settings.findViewById(R.id.setting_rel_adfree).performClick();
        assertEquals("Item already purchased.", ShadowToast.getTextOfLatestToast());
        assertAdsRemoved(settings);
    }

    @Test
    public void adFreeBoughtOnThePurchaseScreenRemovesTheAdsAndOtherResultsAreNotTaken() {
        SettingActivity settings = open(false, false);
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
        answerPurchase(0, purchaseScreen);
        settings.findViewById(R.id.setting_rel_adfree).performClick();
        // A 0 answer starts the purchase screen for a result under BUY_REQUEST_CODE.
        assertEquals(SettingActivity.BUY_REQUEST_CODE, shadowOf(settings).getNextStartedActivityForResult().requestCode);

        // A paid result: response 0 with the purchase JSON and its signature.
        Intent bought = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0)
                .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, "{\"productId\":\"remove_ads\"}")
                .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, "signature");
        // A result under any other request code is ignored, so REMOVE_ADS stays false.
        settings.onActivityResult(SettingActivity.BUY_REQUEST_CODE + 1, Activity.RESULT_OK, bought);
        assertFalse(fastSave.getBoolean("REMOVE_ADS"));

        // receiveResult answers under the request code the purchase screen was started with.
        shadowOf(settings).receiveResult(purchaseScreen, Activity.RESULT_OK, bought);
        assertEquals("Ads removed successfully.", ShadowToast.getTextOfLatestToast());
        assertAdsRemoved(settings);
    }
}

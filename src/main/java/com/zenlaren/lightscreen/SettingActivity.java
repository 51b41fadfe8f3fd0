/*
 * Builds the settings screen, with rows for buying ad removal, reopening the EU ad-consent dialog
 * and opening the privacy policy, and, when online, may show a banner and an interstitial ad.
 * State is shared through FastSave keys: REMOVE_ADS is written after a purchase and read before
 * any ad is shown, and EEA_USER, ADS_CONSENT_SET and SHOW_NON_PERSONALIZE_ADS decide whether and
 * how ads are requested. A purchase started from the ad-free row finishes through
 * onActivityResult, which hands the result to the billing helper, which then calls the listener
 * set up in InappProductProcess. The loader dialog opened for the interstitial is closed by the ad
 * callbacks or, at the latest, in onDestroy.
 */
package com.zenlaren.lightscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenlaren.lightscreen.eu.Eu_Consent_Dailog;
import com.zenlaren.lightscreen.eu.Eu_Consent_PrivacyPolicy;
import com.zenlaren.lightscreen.inapppurchase.IabHelper;
import com.zenlaren.lightscreen.inapppurchase.IabResult;
import com.zenlaren.lightscreen.inapppurchase.Purchase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends AppCompatActivity {
    RelativeLayout rel_ad_layout,rel_adfree,rel_adconsent,rel_privacy;
    /**
     * The same object as this; it is passed to Eu_Consent_Dailog as the Activity argument.
     */
    Activity setting_activity = null;
    View view_below_adfree,view_below_adconsent;
    TextView lbl_adfree,lbl_adconsent,lbl_privacy;
    boolean is_eea_user = false;

    /**
     * Passed to launchPurchaseFlow so that handleActivityResult can tell the purchase result apart
     * from other activity results.
     */
    protected static final int BUY_REQUEST_CODE = 10001;
    private IabHelper buyHelper;

    LinearLayout linearAdsBanner;
    AdView mAdView;
    InterstitialAd interstitialAd;
    AdRequest interstitial_adRequest;
    /**
     * Loader shown while the interstitial loads; it is cancelled on load, on failure or on close,
     * and dismissed in onDestroy if still set.
     */
    Dialog dialogloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setview();
    }

    /**
     * All setup runs inside one try, so an exception at any step is only printed and every row
     * bound after that step is left without its listener.
     */
    private void setview(){
        try {
            setContentView(R.layout.activity_settings);
            // Must be assigned before AdMobConsent, which may pass it to the consent dialog.
            setting_activity = this;

            // Ads are only attempted with a network; a failure in the consent or ad code is
            // printed and does not stop the rest of the screen setup.
            if (isOnline()){
                try {
                    AdMobConsent();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            ImageView img_back = findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // In-App Billing Code
            buyHelper = new IabHelper(this, "YOUR_PLAY_LICENSE_KEY");
            // The setup result is only logged; the screen does not change either way.
            buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.e("InApp", "Failed: " + result);
                    } else {
                        Log.e("InApp", "In-app set up OK");
                    }
                }
            });

            /** Init. the views objects and ids */
            lbl_adfree = findViewById(R.id.setting_lbl_adfree);
            lbl_adconsent = findViewById(R.id.setting_lbl_admobconsent);
            lbl_privacy = findViewById(R.id.setting_lbl_privacy);
            rel_adfree = findViewById(R.id.setting_rel_adfree);
            rel_adconsent = findViewById(R.id.setting_rel_admobconsent);
            rel_privacy = findViewById(R.id.setting_rel_privacy);
            view_below_adfree = findViewById(R.id.setting_view_1);
            view_below_adconsent = findViewById(R.id.setting_view_3);

            // The consent row and the divider below it are shown only for users flagged as EEA;
            // every other user never sees the option.
            is_eea_user = FastSave.getInstance().getBoolean("EEA_USER");
            if (!is_eea_user){
                rel_adconsent.setVisibility(View.GONE);
                view_below_adconsent.setVisibility(View.GONE);
            }else {
                rel_adconsent.setVisibility(View.VISIBLE);
                view_below_adconsent.setVisibility(View.VISIBLE);
            }

            rel_adfree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InappProductProcess(MyApplication.remove_ads_sku);
                }
            });

            rel_adconsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the consent flow is not started and a toast asks the
                    // user to go online.
                    if (Eu_Consent_Dailog.isOnline(SettingActivity.this)) {
                        Eu_Consent_Dailog.DoConsentProcess_Setting(SettingActivity.this, setting_activity);
                    } else {
                        Eu_Consent_Dailog.ShowErrorToast(SettingActivity.this, "Please enable your internet connection!");
                    }
                }
            });

            rel_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyScreen();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the Play purchase for the given SKU; the empty string is the extra payload argument.
     * Both a successful result and a failed result with response code 7 save REMOVE_ADS as true,
     * so AdMobConsent skips ads from then on, and hide the ad layout, the ad-free row and its
     * divider; any other failure does nothing visible.
     */
    private void InappProductProcess(String sku_productid){
        buyHelper.launchPurchaseFlow(SettingActivity.this,sku_productid,
                BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        try{
                            if (result.isSuccess()) {
                                Eu_Consent_Dailog.ShowSuccessToast(SettingActivity.this, "Ads removed successfully.");
                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                // The ad container is looked up only here, when it is about to be
                                // hidden.
                                rel_ad_layout = findViewById(R.id.ad_layout);
                                rel_ad_layout.setVisibility(View.GONE);
                                rel_adfree.setVisibility(View.GONE);
                                view_below_adfree.setVisibility(View.GONE);
                            }
                            else {
                                if (result.getResponse() == 7) {
                                    Eu_Consent_Dailog.ShowSuccessToast(SettingActivity.this, "Item already purchased.");
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                    rel_ad_layout = findViewById(R.id.ad_layout);
                                    rel_ad_layout.setVisibility(View.GONE);
                                    rel_adfree.setVisibility(View.GONE);
                                    view_below_adfree.setVisibility(View.GONE);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },"");
    }

    /** In-app billing/purchase result process */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If billing was never set up, only the base handler sees the result.
        if (buyHelper == null) return;
        // The helper returns true when it handled the result and called the purchase listener;
        // otherwise the base handler is called a second time.
        if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Privacy Policy screen open process */
    private void PrivacyPolicyScreen(){
        Intent intent = new Intent(SettingActivity.this,Eu_Consent_PrivacyPolicy.class);
        startActivity(intent);
    }
    
    /**
     * getActiveNetworkInfo returns null when there is no active network; the exception this causes
     * is caught and reported as offline, as is any other failure.
     */
    private boolean isOnline() {
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                return true;
            }
            return false;
        }catch (Exception e){
            return false;
        }
    }

    /** ===================== Admob Ads Setup Process =========================*/
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Adds a medium-rectangle banner to linearAds and loads it; the two branches differ only in
     * whether the request carries the non-personalized extras.
     */
    void addBannerAds() {

        boolean shownonpersonaliads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

        linearAdsBanner = findViewById(R.id.linearAds);
        // The child-count check stops a second AdView from being added when the container already
        // holds one.
        if (isOnline() && linearAdsBanner.getChildCount() <= 0) {
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(MyApplication.ADS_ADMOB_BANNER_ID);

            AdRequest adRequest;
            if (shownonpersonaliads) {
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                linearAdsBanner.addView(mAdView);
                mAdView.loadAd(adRequest);
            }else{
                adRequest = new AdRequest.Builder().build();
                linearAdsBanner.addView(mAdView);
                mAdView.loadAd(adRequest);
            }

        }
    }

    /**
     * Despite its name, the request is non-personalized only when SHOW_NON_PERSONALIZE_ADS is set;
     * otherwise a plain request is built. A transparent, untitled loader dialog is shown first,
     * then the interstitial is loaded and its listener closes the loader.
     */
    public void showNonPersonalizedFullAds(final Context context) {

        // The dialog uses the context passed in, while the interstitial below is created with this
        // activity.
        dialogloader = new Dialog(context);
        try {
            dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogloader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogloader.setContentView(R.layout.fb_int);
            dialogloader.setCancelable(false);
            dialogloader.setCanceledOnTouchOutside(true);
            dialogloader.show();
            // The layout size is set after show(), since the window is set up by the time the
            // dialog is shown.
            dialogloader.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean shownonpersonaliads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

        if (shownonpersonaliads) {
            interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        }else {
            interstitial_adRequest = new AdRequest.Builder().build();
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(MyApplication.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The loader is cancelled before the interstitial is shown so it does not stay on
                // screen behind the ad.
                dialogloader.cancel();
                interstitialAd.show();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                try {
                    // Cancelling is wrapped in a try so a dialog that can no longer be cancelled
                    // does not crash the callback.
                    dialogloader.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                try {
                    dialogloader.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /** EU ads consent process */
    private void AdMobConsent() {
        boolean is_removed_ads = FastSave.getInstance().getBoolean("REMOVE_ADS");
        if (!is_removed_ads){
            if (isOnline()){
                if (FastSave.getInstance().getBoolean("EEA_USER")){
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")){
                        addBannerAds();
                        showNonPersonalizedFullAds(SettingActivity.this);
                    }else {
                        Eu_Consent_Dailog.DoConsentProcess(SettingActivity.this,setting_activity);
                    }
                }else {
                    addBannerAds();
                    showNonPersonalizedFullAds(SettingActivity.this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the loader here keeps a still-visible dialog from outliving its activity
        // window.
        if (dialogloader != null) dialogloader.dismiss();
        super.onDestroy();
    }
}

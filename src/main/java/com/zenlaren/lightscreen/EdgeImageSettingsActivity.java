/*
 * Settings screen for the background image. The user picks a picture from any content provider and
 * it is imported, then four seek bars tune its visibility and desaturation for the locked and
 * unlocked states, writing straight to the "com.zenlaren.lightscreen" preferences. On creation it
 * also sets up ads unless REMOVE_ADS is set. When online, non-EEA users and EEA users with
 * recorded consent get a banner plus a full-screen ad, while EEA users without consent are handed
 * to the consent process. Ad flags are read from FastSave; image settings come from
 * SharedPreferences.
 */
package com.zenlaren.lightscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenlaren.lightscreen.eu.Eu_Consent_Dailog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class EdgeImageSettingsActivity extends AppCompatActivity {

    /**
     * Request code that ties the image chooser started in onCreate to its result in
     * onActivityResult.
     */
    public static final int PICK_IMAGE = 1;
    private SharedPreferences prefs;
    // Ads
    AdView mAdView;
    InterstitialAd interstitialAd;
    LinearLayout linearAdsBanner;
    AdRequest interstitial_adRequest;
    Dialog dialogloader;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy. It is passed
     * to the consent process alongside this.
     */
    public static Activity setting_activity = null;


    /**
     * Returns false on any exception, including the case where no network is active and
     * getActiveNetworkInfo returns null.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    // Network extras that request non-personalized ads
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    // Add normal banner ads
    void addBannerAds() {

        boolean show_nonpersonalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

        // The lookup needs the inflated layout, so this must run after setContentView.
        linearAdsBanner = findViewById(R.id.linearAds);
        if (isOnline()) {
            // Skips creation when the container already has a child, so repeat calls do not stack
            // banners.
            if (linearAdsBanner.getChildCount() <= 0) {
                mAdView = new AdView(this);
                // Medium rectangle here, whereas the name settings screen uses a smart banner.
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mAdView.setAdUnitId(MyApplication.ADS_ADMOB_BANNER_ID);
                // Both branches add the view before loading it. They differ only in whether the
                // non-personalized extras are attached.
                if (show_nonpersonalized_ads) {
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                }

            }
        }
    }

    // Add FullScreen Ads
    public void showNonPersonalizedFullAds(Context context) {


        // A transparent, untitled loader dialog covers the screen while the full-screen ad loads.
        // A failure to set it up is only logged, so the ad request still goes out.
        dialogloader = new Dialog(context);

        try {

            dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogloader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogloader.setContentView(R.layout.fb_int);
            dialogloader.setCancelable(false);
            dialogloader.setCanceledOnTouchOutside(true);
            dialogloader.show();
            dialogloader.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean show_nonpersonalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

        if (show_nonpersonalized_ads) {
            interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        } else {
            interstitial_adRequest = new AdRequest.Builder().build();
        }
        interstitialAd = new InterstitialAd(EdgeImageSettingsActivity.this);
        interstitialAd.setAdUnitId(MyApplication.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);

        // The loaded, failed and closed outcomes each cancel the loader dialog, so it does not
        // outlast the ad request.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dialogloader.cancel();
                interstitialAd.show();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {

                try {
                    dialogloader.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClosed() {
                try {
                    dialogloader.cancel();
                } catch (Exception e) {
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
        });
    }

    // Shows ads, or runs the consent process for EEA users who have not given consent yet
    private void AdMobConsent()
    {
        // REMOVE_ADS short-circuits everything: no banner, no full-screen ad and no consent
        // prompt.
        boolean ads_remove = FastSave.getInstance().getBoolean("REMOVE_ADS");

        if (!ads_remove) {
            if (isOnline()) {
                boolean isEeaUser = FastSave.getInstance().getBoolean("EEA_USER");
                // EEA users see ads only once ADS_CONSENT_SET is true. Until then the consent
                // process runs instead, and this screen shows no ads.
                if (isEeaUser) {
                    boolean isConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (isConsentSet) {
                        addBannerAds();
                        showNonPersonalizedFullAds(EdgeImageSettingsActivity.this);
                    } else {
                        Eu_Consent_Dailog.DoConsentProcess(EdgeImageSettingsActivity.this,setting_activity);
                    }
                } else {
                    addBannerAds();
                    showNonPersonalizedFullAds(EdgeImageSettingsActivity.this);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_settings);
        // Assigned before the ad setup because AdMobConsent may pass it to the consent process.
        setting_activity = this;

        // Any exception from ad setup is caught and logged, so the settings controls below are
        // still wired up.
        if (isOnline()) {
            try {
                AdMobConsent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ImageView img_back = findViewById(R.id.img_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must be assigned before the bindSeekBarToPref calls, which read from it. The name
        // settings screen uses the same file name, so both screens share one store.
        prefs = getSharedPreferences("com.zenlaren.lightscreen", MODE_PRIVATE);

        // Each bar shows its saved value and writes every later change straight back.
        bindSeekBarToPref(R.id.seekBarVisibilityLocked, AppConstants.PREF_IMAGE_VISIBILITY_LOCKED);
        bindSeekBarToPref(R.id.seekBarVisibilityUnlocked, AppConstants.PREF_IMAGE_VISIBILITY_UNLOCKED);
        bindSeekBarToPref(R.id.seekBarDesaturationLocked, AppConstants.PREF_IMAGE_DESATURATION_LOCKED);
        bindSeekBarToPref(R.id.seekBarDesaturationUnlocked, AppConstants.PREF_IMAGE_DESATURATION_UNLOCKED);

        TextView setBgImage = findViewById(R.id.setBgImage);
        setBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Accepts any image MIME type from any provider; the chooser lets the user pick
                // the source app.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, "Select image"),
                        PICK_IMAGE);
            }
        });

        TextView closeImageSettings = findViewById(R.id.closeImageSettings);
        closeImageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only completed results from the image chooser are handled, so a cancel leaves every
        // setting unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (data == null)
                return;

            try {
                // The image is enabled only after the import returns without an IOException. On
                // failure the flag keeps its old value and an error toast is shown.
                new ImageProvider().importFile(data.getData(), this);
                prefs.edit().putBoolean(AppConstants.PREF_ENABLE_IMAGE, true).apply();
            } catch (IOException e) {
                e.printStackTrace();
                Eu_Consent_Dailog.ShowErrorToast(this, "Could not import the picture.");
            }
        }
    }

    /**
     * The progress is set before the listener is attached, so restoring the saved value triggers
     * no write. After that, each change from the user or from code is saved with apply, which
     * writes in the background.
     */
    private void bindSeekBarToPref(int seekBarId, final String pref) {
        SeekBar seekBar = findViewById(seekBarId);
        // Defaults to 0 when the key has never been written.
        int value = prefs.getInt(pref, 0);
        seekBar.setProgress(value);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(pref, progress).apply();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Dismissing the loader keeps its window from staying attached to a destroyed activity.
        // Clearing the static handle stops it from holding on to this instance.
        if (dialogloader != null) dialogloader.dismiss();
        setting_activity = null;
        super.onDestroy();
    }

}

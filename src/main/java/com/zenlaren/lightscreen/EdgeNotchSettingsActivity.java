/*
 * Shows a notch settings screen whose five seek bars read and write integer values in a private
 * SharedPreferences file, and on start may add a medium-rectangle banner and load a full-screen
 * ad. onCreate stores the activity in a static field, runs the ad check only when online, then
 * binds each seek bar so that changes to its progress are saved at once. The ad path reads
 * FastSave flags: ads are skipped when REMOVE_ADS is set, and EEA users without a stored consent
 * flag get the consent dialog instead of ads. onDestroy dismisses the loader dialog and clears the
 * static reference.
 */
package com.zenlaren.lightscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class EdgeNotchSettingsActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    AdView mAdView;
    InterstitialAd interstitialAd;
    AdRequest interstitial_adRequest;
    Dialog dialogloader;

    /**
     * Set in onCreate, cleared in onDestroy, and passed to the consent dialog alongside this
     * activity.
     */
    public static Activity setting_activity;
    LinearLayout linearAdsBanner;
    /**
     * True only when an active network is connected or connecting; any exception yields false, so
     * callers treat it as offline and skip ads.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads; both ad paths attach it only
     * when SHOW_NON_PERSONALIZE_ADS is true.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    void addBannerAds(){
        boolean NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        linearAdsBanner = findViewById(R.id.linearAds);
        if(isOnline()) {
            // Adds a banner only while the container is empty, so a repeated call does not stack a
            // second ad view.
            if( linearAdsBanner.getChildCount() <= 0) {
                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mAdView.setAdUnitId(MyApplication.ADS_ADMOB_BANNER_ID);

                if(NON_PERSONALIZE_ADS) {
                    AdRequest adRequest1 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();

                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest1);
                }
                else {
                    AdRequest adRequest1 = new AdRequest.Builder().build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest1);
                }
            }
        }
    }


    /**
     * Shows a loader dialog, builds the request from the FastSave flag, then loads an
     * interstitial; the listener cancels the loader once the ad loads, fails or closes.
     */
    public void showNonPersonalizedFullAds(Context context)
    {
        dialogloader = new Dialog(context);
        // Dialog setup sits in its own try so a window failure still lets the ad request go ahead.
        try {
            dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogloader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogloader.setContentView(R.layout.fb_int);
            dialogloader.setCancelable(false);
            dialogloader.setCanceledOnTouchOutside(true);
            dialogloader.show();
            dialogloader.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT
                    , WindowManager.LayoutParams.WRAP_CONTENT);
        }
        catch (Exception e) {e.printStackTrace();}

        boolean NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        if(NON_PERSONALIZE_ADS)
            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
        else
            interstitial_adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(MyApplication.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);

        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                // The loader is cancelled before the ad is shown so it does not sit over or behind
                // the interstitial.
                dialogloader.cancel();
                interstitialAd.show();
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {

                // Wrapped because the dialog may already be gone by the time this callback runs.
                try{dialogloader.cancel();}
                catch (Exception e) {e.printStackTrace();}
            }

            public void onAdClosed() {

                try{dialogloader.cancel();}
                catch (Exception e) {e.printStackTrace();}
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Decision order: removed ads, then connectivity, then region, then stored consent; only a
     * non-EEA user or an EEA user with consent reaches the ad loaders.
     */
    private void AdMobConsent()
    {
        boolean bDisableAds = FastSave.getInstance().getBoolean("REMOVE_ADS");
        if(!bDisableAds)
        {
            if(isOnline())
            {
                boolean EEA_USER = FastSave.getInstance().getBoolean("EEA_USER");
                if(EEA_USER)
                {
                    boolean CONSENT = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    // Without stored consent no ads load here; the consent dialog receives this
                    // activity and the static reference.
                    if(CONSENT)
                    {
                        addBannerAds();
                        // Despite the method name, the request is non-personalized only when
                        // SHOW_NON_PERSONALIZE_ADS is true.
                        showNonPersonalizedFullAds(this);
                    }
                    else
                        Eu_Consent_Dailog.DoConsentProcess(this,setting_activity);
                }
                else
                {
                    addBannerAds();
                    showNonPersonalizedFullAds(this);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notch_settings);
        setting_activity = this;

        // Exceptions from the ad flow are printed and swallowed so the settings controls below
        // still get bound.
        if (isOnline())
        {
            try{AdMobConsent();}catch (Exception e) {e.printStackTrace();}
        }

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must be assigned before bindSeekBarToPref, which reads and writes through it.
        prefs = getSharedPreferences("com.zenlaren.lightscreen", Context.MODE_PRIVATE);
        bindSeekBarToPref(R.id.seekBarNotchWidth, AppConstants.PREF_NOTCH_WIDTH);
        bindSeekBarToPref(R.id.seekBarNotchHeight, AppConstants.PREF_NOTCH_HEIGHT);
        bindSeekBarToPref(R.id.seekBarNotchRadiusTop, AppConstants.PREF_NOTCH_RADIUS_TOP);
        bindSeekBarToPref(R.id.seekBarNotchRadiusBottom, AppConstants.PREF_NOTCH_RADIUS_BOTTOM);
        bindSeekBarToPref(R.id.seekBarNotchFullness, AppConstants.PREF_NOTCH_FULLNESS_BOTTOM);

        TextView closeButton = findViewById(R.id.closeNotchSettings);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the screen directly, while the back image goes through onBackPressed; both
                // leave saved values as they are.
                EdgeNotchSettingsActivity.this.finish();
            }
        });
    }

    /**
     * Initial progress comes from the stored int, defaulting to 0, and is set before the listener
     * is attached so that initial value is not written back; afterwards dragging to 40 stores 40
     * under the given key via an asynchronous apply().
     */
    private void bindSeekBarToPref(int seekBarId, final String pref) {
        final SeekBar seekBar = findViewById(seekBarId);
        seekBar.setProgress(prefs.getInt(pref, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                prefs.edit().putInt(pref, i).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The loader is null when the ad flow never ran; dismissing it here keeps an open dialog
        // from outliving the activity window.
        if (dialogloader != null) dialogloader.dismiss();
        // Cleared so the static field does not keep a destroyed activity reachable.
        setting_activity = null;
        super.onDestroy();
    }
}

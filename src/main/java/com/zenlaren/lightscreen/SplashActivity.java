/*
 * Runs the full-screen launch screen that decides whether to show an interstitial ad before
 * opening MainActivity. On the way it may collect ad consent or a remove-ads purchase. setView
 * picks one of three paths from flags kept in FastSave: no ads when REMOVE_ADS is true, the
 * consent lookup when online and no consent is stored, and ad loading otherwise. The consent
 * lookup, and the dialog it may raise, write the same flags and then hand off to
 * ContinueAdsProcess, InappProductProcess or ExitApp. Ad_Show is the guard shared by the ad
 * callbacks and the delayed runnables, so whichever fires first opens MainActivity and the rest do
 * nothing.
 */
package com.zenlaren.lightscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenlaren.lightscreen.eu.Eu_Consent_Dailog;
import com.zenlaren.lightscreen.inapppurchase.IabHelper;
import com.zenlaren.lightscreen.inapppurchase.IabResult;
import com.zenlaren.lightscreen.inapppurchase.Purchase;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {
    /**
     * Created anew on each LoadAd call; the listener reads it back to check isLoaded and to show
     * the ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Log tag used by most log calls here; some consent logs pass their own literal tag instead.
     */
    String TAG = "SplashActivity :";

    //Declare inApp Billing obj
    private IabHelper buyHelper;
    /**
     * Built in LoadAd, either with the non-personalized extras or plain, depending on
     * SHOW_NON_PERSONALIZE_ADS.
     */
    AdRequest interstitial_adRequest;
    /**
     * Request code handed to launchPurchaseFlow for the purchase screen it opens.
     */
    protected static final int BUY_REQUEST_CODE = 10001;
    /**
     * True only while an ad is pending: LoadAd sets it, and HomeScreen, HomeScreenWithoutFinish
     * and onAdLoaded clear it. Every delayed runnable and load callback checks it, so MainActivity
     * opens once even when both the 3-second failure timer and the 12-second fallback fire.
     */
    boolean Ad_Show = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen flags are set before setContentView because window features
        // must be requested before content is added, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setView();
    }

    private void setView() {
        // Kept in a static field so the consent dialog can show the app name.
        MyApplication.appName = getApplicationContext().getString(R.string.app_name);
        // Billing setup runs asynchronously and its result is only logged. Nothing waits on it, so
        // the splash flow below starts at once.
        buyHelper = new IabHelper(this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(TAG, "In-app setup failed: " + result);
                } else {
                    Log.e(TAG, "In-app setup OK");
                }
            }
        });
        // Three outcomes. When REMOVE_ADS reads true, ads are skipped with a short delay.
        // Otherwise, online devices without stored consent go through DoConsentProcess, and every
        // other case loads an ad straight away.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {

            if (Eu_Consent_Dailog.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    ContinueAdsProcess();
                } else {
                    DoConsentProcess();
                }

            } else {
                // Offline, consent is not asked; LoadAd then uses whatever
                // SHOW_NON_PERSONALIZE_ADS value was stored earlier.
                ContinueAdsProcess();
            }
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    private void DoConsentProcess() {
        // Asks the consent SDK for this publisher's status. The answer arrives asynchronously in
        // one of the two listener methods, and each of them ends by moving the splash on or
        // showing the dialog.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {MyApplication.ADMOB_PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(SplashActivity.this);
                // True both for users in the EEA and for users whose location can't be determined,
                // so both groups get the consent handling.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // Yes, user is from EU
                    Log.e(TAG, "User is from EEA!");
                    FastSave.getInstance().saveBoolean("EEA_USER", true);
                    // A status already chosen is written back to the SDK and copied into the
                    // FastSave flags. ADS_CONSENT_SET is set true so later online launches skip
                    // this lookup. An UNKNOWN status instead raises the dialog as non-cancellable.
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        // User prefers to see personalized ads
                        Log.e("Consent Status :", "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus
                                (ConsentStatus.PERSONALIZED);

                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);

                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);

                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        //Continue app process
                        ContinueAdsProcess();
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        // User prefers to see non-personalized ads
                        Log.e(TAG, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus
                                (ConsentStatus.NON_PERSONALIZED);

                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);

                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);

                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        //Continue app process
                        ContinueAdsProcess();
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        // User has neither granted nor declined consent
                        Log.e(TAG, "User has neither granted nor declined consent!");
                        //Show AdMob Consent Dialog
                        ShowAdMobConsentDialog(false);
                    }
                } else {
                    // Outside the EEA only EEA_USER is saved and ADS_CONSENT_SET is left as it
                    // was, so the next online launch repeats this lookup.
                    Log.e(TAG, "User is not from EEA!");
                    // No, user not from EU
                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                    //Continue app process
                    ContinueAdsProcess();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e("Consent Status :", "Status Failed :" + errorDescription);
                // When the lookup fails, the stored REMOVE_ADS flag picks between the ads and
                // no-ads paths, and no consent is recorded.
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
                    ContinueAdsProcess();
                } else {
                    ContinueWithoutAdsProcess();
                }

            }

        });
    }

    /**
     * Builds the custom consent dialog. With Is_Cancellable false, as DoConsentProcess passes it,
     * back presses and outside taps don't dismiss it, so the user must pick one of the four
     * buttons. Each button closes the dialog before acting, while the learn-more link opens the
     * policy URL and leaves the dialog showing.
     */
    public void ShowAdMobConsentDialog(boolean Is_Cancellable) {

        final Dialog eu_consent_dialog = new Dialog(SplashActivity.this,
                R.style.TransparentBackground);
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eu_consent_dialog.setContentView(R.layout.consent);
        eu_consent_dialog.setCancelable(Is_Cancellable);

        TextView txt_appname = eu_consent_dialog.findViewById(R.id.eudialog_txt_appname);

        TextView txt_care = eu_consent_dialog.findViewById(R.id.eudialog_txt_care);

        TextView txt_askcontinue = eu_consent_dialog.findViewById(R.id.eudialog_txt_askcontinue);

        TextView txt_desc = eu_consent_dialog.findViewById(R.id.eudialog_txt_desc);

        TextView txt_learnmore = eu_consent_dialog.findViewById(R.id.eudialog_lbl_learnmore);

        //Get Buttons ID
        RelativeLayout btn_continue = eu_consent_dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout btn_irrelevant = eu_consent_dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout btn_remove_ads = eu_consent_dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout btn_exit = eu_consent_dialog.findViewById(R.id.eudialog_rel_exit);

        //Set Texts
        txt_appname.setText(MyApplication.appName);
        txt_care.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        txt_askcontinue.setText("Can we continue to use your data to tailor ads for you?");
        txt_desc.setText(MyApplication.desc_data);


        // Continue means personalized ads: the same three flags as the PERSONALIZED branch of
        // DoConsentProcess are saved before the ad loads.
        btn_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                eu_consent_dialog.cancel();
                String Thank_You = getString(R.string.thank_you);
                Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this, Thank_You);

                //Set ConsentStatus to PERSONALIZED
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus
                        (ConsentStatus.PERSONALIZED);

                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);

                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);

                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                //Continue app process
                ContinueAdsProcess();
            }
        });

        // Differs from continue only in the NON_PERSONALIZED status and SHOW_NON_PERSONALIZE_ADS
        // set true, which makes LoadAd attach the non-personalized extras.
        btn_irrelevant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                eu_consent_dialog.cancel();
                String Thank_You = getString(R.string.thank_you);
                Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this, Thank_You);

                //Set ConsentStatus to NON_PERSONALIZED
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus
                        (ConsentStatus.NON_PERSONALIZED);

                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);

                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);

                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                //Continue app process
                ContinueAdsProcess();
            }
        });
        // No flags change here; REMOVE_ADS is saved only when the purchase callback reports
        // success or response code 7.
        btn_remove_ads.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                eu_consent_dialog.cancel();
                //Call Remove Ads process
                InappProductProcess(MyApplication.remove_ads_sku);
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                eu_consent_dialog.cancel();
                //Call Exit App Process
                ExitApp();
            }
        });
        txt_learnmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication
                        .Consent_Policy_url));
                startActivity(browserIntent);
            }
        });

        eu_consent_dialog.show();
    }

    /**
     * Starts the purchase for the given SKU; the outcome is delivered to the listener below.
     */
    private void InappProductProcess(String Product_SKU) {


        buyHelper.launchPurchaseFlow(
                this,
                Product_SKU,
                BUY_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result,
                                                      Purchase purchase) {

                        try {
                            // Success and response code 7 both set REMOVE_ADS true and take the
                            // 3-second no-ads path, and the code-7 case shows the
                            // already-purchased message. A failure result closes the app through
                            // ExitApp. Any exception in this handling is printed and swallowed.
                            if (result.isSuccess()) {

                                String remove_success = "Ads removed successfully!";
                                Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this, remove_success);

                                //Set Remove Ads status
                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                // continue app process
                                ContinueWithoutAdsProcess();

                            } else if (result.getResponse() == 7) {
                                String msg = "Item already purchased.";
                                Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this, msg);

                                //Set Remove Ads status
                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                // continue app process
                                ContinueWithoutAdsProcess();
                            } else if (result.isFailure()) {
                                Log.e(TAG, "In-app purchase failed!");
                                // Exit App process
                                ExitApp();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "");
    }

    // Forward the result of the purchase to the IabHelper
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early if billing was never created. Otherwise the result is offered to
        // buyHelper, and its boolean return decides whether the activity handles the result as
        // well.
        if (buyHelper == null) return;
        if (!buyHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Starts a 12-second fallback and the ad load together. Worked timing: if the ad fails at 2 s,
     * the failure runnable opens MainActivity at 5 s and clears Ad_Show, so the fallback at 12 s
     * does nothing. If neither load callback arrives, the fallback opens MainActivity at 12 s.
     */
    private void ContinueAdsProcess() {
        // The Handler is created on the main thread, so its runnable runs there and can start
        // activities.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Ad_Show) {
                    HomeScreen();
                }
            }
        };
        handler.postDelayed(runnable, 12000);
        LoadAd();
    }

    /**
     * With no ad to wait for, the splash stays for a fixed 3 seconds and then opens MainActivity
     * with no guard check.
     */
    private void ContinueWithoutAdsProcess() {
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses the request type from SHOW_NON_PERSONALIZE_ADS, then creates the interstitial,
     * starts loading it and raises Ad_Show so the timers and callbacks know an ad is pending.
     */
    private void LoadAd() {


        Bundle extras = new Bundle();
        // This extras bundle is attached only in the non-personalized branch below.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            interstitial_adRequest = new AdRequest.Builder()
                    .build();
        }

        interstitialAd = new InterstitialAd(SplashActivity.this);
        interstitialAd.setAdUnitId(MyApplication.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);

        //AdMob Listener
        Ad_Show = true;
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // When the ad arrives while still pending, MainActivity is started first and the
                // ad is then shown on top of it, so closing the ad reveals the home screen. The
                // transition override removes the activity animation.
                if (interstitialAd.isLoaded()) {
                    if (Ad_Show) {
                        HomeScreenWithoutFinish();
                        Ad_Show = false;
                        interstitialAd.show();
                        overridePendingTransition(0, 0);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load waits 3 more seconds before going home, unless another path has
                // cleared Ad_Show first.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (Ad_Show) {
                            HomeScreen();
                        }
                    }
                };
                handler.postDelayed(runnable, 3000);
            }


            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad finishes this activity; MainActivity was already started in
                // onAdLoaded.
                finish();
            }
        });
    }

    /**
     * Performs the same steps as HomeScreen: it clears Ad_Show, starts MainActivity and finishes
     * the splash.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show = false;
        Intent home = new Intent(SplashActivity.this,
                MainActivity.class);
        startActivity(home);
        finish();

    }

    /**
     * Clearing Ad_Show first stops any still-pending runnable or ad callback from starting
     * MainActivity a second time.
     */
    private void HomeScreen() {
        Ad_Show = false;
        Intent home = new Intent(SplashActivity.this,
                MainActivity.class);
        startActivity(home);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back during the splash ends the whole process through ExitApp, so pending timers and ad
        // callbacks never run.
        super.onBackPressed();
        ExitApp();
    }

    private void ExitApp() {
        // Sends the task to the background and finishes the activity, then kills this process.
        // System.exit runs only if the process is still alive after killProcess.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}

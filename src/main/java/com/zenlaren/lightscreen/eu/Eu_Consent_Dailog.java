/*
 * Decides and stores the user's ads consent. DoConsentProcess asks the consent SDK for the saved
 * status. Its listener shows the dialog when a user in the EEA or of unknown location has no
 * status yet, saves a known status at once, and marks anyone else as not in the EEA. The two
 * choice buttons go through SetChoiceButton to SaveChoice, which writes the status to the SDK and
 * two FastSave flags, then recreates the activity so the screen starts again and reads them. The
 * dialog's other buttons save no choice.
 */
package com.zenlaren.lightscreen.eu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.zenlaren.lightscreen.MyApplication;
import com.zenlaren.lightscreen.R;
import com.zenlaren.lightscreen.SettingActivity;

// The EU ads consent of the screens after the splash: the consent check and the consent dialog
public class Eu_Consent_Dailog {

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // Asks for the user's consent status, as the splash does, and lets the screen go on with its ads
    public static void DoConsentProcess(final Context context, final Activity activity) {
        String[] publisherIds = {MyApplication.ADMOB_PUBLISHER_ID};
        // The answer comes later through the listener, so this method returns before any dialog is
        // shown or any choice is saved.
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // EEA_USER records the outcome for other screens; SettingActivityTest shows the
                // settings consent row only when it is true.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    FastSave.getInstance().saveBoolean("EEA_USER", true);
                    // UNKNOWN means no choice was ever saved, so the user is asked, and with false
                    // the back key cannot close the dialog without a choice.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        ShowConsentDialog(activity, false);
                    } else {
                        SaveChoice(activity, consentStatus);
                    }
                } else {
                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                    // Outside the EEA nothing is saved to the SDK and ADS_CONSENT_SET keeps its
                    // old value; only the recreate happens.
                    activity.recreate();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed lookup only logs: no flag changes and no recreate, so the screen stays
                // as it was.
                Log.e("Consent Status :", "Status Failed :" + errorDescription);
            }
        });
    }

    // The consent dialog again, from the settings, so the user can change the choice
    public static void DoConsentProcess_Setting(Context context, Activity activity) {
        // Unlike the first-run path there is no SDK lookup, and true lets the back key close the
        // dialog, which keeps the earlier choice.
        ShowConsentDialog(activity, true);
    }

    private static void SaveChoice(Activity activity, ConsentStatus consentStatus) {
        // Storing the status in the SDK makes a later update answer with it instead of UNKNOWN, so
        // DoConsentProcess then skips the dialog.
        ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
        // Continue gives PERSONALIZED and stores false; the irrelevant button gives
        // NON_PERSONALIZED and stores true.
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", consentStatus == ConsentStatus.NON_PERSONALIZED);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        // Go on with the ads under the new choice
        activity.recreate();
    }

    private static void ShowConsentDialog(final Activity activity, boolean Is_Cancellable) {
        final Dialog eu_consent_dialog = new Dialog(activity, R.style.TransparentBackground);
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eu_consent_dialog.setContentView(R.layout.consent);
        eu_consent_dialog.setCancelable(Is_Cancellable);

        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_appname)).setText(MyApplication.appName);
        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_care)).setText("We care about your privacy & data security.We keep this app free by showing ads.");
        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_askcontinue)).setText("Can we continue to use your data to tailor ads for you?");
        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_desc)).setText(MyApplication.desc_data);

        SetChoiceButton(eu_consent_dialog, activity, R.id.eudialog_rel_continue, ConsentStatus.PERSONALIZED);
        SetChoiceButton(eu_consent_dialog, activity, R.id.eudialog_rel_irrelevant, ConsentStatus.NON_PERSONALIZED);
        eu_consent_dialog.findViewById(R.id.eudialog_rel_removeads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No choice is saved on this path, so a later DoConsentProcess still finds UNKNOWN
                // and asks again.
                eu_consent_dialog.cancel();
                // The settings screen runs the ad-free purchase
                activity.startActivity(new Intent(activity, SettingActivity.class));
            }
        });
        eu_consent_dialog.findViewById(R.id.eudialog_rel_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eu_consent_dialog.cancel();
                // The task goes to the back and the activity finishes before the process is
                // killed, so nothing after these lines runs.
                activity.moveTaskToBack(true);
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        eu_consent_dialog.findViewById(R.id.eudialog_lbl_learnmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelled here, so the user comes back to it from the policy
                // page.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.Consent_Policy_url)));
            }
        });

        eu_consent_dialog.show();
    }

    // Continue and "irrelevant": thank the user and save the choice
    private static void SetChoiceButton(final Dialog eu_consent_dialog, final Activity activity, int buttonId,
                                        final ConsentStatus consentStatus) {
        eu_consent_dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first keeps the dialog from outliving the activity that SaveChoice
                // recreates.
                eu_consent_dialog.cancel();
                ShowSuccessToast(activity, activity.getString(R.string.thank_you));
                SaveChoice(activity, consentStatus);
            }
        });
    }
}

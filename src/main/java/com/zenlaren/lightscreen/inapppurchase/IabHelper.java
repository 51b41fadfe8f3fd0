/*
 * Runs a one-item purchase against the billing service in steps. startSetup checks support and
 * answers its listener before returning. launchPurchaseFlow either reports a refusal at once or
 * stores the request code and listener and starts the store's screen; the host activity must then
 * pass its onActivityResult arguments to handleActivityResult, which matches the code, fires the
 * stored listener once and builds a Purchase or a failure result.
 */
package com.zenlaren.lightscreen.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

// In-app billing (API 3) through the store's billing service
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Used as the fallback code when a result carries no response code or claims OK without
     * completing.
     */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    private Context context;
    // The app's public key, kept as the caller gives it
    private String signatureBase64;
    /**
     * requestCode and purchaseListener describe the one purchase under way; a second launch before
     * its result overwrites both.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the helper holds no reference to an activity that was
        // passed in.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        int response = InAppBillingService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        listener.onIabSetupFinished(new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing is not supported."));
    }

    // Asks the store for the item: a refusal reaches the listener at once, a purchase screen is started for result
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle buyIntentBundle = InAppBillingService.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(InAppBillingService.RESPONSE_CODE);
        // On refusal nothing is stored, so no later activity result is taken as this purchase's.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
            return;
        }
        this.requestCode = requestCode;
        purchaseListener = listener;
        act.startActivityForResult((Intent) buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT), requestCode);
    }

    // Takes the purchase screen's answer; false when the result is not of the purchase under way
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the callback so a repeated result with the same code returns false
        // instead of firing again.
        purchaseListener = null;

        // Missing data is treated as the service's user-cancel code; data without a response code
        // counts as error 6.
        int response = data == null ? InAppBillingService.RESULT_USER_CANCELED
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            listener.onIabPurchaseFinished(new IabResult(response, "Success."),
                    new Purchase(purchaseData, data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE)));
        } else {
            // Example: resultCode RESULT_CANCELED with response 0 is reported as 6, so isSuccess
            // is false and no Purchase is passed.
            listener.onIabPurchaseFinished(new IabResult(
                    response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response,
                    "Purchase not completed."), null);
        }
        return true;
    }
}

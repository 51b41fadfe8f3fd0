// Stand-in for the store's in-app billing service (the store app is not here): it says that in-app billing is
// supported and answers every purchase as not paid (the user cancelled). Only a test's own call to
// answerNextPurchase may set another answer, for the next purchase alone.
package com.android.vending.billing;

import android.os.Bundle;

public class InAppBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static Bundle nextAnswer;

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    public static Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            answer = new Bundle();
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        return answer;
    }

    // For tests: the answer to the next purchase (RESPONSE_CODE, and with RESULT_OK the BUY_INTENT screen to start)
    public static void answerNextPurchase(Bundle answer) {
        nextAnswer = answer;
    }
}

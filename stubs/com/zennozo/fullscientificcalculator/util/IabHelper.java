// Plain stand-in for the in-app billing helper; it never talks to a store and never grants a purchase.
package com.zennozo.fullscientificcalculator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Billing helper whose purchase flow always fails with "billing unavailable".
 */
public class IabHelper {
    /** Response code of the failure every purchase flow reports. */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private boolean disposed = false;

    /**
     * Callback for the end of a purchase flow.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Reports a failed purchase to the listener at once; no purchase is ever made.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable"), null);
        }
    }

    /**
     * @return false: no activity result is ever the helper's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}

// Stand-in for MOL's payment SDK, which no registry serves: a payment service is not rebuilt.
// It answers unpaid: the result is the request's own keys and values, whether test mode was on,
// and the status key "paymentStatus" with the value "NOT_PAID".
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MOLPayment {
    public static final int STATUS_NOT_PAID = 1;
    private static boolean testMode;

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public MOLPayment(Context context, String secretKey, String appCode) {
    }

    /** Refuses a request without a referenceId; otherwise answers the listener on the main thread. */
    public void pay(Context context, Bundle request, final PaymentListener listener) {
        String referenceId = request.getString("referenceId");
        if (referenceId == null || referenceId.isEmpty()) {
            throw new IllegalArgumentException("referenceId is required");
        }
        final Bundle result = new Bundle(request);
        result.putBoolean("testMode", testMode);
        result.putString("paymentStatus", "NOT_PAID");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBack(STATUS_NOT_PAID, result);
            }
        });
    }
}

// Stand-in for the Monri Android SDK, which no registry here serves. It contacts no payment
// service: every payment is declined unless a test has called setTestApproval(true).
package com.monri.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.monri.android.model.ConfirmPaymentParams;
import com.monri.android.model.MonriApiOptions;
import com.monri.android.model.PaymentResult;

public class Monri {
    /** The request code PaymentActivity is started for; results with another code are not ours. */
    public static final int PAYMENT_REQUEST_CODE = 0x4d50;

    static boolean testApproval;

    private final Context context;
    private final MonriApiOptions options;

    public Monri(Context context, MonriApiOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * For tests only: true makes the following payments approved, false (the default) declined.
     */
    public static void setTestApproval(boolean approve) {
        testApproval = approve;
    }

    /**
     * Opens the payment screen for result; its outcome comes back through the activity's
     * onActivityResult, to be handed to onPaymentResult. Only the card's brand and masked
     * number travel to the screen.
     */
    public void confirmPayment(Activity activity, ConfirmPaymentParams params) {
        Intent intent = new Intent(activity, PaymentActivity.class)
                .putExtra(PaymentActivity.EXTRA_CLIENT_SECRET, params.getClientSecret())
                .putExtra(PaymentActivity.EXTRA_BRAND, params.getPaymentMethod().getBrand())
                .putExtra(PaymentActivity.EXTRA_MASKED, params.getPaymentMethod().getMasked())
                .putExtra(PaymentActivity.EXTRA_TOKENIZE_PAN, params.getPaymentMethod().isTokenizePan());
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE);
    }

    /**
     * Tells the callback the outcome of the payment screen; a screen closed without an outcome
     * is an error. Results for other request codes are ignored.
     */
    public void onPaymentResult(int requestCode, Intent data, ResultCallback<PaymentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) return;
        PaymentResult result = data == null ? null
                : (PaymentResult) data.getSerializableExtra(PaymentActivity.EXTRA_RESULT);
        if (result == null) {
            callback.onError(new IllegalStateException("payment was not completed"));
        } else {
            callback.onSuccess(result);
        }
    }
}

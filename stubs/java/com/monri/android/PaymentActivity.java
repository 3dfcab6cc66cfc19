// Stand-in for the Monri Android SDK's payment screen, which no registry here serves. It shows
// nothing and contacts no service: it answers "declined" at once, or "approved" (with a new pan
// token when one was asked for) only after a test's Monri.setTestApproval(true).
package com.monri.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.monri.android.model.PaymentResult;
import com.monri.android.model.SavedCardPaymentMethod;

import java.util.UUID;

public class PaymentActivity extends Activity {
    static final String EXTRA_CLIENT_SECRET = "com.monri.android.extra.CLIENT_SECRET";
    static final String EXTRA_BRAND = "com.monri.android.extra.BRAND";
    static final String EXTRA_MASKED = "com.monri.android.extra.MASKED";
    static final String EXTRA_TOKENIZE_PAN = "com.monri.android.extra.TOKENIZE_PAN";
    static final String EXTRA_RESULT = "com.monri.android.extra.RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String clientSecret = request.getStringExtra(EXTRA_CLIENT_SECRET);
        // A payment that was never prepared cannot be confirmed.
        if (clientSecret == null || clientSecret.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean approved = Monri.testApproval;
        String panToken = approved && request.getBooleanExtra(EXTRA_TOKENIZE_PAN, false) ? newId() : null;
        // Saving a card moves no money; the currency is known only to a real payment service.
        PaymentResult result = new PaymentResult(approved ? "approved" : "declined", newId(), 0, null,
                new SavedCardPaymentMethod(new SavedCardPaymentMethod.Data(
                        request.getStringExtra(EXTRA_BRAND), request.getStringExtra(EXTRA_MASKED))),
                panToken);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

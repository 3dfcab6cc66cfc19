/*
 * Supplies WebFormActivity with a SecureForm and a listener that turns the form's outcome into
 * this activity's result.
 */
package com.torbero.sdk.vault;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.torbero.sdk.internal.webform.WebForm;
import com.torbero.sdk.internal.webform.WebFormActivity;

/**
 * Saves a card through the gateway's checkout page. Ends with RESULT_OK when the page reported
 * success before closing, and RESULT_CANCELED otherwise.
 */
public class VaultActivity extends WebFormActivity {
    @Override
    protected WebForm createWebForm(final Context context, final WebView webView) {
        return new SecureForm(context, webView);
    }

    @Override
    protected WebForm.WebFormListener createWebFormListener() {
        // Hops to the UI thread since onFormClosed may come from a script thread; the result
        // always carries an empty Intent.
        return success -> runOnUiThread(() -> {
            setResult(success ? RESULT_OK : RESULT_CANCELED, new Intent());
            finish();
        });
    }
}

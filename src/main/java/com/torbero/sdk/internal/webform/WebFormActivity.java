/*
 * Abstract host screen for a web form. onCreate inflates the layout, finds the web view and hands
 * it to a form made by the subclass, together with the launching intent and a listener, then
 * starts the form. Pressing back finishes with RESULT_CANCELED and an empty intent.
 */
package com.torbero.sdk.internal.webform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.torbero.sdk.R;

public abstract class WebFormActivity extends FragmentActivity {
    protected abstract WebForm createWebForm(final Context context, final WebView webView);

    protected abstract WebForm.WebFormListener createWebFormListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_form);

        WebView webView = findViewById(R.id.web_form_webview);
        showWebForm(webView);
    }

    private void showWebForm(final WebView webView) {
        // The form gets the application context, not this activity.
        WebForm form = createWebForm(getApplicationContext(), webView);
        // The intent data and the listener are set before run(), since the form reads both once it
        // starts.
        form.setDataFromIntent(getIntent());
        form.setWebFormListener(createWebFormListener());
        form.run();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}

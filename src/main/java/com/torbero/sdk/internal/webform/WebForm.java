/*
 * Base for a gateway page in a WebView. A subclass supplies the page URL, the script bridge, its
 * run step and its intent handling. loadWebFormPage is the shared step that binds the bridge and
 * then loads the URL. The listener field is protected, so subclasses can report the end of the
 * form through it.
 */
package com.torbero.sdk.internal.webform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.torbero.sdk.R;

/**
 * A page of the payment gateway shown in a web view. The page script reports back through the
 * object from createAppJsInterface, which it reaches as window.TorbeRoApp.
 */
public abstract class WebForm {
    public static final String JS_INTERFACE_NAME = "TorbeRoApp";

    protected final WebView webView;
    /**
     * Parsed once, in the constructor, from a string resource; subclasses can build their page URL
     * on it.
     */
    protected final Uri checkoutBaseUri;
    /**
     * Null until setWebFormListener runs, so a form that ends before that has no one to tell.
     */
    protected WebFormListener formListener;

    public WebForm(final Context context, final WebView webView) {
        this.webView = webView;
        this.checkoutBaseUri = Uri.parse(context.getString(R.string.torbero_gateway_url));
    }

    protected abstract String getWebFormPageUrl();

    protected abstract WebFormAppJsInterface createAppJsInterface();

    public abstract void setDataFromIntent(final Intent intent);

    public abstract void run();

    /**
     * The interface is added before the page loads, so the page script finds it from the start.
     */
    protected void loadWebFormPage() {
        webView.addJavascriptInterface(createAppJsInterface(), JS_INTERFACE_NAME);
        webView.loadUrl(getWebFormPageUrl());
    }

    public void setWebFormListener(final WebFormListener formListener) {
        this.formListener = formListener;
    }

    public interface WebFormListener {
        /**
         * Called once when the form ends; success tells whether the page's action completed. It
         * may be called off the main thread (page script calls arrive on a background thread).
         */
        void onFormClosed(boolean success);
    }

    /**
     * Base of the objects the page script calls.
     */
    public abstract static class WebFormAppJsInterface {
    }
}

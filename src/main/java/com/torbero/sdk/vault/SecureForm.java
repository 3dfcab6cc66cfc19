/*
 * Runs a card checkout in a web view for the vault flow. setDataFromIntent must come first: it
 * copies the amount, ids, customer, transaction type and API credentials from the intent. run()
 * then creates a payment through the API, stores the returned id and loads the checkout page,
 * whose URL contains that id. The page reports back through postMessage: "success" or "failure"
 * sets a flag, and "closed" passes that flag to the form listener. A failed payment creation
 * closes the form as unsuccessful without loading the page.
 */
package com.torbero.sdk.vault;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbero.sdk.Customer;
import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.api.APIError;
import com.torbero.sdk.internal.api.ApiResponseListener;
import com.torbero.sdk.internal.model.Address;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.Sale;
import com.torbero.sdk.internal.utils.Logger;
import com.torbero.sdk.internal.webform.WebForm;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;

class SecureForm extends WebForm {
    /**
     * Added with appendEncodedPath, so it is not escaped again. The page URL becomes the checkout
     * base, then this path, then the payment id, then ?iframe=true.
     */
    private static final String CHECKOUT_BASE = "xx/checkout/credit_card_payment";

    /**
     * Each form has its own API client, and its token and key come from the intent.
     */
    private ACPrivateAPI api;

    private BigDecimal amount;
    private String registerId;
    private String paymentTypeId;
    private String partnerId;
    private String serverCallbackUrl;
    private String paymentId;
    private String externalId;
    private Customer customer;
    private Sale.TransactionType transactionType;

    SecureForm(final Context context, final WebView webView) {
        super(context, webView);

        api = ACPrivateAPI.create(context);
    }

    @Override
    protected String getWebFormPageUrl() {
        // paymentId is only set in the createPayment success callback, so this URL is valid only
        // after that callback has run.
        return checkoutBaseUri.buildUpon().appendEncodedPath(CHECKOUT_BASE).appendEncodedPath(paymentId).appendQueryParameter("iframe", "true").build().toString();
    }


    @Override
    public void setDataFromIntent(final Intent intent) {
        // The amount extra is required. A missing extra makes new BigDecimal(null) throw, and text
        // that is not a decimal throws NumberFormatException.
        amount = new BigDecimal(intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_AMOUNT"));
        registerId = intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_REGISTER_ID");
        paymentTypeId = intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_PAYMENT_TYPE_ID");
        partnerId = intent.getStringExtra("com.torbero.sdk.extra.EXTRA_PARTNER_ID");
        serverCallbackUrl = intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_CALLBACK_URL");
        externalId = intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_EXTERNAL_ID");
        // The customer extra is also required, because run() passes it to getInternalCustomer,
        // which reads its fields.
        customer = intent.getParcelableExtra("com.torbero.sdk.extra.EXTRA_VAULT_CUSTOMER");
        transactionType = Sale.TransactionType.fromString(intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_TRANSACTION_TYPE"));

        // Set api parameters from intent
        api.setAccessToken(intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_ACCESS_TOKEN"));
        api.setApiKey(intent.getStringExtra("com.torbero.sdk.extra.EXTRA_VAULT_API_KEY"));
    }

    @Override
    protected WebFormAppJsInterface createAppJsInterface() {
        return new SecureFormAppJsInterface();
    }

    @Override
    public void run() {
        // Enable javascript and keep checkout navigation inside the web view;
        // links to other sites are opened outside of it
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning true in both branches means the web view never follows a link on its
                // own: same-origin URLs are loaded here, and all others go to an outside app.
                if (isCheckoutUri(uri)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NEW_TASK allows the start even when the view's context is
                        // not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e("No activity to open link: " + url);
                    }
                }
                return true;
            }
        });

        // Create a payment and then load the checkout form
        Payment payment = new Payment();
        // The amount is sent as text, keeping its scale.
        payment.setAmount(amount.toString());
        payment.setPaymentTypeId(paymentTypeId);
        payment.setRegisterId(registerId);
        payment.setPartnerId(partnerId);
        payment.setPaymentCallbackUrl(serverCallbackUrl);
        payment.setExternalId(externalId);
        payment.setTransactionType(transactionType);
        api.createPayment(payment, getInternalCustomer(customer), new ApiResponseListener<Payment>() {
            @Override
            public void onSuccess(Payment responseObject) {
                paymentId = responseObject.getId();
                // paymentId has to be assigned before loadWebFormPage, since the page URL is built
                // from it.
                loadWebFormPage();
            }

            @Override
            public void onFailure(APIError error) {
                formListener.onFormClosed(false);
            }
        });
    }

    private boolean isCheckoutUri(Uri uri) {
        // The path is not checked, so any page on the checkout origin stays in the view.
        // Uri.getPort() is -1 when no port is written, so a URL with an explicit port 443 does not
        // match a base with no port.
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && host != null
                && scheme.equalsIgnoreCase(checkoutBaseUri.getScheme())
                && host.equalsIgnoreCase(checkoutBaseUri.getHost())
                && uri.getPort() == checkoutBaseUri.getPort();
    }

    /**
     * Maps the public customer's flat fields onto the internal model, putting the address fields
     * in a nested Address. Only the fields shown here are copied.
     */
    private com.torbero.sdk.internal.model.Customer getInternalCustomer(Customer c) {
        com.torbero.sdk.internal.model.Customer customer = com.torbero.sdk.internal.model.Customer.create();
        customer.setFullName(c.getFullName());
        customer.setPhone(c.getPhone());
        customer.setEmail(c.getEmail());

        Address address = new Address();
        address.setAddress1(c.getAddress());
        address.setCity(c.getCity());
        address.setPostalCode(c.getPostalCode());
        address.setCountry(c.getCountry());
        customer.setPhysicalAddress(address);

        return customer;
    }

    class SecureFormAppJsInterface extends WebFormAppJsInterface {
        /**
         * Holds the outcome between messages until "closed" arrives. For example, success then
         * closed reports true; success, failure, closed reports false; closed alone reports false.
         */
        private boolean vaultActionSuccess = false;

        @JavascriptInterface
        public void postMessage(final String message) {
            Logger.e("Message from checkout: " + message);
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            // The message must be a flat JSON object with string values. Status values are
            // compared case-sensitively, and any other value is ignored.
            Map<String, String> json = api.getGson().fromJson(message, type);
            if (json.containsKey("status")) {
                String status = json.get("status");
                if (status.equals("success")) {
                    vaultActionSuccess = true;
                } else if (status.equals("failure")) {
                    vaultActionSuccess = false;
                } else if (status.equals("closed")) {
                    formListener.onFormClosed(vaultActionSuccess);
                }
            }
        }
    }
}

/*
 * Lets the user add a payment card through the Monri SDK and then stores it on the app's own
 * server. Pressing save validates the card from the card widget, asks the server to prepare a
 * transaction to get a client secret, and calls confirmPayment. The SDK answers through
 * onActivityResult, which forwards to onPaymentResult and so to onSuccess or onError. onSuccess
 * stores the tokenized card on the server, refreshes the cached card list and returns RESULT_OK.
 * The merchant key, authenticity token and currency must arrive as extras; without any of them the
 * screen closes at once.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.GetCardsResponse;
import com.welnovo.cammeo.wizi.api.responses.MonriPaymentNewResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.monri.android.Monri;
import com.monri.android.ResultCallback;
import com.monri.android.model.Card;
import com.monri.android.model.ConfirmPaymentParams;
import com.monri.android.model.CustomerParams;
import com.monri.android.model.MonriApiOptions;
import com.monri.android.model.PaymentMethodParams;
import com.monri.android.model.PaymentResult;
import com.monri.android.model.SavedCardPaymentMethod;
import com.monri.android.model.TransactionParams;
import com.monri.android.view.CardMultilineWidget;

import io.reactivex.disposables.CompositeDisposable;

public class ActivityMonri extends AppCompatActivity implements ResultCallback<PaymentResult> {
    /**
     * Passed to MonriApiOptions.create as its mode flag together with the authenticity token.
     */
    private static final boolean isDevelopmentMode = false;
    /**
     * Set on each card before confirming, so the payment result carries the PAN token that
     * onSuccess sends to vaultCard.
     */
    private static final boolean tokenizePan = true;
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_FULL_NAME = "full_name";
    public static final String EXTRA_ZIP_CODE = "zip_code";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_AUTHENTICITY_TOKEN = "authenticity_token";
    public static final String EXTRA_MERCHANT_KEY = "merchant_key";
    public static final String EXTRA_CURRENCY = "currency";
    /**
     * Disposed in onDestroy together with the activity.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Monri monri;

    private MonriPaymentNewResponse monriPaymentNewResponse;
    private SimpleResponse cardSaveResponse;
    private GetCardsResponse cardsResponse;
    private CardMultilineWidget cardMultilineWidget;
    private String authenticityToken;
    private String merchantKey;
    private String currency;
    private Button btnSaveCard;
    private GlobalApplicationClass globalApplicationClass;

    /**
     * Cards that the widget returns as null or that fail validation are silently ignored, with no
     * request sent.
     */
    private final View.OnClickListener btnSaveClickListener = v -> {
        Card card = cardMultilineWidget.getCard();
        if (card != null && card.validateCard()) {
            PaymentMethodParams params = card.setTokenizePan(ActivityMonri.tokenizePan).toPaymentMethodParams();
            // Disabled while the prepare request runs so a second tap cannot start a second
            // transaction; it is enabled again when the worker finishes, whatever the outcome.
            btnSaveCard.setEnabled(false);
            new BackGroundWorkerDialog(
                    () -> monriPaymentNewResponse = globalApplicationClass.api.monRiPrepareTransaction(merchantKey, authenticityToken, currency),
                    () -> {
                        btnSaveCard.setEnabled(true);
                        // Both the app-level response and the prepared transaction's own success
                        // flag must be positive before the SDK is called.
                        if (!ResponseValidation.isError(this, monriPaymentNewResponse.response) && monriPaymentNewResponse.data.success) {
                            // Customer details are all taken from the starting intent; extras that
                            // were not passed end up as null values.
                            CustomerParams customerParams = new CustomerParams()
                                    .setAddress(getIntent().getStringExtra(EXTRA_ADDRESS))
                                    .setFullName(getIntent().getStringExtra(EXTRA_FULL_NAME))
                                    .setCity(getIntent().getStringExtra(EXTRA_CITY))
                                    .setZip(getIntent().getStringExtra(EXTRA_ZIP_CODE))
                                    .setPhone(getIntent().getStringExtra(EXTRA_PHONE_NUMBER))
                                    .setCountry(getIntent().getStringExtra(EXTRA_COUNTRY))
                                    .setEmail(getIntent().getStringExtra(EXTRA_EMAIL));
                            // The client secret ties the SDK payment to the transaction just
                            // prepared by the server, so each save prepares a new one.
                            monri.confirmPayment(this, ConfirmPaymentParams.create(monriPaymentNewResponse.data.client_secret,
                                    params, TransactionParams.create().set("order_info", "Android SDK payment session").set(customerParams)));
                        }
                    },
                    this
            );
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monri);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        authenticityToken = getIntent().getStringExtra(EXTRA_AUTHENTICITY_TOKEN);
        merchantKey = getIntent().getStringExtra(EXTRA_MERCHANT_KEY);
        currency = getIntent().getStringExtra(EXTRA_CURRENCY);
        btnSaveCard = findViewById(R.id.btnSaveCard);
        cardMultilineWidget = findViewById(R.id.monri_card_widget);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());

        // Checked before Monri is created and before the save listener is attached, so without all
        // three values the button never reaches the SDK.
        if (authenticityToken == null || authenticityToken.isEmpty()
                || merchantKey == null || merchantKey.isEmpty()
                || currency == null || currency.isEmpty()
        ) {
            finish();
            return;
        }

        monri = new Monri(getApplicationContext(), MonriApiOptions.create(authenticityToken, isDevelopmentMode));
        btnSaveCard.setOnClickListener(btnSaveClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the SDK, which decides whether it belongs to the payment and then
        // calls onSuccess or onError on this activity.
        monri.onPaymentResult(requestCode, data, this);
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onSuccess(PaymentResult result) {
        // Any status other than the exact string approved counts as failure and nothing is stored.
        if (!result.getStatus().equals("approved")) {
            new Toast(this, R.string.monri_payment_card_tokenization_failed, true);
            return;
        }

        new BackGroundWorkerDialog(
                () -> {
                    // The payment method data is cast to SavedCardPaymentMethod.Data to read the
                    // card brand and masked number, and the amount is sent as its string form.
                    cardSaveResponse = globalApplicationClass.api.vaultCard(globalApplicationClass.userResponse.user.id, result.getOrderNumber(), String.valueOf(result.getAmount()), result.getCurrency(), ((SavedCardPaymentMethod.Data) result.getPaymentMethod().getData()).getBrand(), ((SavedCardPaymentMethod.Data) result.getPaymentMethod().getData()).getMasked(), getIntent().getStringExtra(EXTRA_FULL_NAME), result.getPanToken());
                    if (cardSaveResponse.response.equals(ResponseValidation.OK)) {
                        // The card list is reloaded only when the vault call succeeded, so
                        // cardsResponse stays null otherwise.
                        cardsResponse = globalApplicationClass.api.getCards(globalApplicationClass.userResponse.user.id);
                    }
                },
                () -> {
                    if (cardSaveResponse.response.equals(ResponseValidation.OK)) {
                        // A failed list refresh still counts as success, since the card itself was
                        // stored; the cached list just stays as it was.
                        if (cardsResponse != null && cardsResponse.response.equals(ResponseValidation.OK)) {
                            globalApplicationClass.userResponse.cards = cardsResponse.cards;
                        }
                        // RESULT_OK tells the caller a card was added; on failure the screen stays
                        // open so the user can try again.
                        setResult(RESULT_OK, new Intent());
                        new Toast(this, R.string.monri_payment_card_tokenization_success, true);
                        finish();
                    } else {
                        new Toast(this, R.string.monri_payment_card_tokenization_failed, true);
                    }
                },
                this
        );
    }

    @Override
    public void onError(Throwable error) {
        // SDK errors only show a message; the screen stays open for another attempt.
        new Toast(this, R.string.monri_payment_card_tokenization_failed, true);
    }
}

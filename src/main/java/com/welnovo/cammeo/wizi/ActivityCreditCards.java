/*
 * Manages the user's saved payment cards on one screen with two modes: a card list, and a
 * billing-address form that starts adding a new card. current_view decides what the shared bottom
 * button and Back do. The cards shown always come from globalApplicationClass.userResponse.cards,
 * which is replaced after a user fetch, a delete or a refresh and then drawn by setView(VIEW_LIST)
 * through showCards. Submitting the form asks the server for card-processor credentials and, by
 * the processor name returned, either starts the TorbeRo SDK vault flow or opens ActivityMonri.
 * Results from those screens and from the card-users screen come back through onActivityResult.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.torbero.sdk.Customer;
import com.torbero.sdk.PaymentsSdk;
import com.welnovo.cammeo.wizi.adapters.CardsListAdapter;
import com.welnovo.cammeo.wizi.adapters.CountriesListAdapter;
import com.welnovo.cammeo.wizi.api.responses.CardProcessingCredentialsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetCardsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogCardShare;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.interfaces.CardActionPressed;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityCreditCards extends AppCompatActivity {

    /**
     * Compared with credentialsResponse.processor using case-sensitive equals; a processor value
     * matching neither constant makes the proceed step do nothing after the credentials arrive.
     */
    public static final String CARD_PROCESSOR_TORBERO = "torbeRo";
    public static final String CARD_PROCESSOR_MONRI = "monri";

    /**
     * The two values current_view can hold; setView switches the layout between them.
     */
    private static final int VIEW_LIST = 0;
    private static final int VIEW_ENTER_USER_DATA = 1;

    private ListView lvCards;
    private LinearLayout layoutUserData;
    private EditText etFullName, etStreet, etPostalCode, etCity;
    private Spinner spinnerCountry;
    private Button btnAddCard;

    /**
     * onNewIntent compares this extra with EXTRA_ACTION_REFRESH; a match redraws the list from the
     * cached cards without asking the server.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ACTION_REFRESH = "refresh-list";

    private DialogCardShare dialogCardShare;

    private GlobalApplicationClass globalApplicationClass;

    /**
     * Read by the add-card button and by onBackPressed, so it must be changed only through setView
     * to stay in step with the visible layout.
     */
    private int current_view = VIEW_LIST;

    /**
     * Created lazily on the first valid form submit and reused for later submits.
     */
    private PaymentsSdk paymentsSdk;

    private CardsListAdapter cardsListAdapter;
    private CountriesListAdapter countriesListAdapter;

    /**
     * These response fields are written inside the worker's first callback and read in its second,
     * so the two callbacks share data through them.
     */
    private GetCardsResponse getCardsResponse;
    private GetUserResponse getUserResponse;
    private CardProcessingCredentialsResponse credentialsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        // Set true here and in onResume, false in onPause, so other code can tell whether this
        // screen is in front.
        globalApplicationClass.activityVisibility.activityCreditCardsVisible = true;

        lvCards = findViewById(R.id.lvCards);
        layoutUserData = findViewById(R.id.layoutUserData);
        etFullName = findViewById(R.id.etFullName);
        etStreet = findViewById(R.id.etStreet);
        etPostalCode = findViewById(R.id.etPostalCode);
        etCity = findViewById(R.id.etCity);
        spinnerCountry = findViewById(R.id.spinnerCountry);

        btnAddCard = findViewById(R.id.btnAddCard);
        btnAddCard.setOnClickListener(btnAddCardClickListener);

        countriesListAdapter = new CountriesListAdapter(this);
        spinnerCountry.setAdapter(countriesListAdapter);
        // Preselects the country whose entry matches the SIM country code reported by the api
        // helper.
        spinnerCountry.setSelection(countriesListAdapter.getIndexBySIMCode(globalApplicationClass.api.getSIMCountryCode(this)));

        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        // Both content areas stay hidden until the user fetch below finishes and its result
        // callback calls setView.
        lvCards.setVisibility(View.GONE);
        layoutUserData.setVisibility(View.GONE);

        // Re-fetches the user with cards. On an error response the cached userResponse is kept,
        // but the list is still shown from it.
        new BackgroundWorkerWithProgressBar(() -> {
            getUserResponse = globalApplicationClass.api.getUser(globalApplicationClass.userResponse.user.id, false);
        }, () -> {
            if (!ResponseValidation.isError(ActivityCreditCards.this, getUserResponse.response)) {
                globalApplicationClass.userResponse = getUserResponse;
            }
            setView(VIEW_LIST);
        }, btnAddCard.getId(), R.id.progressBar, this);
    }

    private void showCards() {
        // The adapter is built once with the current card list; later calls only refill it, so the
        // listener and ListView binding are set a single time.
        if (cardsListAdapter == null) {
            cardsListAdapter = new CardsListAdapter(this, R.layout.item_card,
                    globalApplicationClass.userResponse.cards, true, true);
            cardsListAdapter.setOnActionClickListener(cardActionPressed);
            lvCards.setAdapter(cardsListAdapter);
        } else {
            cardsListAdapter.refill(globalApplicationClass.userResponse.cards);
        }
    }

    /**
     * Updates current_view first, then swaps visibility and the button label; list mode also
     * redraws the cards.
     */
    private void setView(int viewID) {
        current_view = viewID;

        if (viewID == VIEW_LIST) {
            // With 0 cards the "no cards" text is shown and the ListView hidden; with 1 or more it
            // is the other way round.
            findViewById(R.id.tvNoCardsAdded).setVisibility(globalApplicationClass.userResponse.cards.size() == 0 ? View.VISIBLE : View.GONE);

            lvCards.setVisibility(globalApplicationClass.userResponse.cards.size() == 0 ? View.GONE : View.VISIBLE);
            layoutUserData.setVisibility(View.GONE);
            btnAddCard.setText(R.string.btn_add_new_card);

            showCards();
        } else {
            lvCards.setVisibility(View.GONE);
            layoutUserData.setVisibility(View.VISIBLE);
            btnAddCard.setText(R.string.btn_proceed);

            // Every entry into the form clears all four fields, so leaving with Back and returning
            // starts empty.
            etFullName.setText("");
            etStreet.setText("");
            etPostalCode.setText("");
            etCity.setText("");
        }

    }

    /**
     * Reloads the card list from the server; on an error response the current view is left as it
     * is.
     */
    private void refreshCards() {
        new BackGroundWorkerDialog(() -> {
            getCardsResponse = globalApplicationClass.api.getCards(globalApplicationClass.userResponse.user.id);
        }, () -> {
            if (!ResponseValidation.isError(this, getCardsResponse.response)) {
                globalApplicationClass.userResponse.cards = getCardsResponse.cards;
                setView(VIEW_LIST);
            }
        }, this);
    }

    /**
     * Handles taps inside a card row, branching on which child view was tapped.
     */
    private final CardActionPressed cardActionPressed = (item, position, viewID) -> {
        if (viewID == R.id.imgCardDelete) {
            // The message's [card-info] placeholder is replaced with the card's display text in
            // bold markup; the delete request runs only if the user confirms.
            new DialogConfirm(this, getString(R.string.dialog_card_delete_title),
                    getString(R.string.dialog_card_delete_message)
                            .replace("[card-info]", "<b>"+item.getDisplay()+"</b>"),
                    () -> new BackGroundWorkerDialog(() -> {
                        // The delete call answers with the remaining cards, which replace the
                        // cached list before the redraw.
                        getCardsResponse = globalApplicationClass.api.deleteCard(globalApplicationClass.userResponse.user.id,
                                item.id);
                    }, () -> {
                        if (!ResponseValidation.isError(ActivityCreditCards.this, getCardsResponse.response)) {
                            globalApplicationClass.userResponse.cards = getCardsResponse.cards;
                            new Toast(this, R.string.toast_card_deleted_successfully, false);
                            setView(VIEW_LIST);
                        }
                    }, this), null);
        } else if (viewID == R.id.imgCardShare) {
            // One share dialog is reused across taps; its cardShareResponse field carries the
            // server reply from the worker's first callback to the second.
            if (dialogCardShare == null) {
                dialogCardShare = new DialogCardShare();
            }

            dialogCardShare.ShowDialog(this, item, globalApplicationClass.api
                    .getSIMCountryCode(this), () -> new BackGroundWorkerDialog(() -> {
                dialogCardShare.cardShareResponse = globalApplicationClass.api.cardShare(globalApplicationClass.userResponse.user.id,
                        dialogCardShare.getPhoneNumber(globalApplicationClass.api),
                        dialogCardShare.getCard().id);
            }, () -> {
                if (!ResponseValidation.isError(this, dialogCardShare.cardShareResponse.response)) {
                    new Toast(this, R.string.toast_card_share_sent, false);
                    // The dialog is closed only when the share succeeded, so on an error the user
                    // can correct the number and retry.
                    dialogCardShare.closeDialog();
                }
            }, this));
        } else if (viewID == R.id.tvCardShareCount) {
            // The result comes back under ACTIVITY_REQUEST_CODE_CARD_USERS, where the list is
            // redrawn because that screen may have replaced the cached cards.
            startActivityForResult(new Intent(this, ActivityCreditCardsUsers.class)
                    .putExtra(ActivityCreditCardsUsers.EXTRA_CARD, item),
                    getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_CARD_USERS));
        }
    };

    /**
     * In list mode the button only opens the form. In form mode it checks full name, street,
     * postal code and city in that order; the first empty field shows an error toast, gets focus
     * and stops the submit.
     */
    private final View.OnClickListener btnAddCardClickListener = view -> {
        if (current_view == VIEW_LIST) {
            setView(VIEW_ENTER_USER_DATA);
        } else if (current_view == VIEW_ENTER_USER_DATA) {
            // Trimming makes a field holding only spaces count as empty.
            if (etFullName.getText().toString().trim().equals("")) {
                new Toast(ActivityCreditCards.this,
                        R.string.error_full_name_not_entered,true);
                etFullName.requestFocus();
                return;
            }

            if (etStreet.getText().toString().trim().equals("")) {
                new Toast(ActivityCreditCards.this,
                        R.string.error_street_not_entered,true);
                etStreet.requestFocus();
                return;
            }

            if (etPostalCode.getText().toString().trim().equals("")) {
                new Toast(ActivityCreditCards.this,
                        R.string.error_postal_code_not_entered,true);
                etPostalCode.requestFocus();
                return;
            }

            if (etCity.getText().toString().trim().equals("")) {
                new Toast(ActivityCreditCards.this,
                        R.string.error_city_not_entered,true);
                etCity.requestFocus();
                return;
            }

            if (paymentsSdk == null) {
                paymentsSdk = new PaymentsSdk(ActivityCreditCards.this);
            }

            // Credentials are fetched fresh on every submit; their processor field picks the flow
            // below.
            new BackGroundWorkerDialog(() -> {
                credentialsResponse = globalApplicationClass.api.getCardProcessorCredentials(
                        globalApplicationClass.userResponse.user.id);
            }, () -> {
                if (!ResponseValidation.isError(ActivityCreditCards.this, credentialsResponse.response)) {
                    if (credentialsResponse.processor.equals(CARD_PROCESSOR_TORBERO)) {
                        // The SDK is initialized with the server's username and password; the
                        // vault screen is started only from the success callback.
                        paymentsSdk.initialize(credentialsResponse.username,
                                credentialsResponse.password,
                                new PaymentsSdk.InitializationListener() {
                                    @Override
                                    public void onInitializationSucceeded() {

                                        // Any exception while building the customer or starting
                                        // the vault screen is only logged, so the user stays on
                                        // the form.
                                        try {
                                            // Country code is the second comma-separated part of the selected country_codes entry
                                            String country = getResources().getTextArray(R.array.country_codes)[spinnerCountry.getSelectedItemPosition()].toString().split(",")[1];

                                            // Create a Customer instance to pass to an TorbeRo payments api.
                                            Customer customer = new Customer();
                                            customer.setAddress(etStreet.getText().toString());
                                            customer.setCity(etCity.getText().toString());
                                            customer.setCountry(country);
                                            customer.setPostalCode(etPostalCode.getText().toString());
                                            // Email and phone come from the cached user, not from
                                            // the form.
                                            customer.setEmail(globalApplicationClass.userResponse.user.email);
                                            customer.setFullName(etFullName.getText().toString());
                                            customer.setPhone(globalApplicationClass.userResponse.user.phone_number);

                                            // The callback URL template contains a ${API_URL}
                                            // placeholder that is filled with the API_URL string
                                            // resource.
                                            String callbackUrl = getString(R.string.torbeRo_callback_url)
                                                    .replace("${API_URL}", getString(R.string.API_URL));

                                            // The vault intent carries the user id, and its result
                                            // returns under ACTIVITY_REQUEST_CODE_TORBERO.
                                            startActivityForResult(
                                                    paymentsSdk
                                                            .getPaymentsApi()
                                                            .getVaultIntent(getApplicationContext(), customer, callbackUrl,
                                                                    globalApplicationClass.userResponse.user.id),
                                                    getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_TORBERO)
                                            );
                                        } catch (Exception e) {
                                            Debugging.LogDebug(e.getMessage(), Debugging.TAG);
                                        }
                                    }

                                    @Override
                                    public void onInitializationFailed(PaymentsSdk.InitializationError initializationError, String message) {
                                        // A failed initialization is only logged; nothing is shown
                                        // to the user.
                                        Debugging.LogDebug(message, Debugging.TAG);
                                    }
                                });
                    } else if (credentialsResponse.processor.equals(CARD_PROCESSOR_MONRI)) {

                        // Country code is the second comma-separated part of the selected country_codes entry
                        String country = getResources().getTextArray(R.array.country_codes)[spinnerCountry.getSelectedItemPosition()].toString().split(",")[1];

                        // Credentials map crosswise here: password goes out as the authenticity
                        // token and username as the merchant key.
                        startActivityForResult(new Intent(ActivityCreditCards.this, ActivityMonri.class)
                                .putExtra(ActivityMonri.EXTRA_AUTHENTICITY_TOKEN, credentialsResponse.password)
                                .putExtra(ActivityMonri.EXTRA_MERCHANT_KEY, credentialsResponse.username)
                                .putExtra(ActivityMonri.EXTRA_CURRENCY, credentialsResponse.currency)
                                .putExtra(ActivityMonri.EXTRA_ADDRESS,etStreet.getText().toString())
                                .putExtra(ActivityMonri.EXTRA_FULL_NAME,etFullName.getText().toString())
                                .putExtra(ActivityMonri.EXTRA_CITY,etCity.getText().toString())
                                .putExtra(ActivityMonri.EXTRA_ZIP_CODE,etPostalCode.getText().toString())
                                .putExtra(ActivityMonri.EXTRA_PHONE_NUMBER,globalApplicationClass.userResponse.user.phone_number)
                                .putExtra(ActivityMonri.EXTRA_COUNTRY, country)
                                .putExtra(ActivityMonri.EXTRA_EMAIL,globalApplicationClass.userResponse.user.email),
                                getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_MONRI));
                    }
                }
            }, ActivityCreditCards.this);
        }
    };

    /**
     * The three request codes are checked one after another, each with its own rule for
     * resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_TORBERO)) {
            if (resultCode == RESULT_OK) {
                // After an TorbeRo result the cards are fetched again, because the new card
                // exists only on the server.
                refreshCards();
            }
        }
        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_CARD_USERS)) {
            // Redrawn whatever the result code, because revoking a share on that screen replaces
            // the cached card list.
            setView(VIEW_LIST);
        }
        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_MONRI)) {
            if (resultCode == RESULT_OK) {
                // A successful Monri result only redraws from the cached cards and does not fetch
                // from the server as the TorbeRo branch does.
                setView(VIEW_LIST);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the form returns to the list instead of closing the screen.
        if (current_view == VIEW_ENTER_USER_DATA) {
            setView(VIEW_LIST);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Calling equals on the constant also handles an intent without the extra, where
        // getStringExtra returns null.
        if (EXTRA_ACTION_REFRESH.equals(intent.getStringExtra(EXTRA_ACTION))) {
            setView(VIEW_LIST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        globalApplicationClass.activityVisibility.activityCreditCardsVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        globalApplicationClass.activityVisibility.activityCreditCardsVisible = false;
    }
}

/*
 * Lets the user choose one payment method (cash, corporate account, prepaid saldo or one saved
 * credit card) and returns that choice to the calling activity. onCreate reads the current choice
 * from the intent and reloads the user through the API into the shared
 * GlobalApplicationClass.userResponse. showData then fills the screen from that response and marks
 * the current choice. The three method checkboxes and one checkbox per card row act as a single
 * radio group: every check goes through setPaymentMethod, which updates selected_payment_method,
 * selected_card_id and selected_partners_id, while the enforce methods re-check a box the user
 * tries to clear. Save stores cash or card choices locally and hands all three values back as
 * result extras.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.GetCityContactsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.PaymentMethodCardItem;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogLoading;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment Methods Activity
 *
 * Form used to manage payment methods (cash, credit card, corporate account or saldo)
 *
 */
public class ActivityPaymentMethods extends AppCompatActivity {

    // used to pass in the payment method selected
    public static final String EXTRA_PAYMENT_METHOD = "payment_method";

    // used to pass in the card id selected
    public static final String EXTRA_CARDS_ID = "cards_id";

    // used to pass in the corporate account selected
    public static final String EXTRA_PARTNERS_ID = "partners_id";


    // global application class
    private GlobalApplicationClass globalApplicationClass;

    // selected payment method (G=CASH, K=CREDIT CARD, C=CORPORATE, S=SALDO)
    private String selected_payment_method = ServiceHolder.PAYMENT_METHOD_CASH;

    // card selected (0=none or cash selected)
    private int selected_card_id = 0;

    // partners_id of defined corporate account
    private int selected_partners_id = 0;


    // web calls
    private GetUserResponse getUserResponse;
    /**
     * Filled by the account info button's background call and read in its completion step.
     */
    private GetCityContactsResponse contactsResponse;


    // user interface components
    private TextView tvCurrentSaldo;
    private LinearLayout btnWiziAccount;
    private LinearLayout btnViewTransactions;

    private CheckBox chPaymentMethodCash;
    private CheckBox chPaymentMethodCorporate;
    private CheckBox chPaymentMethodSaldo;

    private TextView tvCorporateAccount;

    private LinearLayout layoutCards;
    private RelativeLayout btnAddCard;

    private Button btnSave;


    /**
     * One entry per card in userResponse.cards, rebuilt by showCards; every card selection loop
     * walks this list.
     */
    private final List<PaymentMethodCardItem> cardRows = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        // get current payment method from calling activity
        selected_payment_method = getIntent().getStringExtra(EXTRA_PAYMENT_METHOD);
        // Both ids default to zero when the caller passes none.
        selected_card_id = getIntent().getIntExtra(EXTRA_CARDS_ID, 0);
        selected_partners_id = getIntent().getIntExtra(EXTRA_PARTNERS_ID, 0);


        // map user interface components
        tvCurrentSaldo = findViewById(R.id.tvCurrentSaldo);
        btnWiziAccount = findViewById(R.id.btnWIZIAccount);
        btnViewTransactions = findViewById(R.id.btnViewTransactions);

        // payment method checkbox boxes
        chPaymentMethodCash = findViewById(R.id.chPaymentMethodCash);
        chPaymentMethodCorporate = findViewById(R.id.chPaymentMethodCorporate);
        chPaymentMethodSaldo = findViewById(R.id.chPaymentMethodSaldo);

        // other parmeters
        tvCorporateAccount = findViewById(R.id.tvCorporateAccount);

        layoutCards = findViewById(R.id.layoutCards);
        btnAddCard = findViewById(R.id.btnAddCard);
        btnSave = findViewById(R.id.btnSave);


        // Cards stay hidden until showData has run showCards with the freshly loaded user.
        layoutCards.setVisibility(View.GONE);

        // ensure to know payment method
        if (selected_payment_method == null) {
            // With no method there is nothing to mark, so the screen closes; the listeners below
            // are still attached.
            finish();
        } else {
            // 'E' payment method is treated as credit card payment
            if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_ECOMMERCE)) {
                // Example: a caller passing E opens with K, so the matching card row gets checked,
                // and saving returns K rather than E.
                selected_payment_method = ServiceHolder.PAYMENT_METHOD_CARD;
            }

            // Transactions, account info and save stay disabled until the user reload finishes;
            // showData turns them back on.
            setActivityEnabled(false);

            // The first lambda fetches the user in the background; the second runs afterwards and
            // either closes on an error or replaces the shared userResponse, which showData and
            // the card and account checks below read.
            new BackgroundWorkerWithProgressBar(
                    () -> getUserResponse = globalApplicationClass.api.getUser(globalApplicationClass.userResponse.user.id, false),
                    () -> {
                        if (ResponseValidation.isError(this, getUserResponse.response)) {
                            finish();
                        } else {
                            globalApplicationClass.userResponse = getUserResponse;
                            showData();
                        }
                    }, 0, R.id.progressBar, this);
        }


        // control checkboxes enforcing only one to be checked
        chPaymentMethodCash.setOnCheckedChangeListener((button, isChecked) -> {
            // Checking a box makes it the only choice; unchecking is undone when this box holds
            // the current method.
            if (isChecked) {
                setPaymentMethod(ServiceHolder.PAYMENT_METHOD_CASH, chPaymentMethodCash);
            } else {
                enforceCheckBox(chPaymentMethodCash);
            }
        });

        chPaymentMethodCorporate.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                setPaymentMethod(ServiceHolder.PAYMENT_METHOD_CORPORATE, chPaymentMethodCorporate);
            } else {
                enforceCheckBox(chPaymentMethodCorporate);
            }
        });

        chPaymentMethodSaldo.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                setPaymentMethod(ServiceHolder.PAYMENT_METHOD_SALDO, chPaymentMethodSaldo);
            } else {
                enforceCheckBox(chPaymentMethodSaldo);
            }
        });

        // The label doubles as a link to corporate service info, but only for users without an
        // active corporate account.
        tvCorporateAccount.setOnClickListener(view -> {
            if (!globalApplicationClass.userResponse.user.corporate_account_active) {
                startActivity(new Intent(this, ActivityCorporateServiceInfo.class));
            }
        });


        // WIZI account info button
        btnWiziAccount.setOnClickListener(view -> new DialogLoading().showDialog(this, null, null, () -> {
            // Runs inside the loading dialog; the page opened in the web view comes from this
            // response.
            contactsResponse = globalApplicationClass.api.getCityContacts(globalApplicationClass.userResponse.user.id);
        }, () -> {
            if (!ResponseValidation.isError(this, contactsResponse.response)) {
                startActivity(new Intent(this, ActivityWebView.class)
                        .putExtra(ActivityWebView.EXTRA_ACTION, ActivityWebView.ACTION_WEB)
                        .putExtra(ActivityWebView.EXTRA_TITLE1, getString(R.string.saldo_question))
                        .putExtra(ActivityWebView.EXTRA_URL, contactsResponse.company_account_info_page));
            }
        }));

        // The request code read from resources must match the one checked in onActivityResult,
        // which redraws the screen on return.
        btnAddCard.setOnClickListener(view -> startActivityForResult(new Intent(this, ActivityCreditCards.class), getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_CREDIT_CARDS)));
        btnSave.setOnClickListener(btnSaveClickListener);

        btnViewTransactions.setOnClickListener(view -> startActivity(new Intent(this, ActivitySaldoTransactions.class)));

        findViewById(R.id.imgBack).setOnClickListener(view -> finish());
    }


    /**
     * Order matters here: showCards must rebuild cardRows before the card branch below reads them.
     * Called after the initial load and again after returning from card management.
     */
    private void showData() {

        setActivityEnabled(true);

        tvCurrentSaldo.setText(globalApplicationClass.userResponse.user.getSaldoAmount());

        chPaymentMethodCorporate.setEnabled(globalApplicationClass.userResponse.user.corporate_account_active);
        // Saldo can be picked whenever the prepaid balance is non-zero, whether positive or
        // negative.
        chPaymentMethodSaldo.setEnabled(globalApplicationClass.userResponse.user.prepaid_account_saldo != 0);

        if (!globalApplicationClass.userResponse.user.corporate_account_active) {
            tvCorporateAccount.setText(R.string.need_corporate_account_question);
        } else {
            tvCorporateAccount.setText(R.string.payment_type_corporate);
        }

        // initialize and mark selected payment method
        setPaymentMethod(selected_payment_method, null);

        // show all available cards
        showCards();

        // Checking a box fires its listener, which calls setPaymentMethod with that box and so
        // unchecks the other two.
        if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CASH)) {
            chPaymentMethodCash.setChecked(true);

        } else if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CARD)) {

            // A card choice with no saved cards falls back to cash. setPaymentMethod is called
            // explicitly because setChecked only notifies the listener when the state actually
            // changes, so an already checked cash box would skip it.
            if (cardRows.size() == 0) {
                selected_payment_method = ServiceHolder.PAYMENT_METHOD_CASH;
                selected_card_id = 0;

                chPaymentMethodCash.setChecked(true);
                setPaymentMethod(selected_payment_method, chPaymentMethodCash);

            } else {
                for (PaymentMethodCardItem item : cardRows) {
                    // Checking the row whose id equals selected_card_id fires its listener, which
                    // unchecks the three method boxes; if no id matches, no row ends up checked
                    // and save shows a toast.
                    item.setChecked(item.getCreditCard().id == selected_card_id);
                }
            }
        } else if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CORPORATE)) {
            chPaymentMethodCorporate.setChecked(true);

        } else if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_SALDO)) {
            chPaymentMethodSaldo.setChecked(true);
        }
    }


    // show available credit cards in the list
    private void showCards() {
        // Views and cardRows are both cleared so that repeated calls after card management don't
        // duplicate rows.
        layoutCards.removeAllViews();
        cardRows.clear();

        if (globalApplicationClass.userResponse.cards.size() != 0) {
            // The separator goes first, and only when at least one card exists.
            layoutCards.addView(PaymentMethodCardItem.getSeparatorView(this));
        }

        layoutCards.setVisibility(globalApplicationClass.userResponse.cards.size() == 0 ? View.GONE : View.VISIBLE);

        // fill list with available cards
        for (CreditCard card : globalApplicationClass.userResponse.cards) {
            final PaymentMethodCardItem item = new PaymentMethodCardItem(this, card);

            layoutCards.addView(item.getView());

            // Order inside the check branch matters: selected_card_id is set before
            // clearCardSelection unchecks the other rows, so enforceCardBox, fired by those
            // unchecks, keeps only the new card.
            item.setOnCheckChangeListener((button, isChecked) -> {
                if (isChecked) {
                    setPaymentMethod(ServiceHolder.PAYMENT_METHOD_CARD, item.getCheckBox());

                    selected_card_id = card.id;
                    clearCardSelection(card);

                } else {
                    // Unchecking a row by hand is undone when it is the selected card.
                    enforceCardBox();
                }
            });

            cardRows.add(item);
        }
    }


    // keep the selected card checked
    private void enforceCardBox() {
        // Example: with selected_card_id 7 the row for card 7 is checked and every other row is
        // unchecked; with 0 (cash, corporate or saldo) no row stays checked.
        for (PaymentMethodCardItem item : cardRows) {
            item.setChecked(selected_card_id == item.getCreditCard().id);
        }
    }


    // keep the checkbox of the selected payment method checked
    private void enforceCheckBox(CheckBox box) {

        // It only ever re-checks. A box whose method is not current stays unchecked, which is what
        // lets setPaymentMethod clear the other boxes.
        if (box == chPaymentMethodCash && selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CASH)) {
            box.setChecked(true);

        } else if (box == chPaymentMethodCorporate && selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CORPORATE)) {
            box.setChecked(true);

        } else if (box == chPaymentMethodSaldo && selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_SALDO)) {
            box.setChecked(true);
        }
    }


    // clear any selected card but the one passed-in
    private void clearCardSelection(CreditCard card) {
        for (PaymentMethodCardItem item : cardRows) {

            // A null card clears every row; otherwise only the row with the same id stays checked.
            if (card == null)
                item.setChecked(false);
            else
                item.setChecked(card.id == item.getCreditCard().id);
        }
    }


    /**
     * True as soon as any card row is checked.
     */
    private boolean isCardSelected() {
        for (PaymentMethodCardItem item : cardRows) {
            if (item.isChecked()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Only these three buttons are toggled; the checkboxes stay usable during loading.
     */
    private void setActivityEnabled(boolean enabled) {
        btnViewTransactions.setEnabled(enabled);
        btnWiziAccount.setEnabled(enabled);
        btnSave.setEnabled(enabled);
    }


    // Saves form's data
    private final View.OnClickListener btnSaveClickListener = view -> {
        // Saving card payment is refused while no card row is checked.
        if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CARD) && !isCardSelected()) {
            new Toast(this, R.string.please_select_card, true);
            return;
        }

        // store default payment method in local storage
        if (selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CASH) ||
                selected_payment_method.equals(ServiceHolder.PAYMENT_METHOD_CARD)) {
            // Only cash and card choices become the stored default; corporate and saldo are
            // returned to the caller but not saved locally.
            globalApplicationClass.localStorage.saveDefaultPaymentMethod(selected_payment_method, selected_card_id);
        }

        // return payment method selected to calling activity
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_PAYMENT_METHOD, selected_payment_method)
                .putExtra(EXTRA_CARDS_ID, selected_card_id)
                .putExtra(EXTRA_PARTNERS_ID, selected_partners_id)
        );

        // Example: a corporate choice returns card id 0 and a partners id equal to the user's
        // corporate_account_id.
        finish();
    };


    // initialize and selects appropriate checkboxes and clears any selected cards
    private void setPaymentMethod(String selected_payment_method, CheckBox box) {
        // The field is updated before the other boxes are unchecked, so enforceCheckBox, triggered
        // by each uncheck, sees the new method and does not re-check them.
        this.selected_payment_method = selected_payment_method;

        if (box != null) {
            Debugging.LogDebug(String.valueOf(box.getTag()), Debugging.TAG);
        }

        // A null box, as passed from showData, leaves every checkbox as it is, and only the ids
        // below are reset.
        if (box != null && box != chPaymentMethodCash) {
            chPaymentMethodCash.setChecked(false);
        }

        if (box != null && box != chPaymentMethodCorporate) {
            chPaymentMethodCorporate.setChecked(false);
        }

        if (box != null && box != chPaymentMethodSaldo) {
            chPaymentMethodSaldo.setChecked(false);
        }

        // Cash and saldo clear both ids, and corporate takes the partner id from the user. Card
        // keeps selected_card_id, which the card row listener sets after this call. Ids are zeroed
        // before clearCardSelection so the resulting enforceCardBox calls re-check nothing.
        switch (this.selected_payment_method) {
            case ServiceHolder.PAYMENT_METHOD_CASH:
            case ServiceHolder.PAYMENT_METHOD_SALDO:
                selected_card_id = 0;
                selected_partners_id = 0;
                clearCardSelection(null);
                break;

            case ServiceHolder.PAYMENT_METHOD_CORPORATE:
                selected_card_id = 0;
                selected_partners_id = globalApplicationClass.userResponse.user.corporate_account_id;
                clearCardSelection(null);
                break;

            case ServiceHolder.PAYMENT_METHOD_CARD:
                selected_partners_id = 0;
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code redraws the screen from the current userResponse, rebuilding the card
        // rows and the selected row.
        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_CREDIT_CARDS)) {
            showData();
        }
    }
}

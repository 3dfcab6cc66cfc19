/*
 * Asks for a phone number to share a credit card with, in an AlertDialog built from
 * dialog_layout_card_share. ShowDialog builds it only when no dialog is showing, fills the message
 * with the card's display text and preselects a country-code spinner from the SIM country. The
 * Share button validates the number and runs onShare without closing the dialog. getCard and
 * getPhoneNumber expose the card and the entered number, and closeDialog dismisses and forgets the
 * dialog so the next ShowDialog builds a fresh one.
 */
package com.welnovo.cammeo.wizi.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.adapters.CountriesListAdapter;
import com.welnovo.cammeo.wizi.api.API;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;

public class DialogCardShare {
    private final static boolean canceble = true;
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private Context context;
    private CountriesListAdapter countriesListAdapter;
    private Spinner spinnerCountry;
    private EditText etPhoneNumber;
    private TextView tvCountryCode;
    private TextView tvPhoneNumberValidationError;
    public SimpleResponse cardShareResponse;
    private CreditCard selectedCard;
    /**
     * Shows the dialing code for the chosen country: the country_codes entry at the spinner
     * position is split on commas and the text before the first comma goes into tvCountryCode, so
     * the adapter's order must match that array.
     */
    private final AdapterView.OnItemSelectedListener countryCodeSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            String code = context.getResources().getTextArray(R.array.country_codes)[position].toString().split(",")[0];
            tvCountryCode.setText(code);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public CreditCard getCard() {
        return selectedCard;
    }

    /**
     * Only usable after ShowDialog has built the views; joins the displayed code and the typed
     * number through API.formatPhoneNumber.
     */
    public String getPhoneNumber(API api) {
        return api.formatPhoneNumber(tvCountryCode.getText().toString(), etPhoneNumber.getText().toString());
    }

    public void ShowDialog(Context context_, CreditCard card, String simCountry, Runnable onShare) {

        // context_ must be an Activity or the cast throws; a finishing activity gets no dialog.
        Activity activity = (Activity) context_;
        if (!activity.isFinishing()) {

            //CHECK IF THE DIALOG IS VISIBLE ALREADY
            //видим ли уже диалог
            this.context = context_;
            selectedCard = card;
            if (this.dialog == null || !this.dialog.isShowing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_layout_card_share, null);
                builder.setView(dialogView);

                spinnerCountry = dialogView.findViewById(R.id.spinnerCountryCode);
                etPhoneNumber = dialogView.findViewById(R.id.etPhoneNumber);
                tvCountryCode = dialogView.findViewById(R.id.tvCountryCode);
                tvPhoneNumberValidationError = dialogView.findViewById(R.id.tvPhoneNumberValidationError);

                //FIXING THE CARD INFO AND DISPLAY OF MESSAGE
                //определение информации о карте и сообщения
                TextView tvMessage = dialogView.findViewById(R.id.tvDialogMessage);

                String message = context_.getString(R.string.dialog_card_share_message);
                // The card text is bolded on its own line and put where [card-info] appears in the
                // string, then the whole message is rendered as HTML.
                String cardInfo = "<br><b>"+card.getDisplay()+"</b>";
                message = message.replace("[card-info]", cardInfo);
                tvMessage.setText(Html.fromHtml(message));

                countriesListAdapter = new CountriesListAdapter(this.context);
                tvPhoneNumberValidationError.setVisibility(View.GONE);

                //SET VALUES FROM LISTENERS AND ADAPTERS
                spinnerCountry.setOnItemSelectedListener(countryCodeSelected);
                // The listener is attached before the adapter and the selection, so the change
                // made by setSelection reaches countryCodeSelected and fills the code label from
                // the SIM-based index.
                spinnerCountry.setAdapter(countriesListAdapter);
                int countryIndex = countriesListAdapter.getIndexBySIMCode(simCountry);
                spinnerCountry.setSelection(countryIndex);

                Button btnShare = dialogView.findViewById(R.id.btnShare);
                btnShare.setOnClickListener(v -> {
                    //VALIDATIONS AND SHARE CARD SERVICE CALL
                    //проверка правильно ли заполнены поля и вызов сервиса
                    if (etPhoneNumber.getText().toString().length() == 0) {
                        setError(context_.getString(R.string.error_phone_number_not_entered));
                        return;
                    }
                    // Checks run in order: empty text gives the not-entered error, and fewer than
                    // six characters (for example 12345) gives the not-valid error; a number
                    // passing both clears the error and runs onShare with the dialog still open.
                    if (etPhoneNumber.getText().toString().length() < 6) {
                        setError(context_.getString(R.string.error_phone_number_not_valid));
                        return;
                    }
                    setError(null);
                    if (onShare != null) {
                        onShare.run();
                    }

                });

                builder.setCancelable(canceble);
                dialog = builder.create();
                dialog.setCancelable(canceble);
                dialog.setCanceledOnTouchOutside(canceble);
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.dialog_background));
                dialog.show();
            }
        }

    }

    private void setError(String errorTranslated) {
        // null hides the error with INVISIBLE, keeping its space, while the view starts as GONE,
        // so the first error shown adds that space once.
        tvPhoneNumberValidationError.setVisibility(errorTranslated == null ? View.INVISIBLE : View.VISIBLE);
        if (errorTranslated != null) {
            tvPhoneNumberValidationError.setText(errorTranslated);
        }
    }

    /**
     * Clearing dialog lets the next ShowDialog build a new one; a dialog cancelled by touch or
     * back stays referenced but not showing, which ShowDialog also treats as absent.
     */
    public void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
            inflater = null;
        }
    }
}

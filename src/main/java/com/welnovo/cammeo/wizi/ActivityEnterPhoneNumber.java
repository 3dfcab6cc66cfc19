/*
 * Starts sign-in: the user picks a country code, preselected from the SIM country, and types a
 * phone number. Continue runs two local checks, joins code and number into one formatted number
 * and asks the server whether a user has it. If no user has it, the number goes on to the name
 * screen for registration. A known user goes to number verification, in register mode if the
 * account is inactive and login mode otherwise. Local check errors appear in the inline label.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.CountriesListAdapter;
import com.welnovo.cammeo.wizi.api.responses.PhoneNumberValidationResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.interfaces.OnDoneListener;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityEnterPhoneNumber extends AppCompatActivity {
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    private TextView tvPhoneNumberValidationError;
    private Button btnContinue;
    private EditText etPhoneNumber;
    private TextView tvCountryCode;
    private Spinner spinnerCountry;
    private CountriesListAdapter countriesListAdapter;
    private GlobalApplicationClass globalApplicationClass;
    private PhoneNumberValidationResponse phoneNumberValidationResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_number);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        btnContinue = findViewById(R.id.btnContinue);
        spinnerCountry = findViewById(R.id.spinnerCountryCode);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etPhoneNumber.setText(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
        tvCountryCode = findViewById(R.id.tvCountryCode);
        tvPhoneNumberValidationError = findViewById(R.id.tvPhoneNumberValidationError);
        countriesListAdapter = new CountriesListAdapter(this);
        // The listener is set before the adapter and the initial selection, so the code label
        // follows the preselected country.
        spinnerCountry.setOnItemSelectedListener(countryCodeSelected);
        spinnerCountry.setAdapter(countriesListAdapter);
        // The adapter maps the SIM's country code to the starting spinner entry.
        spinnerCountry.setSelection(countriesListAdapter.getIndexBySIMCode(
                globalApplicationClass.api.getSIMCountryCode(this)));
        etPhoneNumber.setOnKeyListener((OnDoneListener) () -> btnContinue.performClick());
        btnContinue.setOnClickListener(btnContinuePressed);
        setError(null);
    }


    private final AdapterView.OnItemSelectedListener countryCodeSelected =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The spinner position is used directly as an index into country_codes, so the
            // adapter's order must match that array. The text before the first comma becomes the
            // shown code.
            tvCountryCode.setText(getResources().getTextArray(
                    R.array.country_codes)[i].toString().split(",")[0]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };


    /**
     * null hides the label, which keeps its layout space and its old text; any other text is
     * shown.
     */
    private void setError(String message) {
        tvPhoneNumberValidationError.setVisibility(
                message == null ? View.INVISIBLE : View.VISIBLE);
        if (message != null)
            tvPhoneNumberValidationError.setText(message);
    }


    private final View.OnClickListener btnContinuePressed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ensure error is hidden
            setError(null);
            if (etPhoneNumber.getText().toString().isEmpty()) {
                setError(getString(R.string.error_phone_number_not_entered));
            } else if (etPhoneNumber.getText().toString().length() < 6) {
                setError(getString(R.string.error_phone_number_not_valid));
            } else {
                // The code shown in the label is joined with the typed number, and this formatted
                // result is what every later screen receives.
                String phoneNumber =
                        globalApplicationClass.api.formatPhoneNumber(
                                tvCountryCode.getText().toString(),
                                etPhoneNumber.getText().toString());
                new BackgroundWorkerWithProgressBar(() -> phoneNumberValidationResponse =
                        globalApplicationClass.api.checkUserPhoneNumber(
                                phoneNumber),
                        () -> {
                            // INVALID_PHONE_NUMBER is checked before isError, so this response is
                            // treated as "no account yet" rather than as a failure.
                            if (phoneNumberValidationResponse.response.equals(
                                    ResponseValidation.INVALID_PHONE_NUMBER)) {
                                // no user with the phone number, proceed to register
                                startActivity(new Intent(
                                        ActivityEnterPhoneNumber.this,
                                        ActivityFirstLastName.class).putExtra(EXTRA_PHONE_NUMBER,
                                                phoneNumber));
                                finish();
                            } else if (!ResponseValidation.isError(ActivityEnterPhoneNumber.this,
                                    phoneNumberValidationResponse.response)) {
                                /* User found (can be inactive). If inactive, register again. */
                                String action = !phoneNumberValidationResponse.active ?
                                        ActivityNumberVerification.ACTION_REGISTER :
                                        ActivityNumberVerification.ACTION_LOGIN;
                                // The server's user id and the formatted number go to
                                // verification; finishing removes this screen from the back stack.
                                startActivity(new Intent(
                                        ActivityEnterPhoneNumber.this,
                                        ActivityNumberVerification.class).
                                        putExtra(ActivityNumberVerification.EXTRA_USER_ID,
                                                phoneNumberValidationResponse.user_id).
                                        putExtra(ActivityNumberVerification.EXTRA_ACTION,
                                                action).putExtra(
                                                ActivityNumberVerification.EXTRA_PHONE_NUMBER,
                                                phoneNumber));
                                finish();
                            }
                        }, view.getId(), R.id.progressBar, ActivityEnterPhoneNumber.this);
            }
        }
    };
}

/*
 * Collects the email address and terms acceptance that finish a registration, using the phone
 * number and names passed in by the previous screens. Continue checks the address loosely,
 * requires the terms box, then registers the user in the background. On success it opens number
 * verification in register mode with the id and phone number the server returned. Back, by key or
 * icon, reopens the name screen.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.interfaces.OnDoneListener;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;
import com.google.android.material.textfield.TextInputEditText;

public class ActivityEmail extends AppCompatActivity {
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    private TextInputEditText etEmailAddress;
    private Button btnContinue;
    private GetUserResponse getUserResponse;
    private GlobalApplicationClass globalApplicationClass;
    private CheckBox chAcceptTermsAndConditions;
    private String phone_number;
    private String first_name;
    private String last_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email);

        phone_number = getIntent().getStringExtra(ActivityEmail.EXTRA_PHONE_NUMBER);
        first_name = getIntent().getStringExtra(ActivityEmail.EXTRA_FIRST_NAME);
        last_name = getIntent().getStringExtra(ActivityEmail.EXTRA_LAST_NAME);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        etEmailAddress = findViewById(R.id.etEmailAddress);
        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(btnContinueClick);
        chAcceptTermsAndConditions = findViewById(R.id.chAcceptTermsAndConditions);
        findViewById(R.id.imgBack).setOnClickListener(view -> goBack());
        // Pressing done on the keyboard acts like tapping continue.
        etEmailAddress.setOnKeyListener((OnDoneListener) () -> btnContinue.performClick());
        // The terms link opens the terms-of-use page in the in-app web view screen, with its title
        // taken from resources.
        findViewById(R.id.termsAndConditions).setOnClickListener(view -> startActivity(
                new Intent(this, ActivityWebView.class).
                        putExtra(ActivityWebView.EXTRA_ACTION, ActivityWebView.ACTION_WEB).
                        putExtra(ActivityWebView.EXTRA_TITLE1,
                                getString(R.string.title_terms_and_conditions)).
                        putExtra(ActivityWebView.EXTRA_URL,
                                getString(R.string.terms_of_use_url))));
    }


    /**
     * The system back key takes the same path as the back icon instead of only closing this
     * screen.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }


    /**
     * Returns to the name screen with the values already entered, so they are not lost.
     */
    private void goBack() {
        startActivity(new Intent(this, ActivityFirstLastName.class).
                putExtra(ActivityFirstLastName.EXTRA_FIRST_NAME, first_name).
                putExtra(ActivityFirstLastName.EXTRA_LAST_NAME, last_name).
                putExtra(ActivityFirstLastName.EXTRA_PHONE_NUMBER, phone_number));
        finish();
    }

    private final View.OnClickListener btnContinueClick = view -> {
        // A loose check: the text only needs an "@" and a "." anywhere. For example, "a@b" is
        // rejected, while "a.b@c" passes.
        if (etEmailAddress.getText().toString().equals("") ||
                !etEmailAddress.getText().toString().contains("@") ||
                !etEmailAddress.getText().toString().contains(".")) {
            new Toast(this, R.string.error_email_not_correct, true);
            return;
        }

        if (!chAcceptTermsAndConditions.isChecked()) {
            new Toast(this, R.string.toast_please_accept_terms_and_conditions, true);
            return;
        }

        // Registration runs on a background worker that is given the tapped button's id and the
        // progress bar's id. The entered email address is read again inside the background step.
        new BackgroundWorkerWithProgressBar(
                () -> getUserResponse = globalApplicationClass.api.registerUser(
                        phone_number,
                        first_name,
                        last_name,
                        etEmailAddress.getText().toString(),
                        ""),
                () -> {
                    if (!ResponseValidation.isError(this, getUserResponse.response)) {
                        // The phone number passed on comes from the server's user record, not from
                        // the value this screen received.
                        startActivity(new Intent(this, ActivityNumberVerification.class).
                                putExtra(ActivityNumberVerification.EXTRA_USER_ID, getUserResponse.user.id).
                                putExtra(ActivityNumberVerification.EXTRA_ACTION, ActivityNumberVerification.ACTION_REGISTER).
                                putExtra(ActivityNumberVerification.EXTRA_PHONE_NUMBER, getUserResponse.user.phone_number));
                        // Finishing keeps this screen out of the back stack once registration has
                        // succeeded.
                        finish();
                    }
                },
                view.getId(),
                R.id.progressBar,
                this
        );
    };
}

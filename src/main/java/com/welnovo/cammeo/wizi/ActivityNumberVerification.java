/*
 * Checks a four-digit code for a user who is logging in or registering, choosing the server call
 * from the action extra. On open it requests a verification email for the user id. When that
 * request succeeds, a one-second countdown thread runs, and the resend link appears when it ends.
 * Four single-character fields move focus forward as each is filled, and filling the last one
 * submits automatically. A good code stores the returned user on the application object and the
 * user id in local storage, then opens the map or the privacy settings.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogLoading;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityNumberVerification extends AppCompatActivity {

    /**
     * These keys and action values are shared with the screens that start this one. EXTRA_ACTION
     * is expected to carry one of the two ACTION values.
     */
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_ACTION = "action";

    public static final String EXTRA_USER_ID = "user_id";

    public static final String ACTION_REGISTER = "ACTION.REGISTER.USER";
    public static final String ACTION_LOGIN = "ACTION.LOGIN.USER";

    private GlobalApplicationClass globalApplicationClass;

    private EditText etPin1, etPin2, etPin3, etPin4;
    private TextView tvEmail, tvEditPhoneNumber, tvResendCodeCounter, tvResendSMSCode;
    private DialogLoading loadingDialog;
    private Button btnContinue;
    private LinearLayout wrapperResendCode;

    /**
     * These are copied from the start intent. user_id goes to every server call, while
     * phone_number is used only by goBack.
     */
    private String phone_number, action, user_id;

    private GetUserResponse userResponse;

    /**
     * Set by the worker in sendEmailVerification and read in its completion callback.
     */
    private SimpleResponse resendMessageResponse;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_number_verification);

        globalApplicationClass = (GlobalApplicationClass) getApplication();
        loadingDialog = new DialogLoading();

        action = getIntent().getStringExtra(EXTRA_ACTION);
        user_id = getIntent().getStringExtra(EXTRA_USER_ID);

        tvEmail = findViewById(R.id.tvPhoneNumber);
        tvEditPhoneNumber = findViewById(R.id.tvEditPhoneNumber);
        tvResendCodeCounter = findViewById(R.id.tvResendCodeCounter);
        tvResendSMSCode = findViewById(R.id.tvResendSMSCode);
        btnContinue = findViewById(R.id.btnContinue);
        wrapperResendCode = findViewById(R.id.wrapperResendCode);

        etPin1 = findViewById(R.id.etSMSPin1);
        etPin2 = findViewById(R.id.etSMSPin2);
        etPin3 = findViewById(R.id.etSMSPin3);
        etPin4 = findViewById(R.id.etSMSPin4);

        btnContinue.setOnClickListener(btnContinueClick);

        etPin1.addTextChangedListener(etPin1Entered);
        etPin2.addTextChangedListener(etPin2Entered);
        etPin3.addTextChangedListener(etPin3Entered);
        etPin4.addTextChangedListener(etPin4Entered);

        // The edit link, the countdown and the resend link start hidden; only the countdown later
        // shows the latter two.
        tvEditPhoneNumber.setVisibility(View.INVISIBLE);
        wrapperResendCode.setVisibility(View.INVISIBLE);
        tvResendSMSCode.setVisibility(View.INVISIBLE);

        setPhoneNumber(getIntent().getStringExtra(ActivityNumberVerification.EXTRA_PHONE_NUMBER));

        findViewById(R.id.imgBack).setOnClickListener((View view) -> goBack());
        tvResendSMSCode.setOnClickListener(tvResendSMSCodeClickListener);

        // The request goes out as soon as the screen opens, with no user action.
        sendEmailVerification();

    }

    private void startTimerThread() {
        // The counter is decremented before each update, so the screen shows 14 down to 0 over
        // about fifteen seconds, and the update at 0 hides the countdown and shows the resend
        // link. The loop also stops once the activity is destroyed, and views are only touched
        // through runOnUiThread.
        new Thread(() -> { int counter = 15; while (counter > 0 && !this.isDestroyed()) {
            counter--; try {
                if (!this.isDestroyed()) {
                    final int count = counter;
                    runOnUiThread(() -> {

                        ((TextView)findViewById(R.id.tvRetryCodeLabel)).setText(getString(R.string.resend_code));
                        tvResendSMSCode.setText(getString(R.string.resend_code));
                        tvResendCodeCounter.setText(String.valueOf(count));
                        wrapperResendCode.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                        tvResendSMSCode.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);

                    });
                }
                // Any exception, including an interrupt during sleep, is only logged and the loop
                // goes on.
                Thread.sleep(1000);
            } catch (Exception e) { Debugging.LogDebug(e.getMessage(), Debugging.TAG); }
        } }).start();
    }

    private final View.OnClickListener tvResendSMSCodeClickListener = (View view) -> {
        // The loading dialog opened here is closed in sendEmailVerification's completion callback.
        // Each successful resend starts another countdown thread.
        loadingDialog.showDialog(this); sendEmailVerification();
    };

    private final View.OnClickListener btnContinueClick = (View v) -> {
        // The joined text of the four fields must be exactly four characters long; the characters
        // themselves are not checked here.
        if (getPin().length() != 4) {
            new Toast(this, R.string.please_enter_4_digit_pin, true); return;
        }

        new BackgroundWorkerWithProgressBar(() -> {
            // Login checks the code with logInWithPin and registration with authenticateSMS, and
            // both results land in the same field.
            if (action.equals(ACTION_LOGIN)) { userResponse = globalApplicationClass.api.logInWithPin(user_id, getPin()); }
            else if (action.equals(ACTION_REGISTER)) { userResponse = globalApplicationClass.api.authenticateSMS(user_id, getPin()); }
        }, () -> {
            if (!ResponseValidation.isError(this, userResponse.response)) {

                globalApplicationClass.userResponse = userResponse;
                globalApplicationClass.localStorage.setUser(user_id);

                // Users not marked as GDPR-complied go to the privacy settings first, flagged as
                // coming from login.
                if (globalApplicationClass.userResponse.user.gdpr_complied) {
                    startActivity(new Intent(this, ActivityMap.class));
                }
                else {
                    startActivity(new Intent(this, ActivityPrivacySettings.class).putExtra(ActivityPrivacySettings.EXTRA_SOURCE_ACTIVITY, ActivityPrivacySettings.SOURCE_LOGIN_ACTIVITY));
                }

                // finish() runs on both paths, so going back from the next screen does not return
                // here.
                finish();

            }
            else {

                // A rejected code clears all four fields and puts focus back on the first one for
                // a fresh try.
                etPin1.setText(""); etPin2.setText("");
                etPin3.setText(""); etPin4.setText("");
                etPin1.requestFocus();

            }}, v.getId(), R.id.progressBar, this);
    };

    private final TextWatcher etPin1Entered = new TextWatcher() {
        // Focus moves on only when the field holds exactly one character, so deleting text leaves
        // focus where it is.
        public void afterTextChanged(Editable s) { if (s.toString().length() == 1) { etPin2.requestFocus(); } }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    private final TextWatcher etPin2Entered = new TextWatcher() {
        public void afterTextChanged(Editable s) { if (s.toString().length() == 1) { etPin3.requestFocus(); } }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    private final TextWatcher etPin3Entered = new TextWatcher() {
        public void afterTextChanged(Editable s) { if (s.toString().length() == 1) { etPin4.requestFocus(); } }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    private final TextWatcher etPin4Entered = new TextWatcher() {
        // Submits only when every field holds one character, so a code completed out of order also
        // triggers it. performClick passes the button, whose id then goes to the worker.
        public void afterTextChanged(Editable s) { if (etPin1.getText().toString().length() == 1 && etPin2.getText().toString().length() == 1 && etPin3.getText().toString().length() == 1 && etPin4.getText().toString().length() == 1) { btnContinue.performClick(); } }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    private void sendEmailVerification() {
        new BackgroundWorkerWithProgressBar(()-> {
            resendMessageResponse = globalApplicationClass.api.resendAuthEmail(user_id);
        }, ()-> {

            // The dialog is closed whether or not the request worked; on the first call from
            // onCreate it was never shown.
            if (loadingDialog != null) { loadingDialog.closeDialog(); }

            if (!ResponseValidation.isError(this, resendMessageResponse.response)) {
                new Toast(this, R.string.toast_email_verification_sent, false);
                startTimerThread();
            } else {
                // Without a countdown the resend link shows at once, so the code can be asked for
                // again.
                tvResendSMSCode.setVisibility(View.VISIBLE);
            }
        }, 0, R.id.progressBar, this);
    }

    public void setPhoneNumber(String phoneNumber) {
        phone_number = phoneNumber;
        // tvEmail is bound to the phone-number view, but it shows the user's email when a user
        // record is already loaded, and otherwise the phone number from the intent.
        if (globalApplicationClass.userResponse != null && globalApplicationClass.userResponse.user != null) {
            tvEmail.setText(globalApplicationClass.userResponse.user.email);
        }
        else {
            tvEmail.setText(phoneNumber);
        }
    }

    /**
     * The fields are joined in order, so 1, 2, 3 and 4 give "1234"; an empty field just shortens
     * the result.
     */
    private String getPin() {
        return etPin1.getText().toString() + etPin2.getText().toString() +
            etPin3.getText().toString() + etPin4.getText().toString();
    }

    @Override public void onBackPressed() { goBack(); }

    /**
     * Back, from either the button or the system key, reopens phone entry with the same number and
     * closes this screen.
     */
    private void goBack() {
        startActivity(new Intent(this, ActivityEnterPhoneNumber.class).putExtra(EXTRA_PHONE_NUMBER, phone_number)); finish();
    }

    @Override protected void onDestroy() { super.onDestroy(); }
}

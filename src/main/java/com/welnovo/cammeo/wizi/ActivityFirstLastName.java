/*
 * Collects the user's first and last name as one step of a sign-up flow and passes them on to the
 * e-mail step together with the phone number it received. The names are read from the incoming
 * intent, so returning to this screen shows the values entered before. Continue moves forward only
 * if both fields are non-empty. Back, whether the toolbar image or the system button, restarts the
 * phone number screen instead of popping the stack.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.components.Toast;

public class ActivityFirstLastName extends AppCompatActivity {
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    private EditText etFirstName;
    private EditText etLastName;
    private Button btnContinue;
    /**
     * Received from the phone number screen and only forwarded, never shown or edited here.
     */
    private String phone_number;

    private final View.OnClickListener btnContinueClick = v -> {
        // The check is against the exact empty string, so a name made only of spaces passes and is
        // sent on.
        if (etFirstName.getText().toString().equals("")) {
            new Toast(this, R.string.error_first_name_not_entered, true);
            return;
        }

        if (etLastName.getText().toString().equals("")) {
            new Toast(this, R.string.error_last_name_not_entered, true);
            return;
        }

        // All three values go on to the e-mail screen so the flow carries its data forward without
        // shared state.
        Intent intent = new Intent(this, ActivityEmail.class);
        intent
                .putExtra(EXTRA_FIRST_NAME, etFirstName.getText().toString())
                .putExtra(EXTRA_LAST_NAME, etLastName.getText().toString())
                .putExtra(EXTRA_PHONE_NUMBER, phone_number);
        startActivity(intent);
        // Finishing keeps this screen off the back stack; going back is handled by goBack, which
        // recreates the previous screen.
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_last_name);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        btnContinue = findViewById(R.id.btnContinue);
        phone_number = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        // Pre-fills the fields when this screen is reopened with names already entered.
        etFirstName.setText(getIntent().getStringExtra(EXTRA_FIRST_NAME));
        etLastName.setText(getIntent().getStringExtra(EXTRA_LAST_NAME));
        findViewById(R.id.imgBack).setOnClickListener(v -> goBack());
        btnContinue.setOnClickListener(btnContinueClick);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Starts the phone number screen fresh and finishes this one, so back always lands on phone
     * entry rather than on whatever was below in the stack.
     */
    private void goBack() {
        startActivity(new Intent(this, ActivityEnterPhoneNumber.class));
        finish();
    }
}

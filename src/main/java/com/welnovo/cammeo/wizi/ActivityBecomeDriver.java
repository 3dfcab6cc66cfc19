/*
 * Collects a driver application: it pre-fills name, email and phone from the logged-in user, loads
 * the country groups into a spinner, and submits the form with the chosen group's id. The group
 * list is fetched through a BackGroundWorkerDialog. Its first lambda stores the API result in
 * countriesGroupsResponse, and its second builds the spinner adapter from that result or closes
 * the screen on an error. The submit handler reads spinnerAdapter, which is assigned only when
 * that group request succeeds, so submitting depends on the groups having loaded. A successful
 * submit shows an OK dialog whose action closes the activity.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.SimpleItemSpinnerAdapter;
import com.welnovo.cammeo.wizi.api.responses.GetCountriesGroupsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.dialogs.DialogOK;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ActivityBecomeDriver extends AppCompatActivity {

    private GlobalApplicationClass globalApplicationClass;

    /**
     * Intent key for an optional group id to preselect; a missing extra reads as 0.
     */
    public static final String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";
    /**
     * 0 means no group was requested, so the spinner keeps its default selection.
     */
    private int countries_groups_id = 0;

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPhoneNumber;
    private Button btnSubmit;

    private Spinner spinnerGroups;

    private SimpleResponse simpleResponse;
    private GetCountriesGroupsResponse countriesGroupsResponse;

    private SimpleItemSpinnerAdapter spinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_driver);
        globalApplicationClass = (GlobalApplicationClass) getApplication();

        countries_groups_id = getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID, 0);

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmailAddress);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        btnSubmit = findViewById(R.id.btnSubmit);
        spinnerGroups = findViewById(R.id.spinnerCountriesGroups);
        btnSubmit.setOnClickListener(btnSubmitClickListener);

        ImageView ivBack = findViewById(R.id.imgBack);
        ivBack.setOnClickListener((View v) -> finish());

        // The fields start from the stored profile but can be edited; submit sends whatever text
        // they hold when the request runs, not these initial values.
        etFirstName.setText(globalApplicationClass.userResponse.user.first_name);
        etLastName.setText(globalApplicationClass.userResponse.user.last_name);
        etEmail.setText(globalApplicationClass.userResponse.user.email);
        etPhoneNumber.setText(globalApplicationClass.userResponse.user.phone_number);

        new BackGroundWorkerDialog(() ->
                countriesGroupsResponse = globalApplicationClass.api.getGroups(globalApplicationClass.userResponse.user.id),
                () -> {
                    if (!ResponseValidation.isError(ActivityBecomeDriver.this, countriesGroupsResponse.response)) {
                        // The adapter exists only from this point on, and only after a successful
                        // response.
                        spinnerAdapter = new SimpleItemSpinnerAdapter(this, countriesGroupsResponse.groups);
                        spinnerGroups.setAdapter(spinnerAdapter);

                        // Preselect the group passed in the intent, if any
                        if (countries_groups_id != 0) {
                            // Linear scan that selects the first item with a matching id; with id
                            // 7 at position 2 it selects index 2 and stops. If no item matches,
                            // the selection is left unchanged. The bound i <= getCount() - 1 is
                            // the same as i < getCount().
                            for (int i = 0; i <= spinnerAdapter.getCount() - 1 ; i++) {
                                if (spinnerAdapter.getItem(i).id == countries_groups_id) {
                                    spinnerGroups.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Without a group list there is nothing to choose from, so an error
                        // response closes the screen.
                        finish();
                    }

                }, ActivityBecomeDriver.this);
    }

    private final View.OnClickListener btnSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The group id comes from the item at the spinner's current position, and the four
            // text fields are read inside the request lambda.
            new BackGroundWorkerDialog(() ->
                    simpleResponse = globalApplicationClass.api.requestDriverPosition(globalApplicationClass.userResponse.user.id,
                            spinnerAdapter.getItem(spinnerGroups.getSelectedItemPosition()).id,
                            etFirstName.getText().toString(),
                            etLastName.getText().toString(),
                            etPhoneNumber.getText().toString(),
                            etEmail.getText().toString()),
                    () -> {
                        if (!ResponseValidation.isError(ActivityBecomeDriver.this, simpleResponse.response)) {
                            // On success the dialog's callback finishes the activity; on an error
                            // nothing more happens here and the form stays open for another try.
                            new DialogOK().ShowDialog(ActivityBecomeDriver.this, getString(R.string.dialog_driver_request_title), getString(R.string.dialog_driver_request_message), () -> finish(), false);
                        }
                    },
                    ActivityBecomeDriver.this);
        }
    };
}

/*
 * Collects a praise or complaint and submits it through the API. onCreate loads the available
 * types for the passed countries group, keeps only service-related ones when a service id is
 * given, and shows them in a spinner. The submit button sends the chosen type and the message, and
 * a text watcher shows the message length.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.PraiseAndComplaintsAdapter;
import com.welnovo.cammeo.wizi.api.objects.PraiseAndComplaintType;
import com.welnovo.cammeo.wizi.api.responses.GetPraiseAndComplaintsTypesResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Praise And Complaints Activity
 *
 * Submits user's praises and complaints
 */
public class ActivityPraiseAndComplaints extends AppCompatActivity {


    // if a service is passed in, the form is initialized with only those types related to services (service_related)
    public static final String EXTRA_SERVICES_ID = "services_id";
    /**
     * Passed unchanged to both the type lookup and the submission; 0 when absent.
     */
    public static final String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";


    // global application class
    private GlobalApplicationClass globalApplicationClass;


    // context parameters passed-in
    private int services_id;
    private int countries_groups_id;


    // calls of web services
    private GetPraiseAndComplaintsTypesResponse typesResponse;
    private SimpleResponse submitResponse;


    // user interface components
    private Spinner spinnerType;
    private EditText etMessage;
    private Button btnSubmit;


    // adapter used to show praise and complaints types
    private PraiseAndComplaintsAdapter praiseAndComplaintsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_and_complaints);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        // map user interface components
        spinnerType = findViewById(R.id.spinnerType);
        etMessage = findViewById(R.id.etMessage);
        btnSubmit = findViewById(R.id.btnSubmit);


        // process activity parameters
        countries_groups_id = getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID, 0);
        // Zero means no service context: all types are shown and 0 is sent with the submission.
        services_id = getIntent().getIntExtra(EXTRA_SERVICES_ID, 0);


        findViewById(R.id.imgBack).setOnClickListener(view -> finish());


        // try to get praise and complaints type related to that country
        new BackGroundWorkerDialog(() -> typesResponse = globalApplicationClass.api.getPraiseAndComplaintTypes(
                countries_groups_id), () -> {
            // An error response closes the form, since there is no type list to pick from.
            if (ResponseValidation.isError(this, typesResponse.response)) {
                finish();
            } else {
                // if in service contest, show only service-related types
                if (services_id != 0) {
                    // Example: of type A (service_related) and type B (not), only A remains when
                    // services_id is non-zero.
                    List<PraiseAndComplaintType> list = new ArrayList<PraiseAndComplaintType>();

                    for (int i = 0; i <= typesResponse.types.size() - 1; i++) {
                        if (typesResponse.types.get(i).service_related) {
                            list.add(typesResponse.types.get(i));
                        }
                    }

                    // The filtered list replaces the response's own list, so the adapter and the
                    // empty check below see only the kept types.
                    typesResponse.types = list;
                }

                praiseAndComplaintsAdapter = new PraiseAndComplaintsAdapter(this, typesResponse.types);
                spinnerType.setAdapter(praiseAndComplaintsAdapter);
                // With no type to choose there is nothing to submit.
                btnSubmit.setEnabled(!typesResponse.types.isEmpty());
            }

        }, this);


        // Save the message written
        btnSubmit.setOnClickListener(view -> {

            // Blank or whitespace-only messages are refused; a non-blank message is sent
            // untrimmed.
            if (etMessage.getText().toString().trim().equals("")) {
                new Toast(this, R.string.error_praise_and_complaints_message_not_entered, true);

            } else {
                // The type id comes from the adapter item at the spinner's current position, so it
                // follows the filtered list.
                new BackGroundWorkerDialog(() -> submitResponse = globalApplicationClass.api.logPraiseAndComplaint(
                        globalApplicationClass.userResponse.user.id, countries_groups_id, services_id,
                        praiseAndComplaintsAdapter.getItem(spinnerType.getSelectedItemPosition()).id, etMessage.getText().toString()), () -> {
                    // On success a toast confirms and the form closes; on error the form stays
                    // open.
                    if (!ResponseValidation.isError(this, submitResponse.response)) {
                        new Toast(this, R.string.toast_praise_and_complaint_submit_ok, true);
                        finish();
                    }
                }, this);
            }
        });


        // watcher on message text length
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.tvTextLength)).setText(
                        String.valueOf(s.toString().length()) + " / 250");
            }
        });
    }
}

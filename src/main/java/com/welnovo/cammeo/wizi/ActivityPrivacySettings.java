/*
 * Shows and saves the user's privacy consents as four switches. onCreate loads the current
 * settings through the API and sets the switches. Saving sends all four switch states and, on
 * success, closes the screen, first opening the map when the login flow opened it. The back button
 * runs the same save, so leaving the screen always goes through a save attempt.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.welnovo.cammeo.wizi.api.responses.GDPRResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

/**
 * GDPR Activity
 *
 * Shows GDPR options
 *
 */
public class ActivityPrivacySettings extends AppCompatActivity {

    // used to pass in the source activity
    public static final String EXTRA_SOURCE_ACTIVITY = "source_activity";

    // possible activity opener
    public static final String SOURCE_LOGIN_ACTIVITY = "activity_login";
    public static final String SOURCE_PROFILE_SETTINGS = "activity_profile";


    // global application class
    private GlobalApplicationClass globalApplicationClass;


    // web calls
    private GDPRResponse gdprResponse;
    private SimpleResponse simpleResponse;


    // user interface components
    private SwitchCompat swNewsletter;
    private SwitchCompat swRideInfo;
    private SwitchCompat swPush;
    private SwitchCompat swDriverContact;

    private Button btnSave;


    // activity passed-in parameters
    private String source_activity="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);


        globalApplicationClass = (GlobalApplicationClass) getApplication();


        // map user interface components
        swNewsletter = findViewById(R.id.swNewsletter);
        swRideInfo = findViewById(R.id.swRideInfo);
        swPush = findViewById(R.id.swPush);
        swDriverContact = findViewById(R.id.swDriverContact);
        btnSave = findViewById(R.id.btnSave);

        // Save button
        btnSave.setOnClickListener(btnSaveClick);


        // get passed-in parameters
        source_activity = getIntent().getStringExtra(EXTRA_SOURCE_ACTIVITY);


         // get user GDPR settings
         new BackgroundWorkerWithProgressBar(
                () -> {
                    // Runs in the background; the switches are only set when the response is not
                    // an error, and otherwise they keep their layout defaults.
                    gdprResponse = globalApplicationClass.api.GetGDPR(globalApplicationClass.userResponse.user.id);
                },
                () -> {
                    if (!ResponseValidation.isError(this, gdprResponse.response)) {
                        swNewsletter.setChecked(gdprResponse.can_send_newsletter);
                        swRideInfo.setChecked(gdprResponse.can_send_service_end);
                        swPush.setChecked(gdprResponse.can_send_push);
                        swDriverContact.setChecked(gdprResponse.can_be_contacted_by_driver);
                    }
                }, btnSave.getId(), R.id.progressBar, this);
    }


    /**
     * Shared by the save button and onBackPressed.
     */
    private final View.OnClickListener btnSaveClick=view->{
        new BackgroundWorkerWithProgressBar(
                () -> {
                    // Sends the current switch positions, including whatever the user changed
                    // since loading.
                    simpleResponse = globalApplicationClass.api.applyGDPR(globalApplicationClass.userResponse.user.id,
                            swNewsletter.isChecked(),
                            swRideInfo.isChecked(),
                            swPush.isChecked(),
                            swDriverContact.isChecked());
                },
                () -> {
                    if (!ResponseValidation.isError(this, simpleResponse.response)) {
                        swNewsletter.setChecked(gdprResponse.can_send_newsletter);
                        swRideInfo.setChecked(gdprResponse.can_send_service_end);
                        swPush.setChecked(gdprResponse.can_send_push);
                        swDriverContact.setChecked(gdprResponse.can_be_contacted_by_driver);

                        // if the calling activity was the Login one, now open the Map activity
                        if (SOURCE_LOGIN_ACTIVITY.equals(source_activity)) {
                            // When opened from login, the flow continues to the map; from any
                            // other source the screen just closes.
                            startActivity(new Intent(this, ActivityMap.class));
                        }

                        // close this activity
                        finish();
                    }
                }, 0, R.id.progressBar, this);
    };


    @Override
    public void onBackPressed() {
        // Back navigation triggers the save instead of the default behaviour, so the screen only
        // closes once the save succeeds.
        btnSaveClick.onClick(btnSave);
    }
}

/*
 * Sends a corporate-account request for the logged-in user when the button is pressed. The click
 * runs a BackGroundWorkerDialog: its first lambda stores the API result in requestResponse, and
 * its second checks that result. On success an OK dialog appears and its action finishes the
 * activity; on an error the screen stays open.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.dialogs.DialogOK;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ActivityCorporateServiceInfo extends AppCompatActivity {

    /**
     * Written by the request lambda and read by the completion lambda of the same click; each
     * later click overwrites it.
     */
    private SimpleResponse requestResponse;

    private GlobalApplicationClass globalApplicationClass;

    private Button btnCorporateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporate_service_info);
        globalApplicationClass = (GlobalApplicationClass) getApplication();

        btnCorporateRequest = findViewById(R.id.btnSendCorporateAccount);
        btnCorporateRequest.setOnClickListener(btnRequestListener);

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener((View v) -> finish());
    }

    private final View.OnClickListener btnRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the user id is sent; no input from this screen's views is part of the request.
            new BackGroundWorkerDialog(() ->
            requestResponse = globalApplicationClass.api.requestCorporateAccount(globalApplicationClass.userResponse.user.id),
                    () -> {
                if (!ResponseValidation.isError(ActivityCorporateServiceInfo.this, requestResponse.response)) {
                    new DialogOK().ShowDialog(ActivityCorporateServiceInfo.this, getString(R.string.dialog_corporate_request_title), getString(R.string.dialog_corporate_request_message), () -> finish(), false);
                }
            },
                    ActivityCorporateServiceInfo.this);
        }
    };
}

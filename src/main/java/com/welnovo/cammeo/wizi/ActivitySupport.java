/*
 * Support screen. It shows the app version and loads the local support contacts for the current
 * user through a dialog-backed background worker. When that succeeds, it fills the phone and email
 * rows and wires taps to the FAQ and legal pages in ActivityWebView, to the praise-and-complaints
 * screen, to the dialer and to email. On an error response the screen closes. Until the load
 * succeeds, none of the rows react to taps.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.GetCityContactsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

/*
Action support. Da qui l'utente può:
 1) Visualizzare le istruzioni per l'utilizzo dell'app
 2) Visualizzare le condizioni generali di contratto ("Legal information")
 3) Inviare reclami
*/

public class ActivitySupport extends AppCompatActivity {

    private GlobalApplicationClass globalApplicationClass;

    private TextView tvPhoneNumber, tvEmail, tvFAQ, tvLegalInformation, tvPraiseAndComplaints;

    /**
     * Set by the background half of the worker and read by the completion half and by the click
     * listeners, which run only after a successful load.
     */
    private GetCityContactsResponse contactsResponse;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        tvPhoneNumber       = findViewById(R.id.tvPhoneNumber);
        tvEmail             = findViewById(R.id.tvEmail);
        tvFAQ               = findViewById(R.id.tvFAQ);
        tvLegalInformation  = findViewById(R.id.tvLegalInformation);
        tvPraiseAndComplaints   = findViewById(R.id.tvPraiseAndComplaints);


        findViewById(R.id.imgBack).setOnClickListener((view)->{
            finish();
        });

        ((TextView)findViewById(R.id.tvBuildInfo)).
                setText(GlobalApplicationClass.GetAppVersionName(this) );
        // Recupero i dettagli del supporto locale
        new BackGroundWorkerDialog(() -> {
            // Relies on userResponse already being filled in the application object, which
            // ActivitySplash does after a successful login.
            contactsResponse = globalApplicationClass.api.getCityContacts(globalApplicationClass.userResponse.user.id);
        }, () -> {
            // ResponseValidation.isError receives this activity as well as the response code. On
            // an error the screen closes rather than showing empty contacts.
            if (!ResponseValidation.isError(this,contactsResponse.response)) {
                tvPhoneNumber.setText(contactsResponse.phone_number);
                tvEmail.setText(contactsResponse.email);

                // FAQ and legal information both open ActivityWebView in ACTION_WEB mode, loading
                // the URL supplied by the contacts response.
                tvFAQ.setOnClickListener(view -> startActivity(new Intent(this, ActivityWebView.class).
                        putExtra(ActivityWebView.EXTRA_ACTION,ActivityWebView.ACTION_WEB).
                        putExtra(ActivityWebView.EXTRA_TITLE1,getString(R.string.faq)).
                        putExtra(ActivityWebView.EXTRA_URL,contactsResponse.faqURL)));

                tvLegalInformation.setOnClickListener(view -> startActivity(new Intent(this, ActivityWebView.class).
                        putExtra(ActivityWebView.EXTRA_ACTION,ActivityWebView.ACTION_WEB).
                        putExtra(ActivityWebView.EXTRA_TITLE1,getString(R.string.legal_information)).
                        putExtra(ActivityWebView.EXTRA_URL,contactsResponse.legalInformationURL)));

                // Only the countries group id is passed here, with no service id, so the complaint
                // isn't tied to a particular service.
                tvPraiseAndComplaints.setOnClickListener(view -> startActivity(new Intent(this, ActivityPraiseAndComplaints.class).
                        putExtra(ActivityPraiseAndComplaints.EXTRA_COUNTRIES_GROUPS_ID,contactsResponse.countries_groups_id)));


                tvPhoneNumber.setOnClickListener((view)->{
                    GlobalApplicationClass.DialNumber(this,contactsResponse.phone_number);
                });

                tvEmail.setOnClickListener((view)->{
                    GlobalApplicationClass.SendEmail(this,contactsResponse.email);
                });

            } else {
                finish();
            }
        },this);


    }
}

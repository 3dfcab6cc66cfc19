/*
 * Lists the signed-in user's services, fetched in the background for the user id on the shared
 * user record. The list and the empty label both start hidden, so neither shows before the
 * response arrives; afterwards exactly one of them is visible. Each row's details button opens the
 * service details screen with that service passed as an extra.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.MyServicesAdapter;
import com.welnovo.cammeo.wizi.api.responses.GetMyServicesResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityMyServices extends AppCompatActivity {

    private GetMyServicesResponse getMyServicesResponse;
    private GlobalApplicationClass globalApplicationClass;
    private ListView lvServices;
    private TextView tvNoFinishedServices;
    private MyServicesAdapter myServicesAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_my_services);

        globalApplicationClass = (GlobalApplicationClass) getApplication();
        lvServices = findViewById(R.id.lvServices);
        findViewById(R.id.imgBack).setOnClickListener((View v) -> finish());
        tvNoFinishedServices = findViewById(R.id.tvNoFinishedServices);
        lvServices.setVisibility(View.GONE);
        tvNoFinishedServices.setVisibility(View.GONE);

        // The list's id is handed to the worker along with the progress bar id. On an error
        // response both views stay hidden.
        new BackgroundWorkerWithProgressBar(() -> getMyServicesResponse = globalApplicationClass.api.getMyServices(
            globalApplicationClass.userResponse.user.id),
            () -> {
            if (!ResponseValidation.isError(this, getMyServicesResponse.response)) {

                // An empty result shows the label instead of the list: zero services gives the
                // list GONE and the label VISIBLE.
                lvServices.setVisibility(getMyServicesResponse.services.size() == 0 ? View.GONE : View.VISIBLE);
                tvNoFinishedServices.setVisibility(getMyServicesResponse.services.size() == 0 ? View.VISIBLE : View.GONE);

                myServicesAdapter = new MyServicesAdapter(this, R.layout.item_service, getMyServicesResponse.services);
                lvServices.setAdapter(myServicesAdapter);
                // The service object from the pressed row is put straight into the intent extra.
                myServicesAdapter.setOnDetailsButtonPressed((service, viewId, position) -> {
                    startActivity(new Intent(this, ActivityServiceDetails.class).putExtra(ActivityServiceDetails.EXTRA_SERVICE, service));
                });

            }}, lvServices.getId(), R.id.progressBar, this);

    }

}

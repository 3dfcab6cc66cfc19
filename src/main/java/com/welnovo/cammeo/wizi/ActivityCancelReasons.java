/*
 * Lists cancellation reasons for a country group; when the user taps one, it sends that reason's
 * name for the given service and then closes. Both ids come from intent extras and fall back to 0
 * when absent. Each network step runs through BackgroundWorkerWithProgressBar: a first lambda
 * stores the API result in a field and a second lambda reads it. A failed load closes the screen,
 * while a failed save keeps it open so the user can pick another reason.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.SimpleItemListAdapter;
import com.welnovo.cammeo.wizi.api.responses.GetCancelReasonsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityCancelReasons extends AppCompatActivity {

    public static String EXTRA_SERVICES_ID = "services_id";
    public static String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";
    private int countries_groups_id = 0;
    private int services_id = 0;

    private GlobalApplicationClass globalApplicationClass;

    private ListView lvReasons;

    private SimpleItemListAdapter simpleItemListAdapter;

    private SimpleResponse simpleResponse;
    private GetCancelReasonsResponse getCancelReasonsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_reasons);

        countries_groups_id = getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID, 0);
        services_id = getIntent().getIntExtra(EXTRA_SERVICES_ID, 0);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        lvReasons = findViewById(R.id.lvCancelReasons);
        findViewById(R.id.imgBack).setOnClickListener((View v) -> finish());

        new BackgroundWorkerWithProgressBar(() ->
                getCancelReasonsResponse = globalApplicationClass.api.getCancelReasons(countries_groups_id),
                () -> {
                    if (!ResponseValidation.isError(ActivityCancelReasons.this, getCancelReasonsResponse.response)) {
                        // The adapter and the item-click listener are attached only after a
                        // successful load, so a tap can never reach onItemClickListener before
                        // simpleItemListAdapter exists.
                        simpleItemListAdapter = new SimpleItemListAdapter(ActivityCancelReasons.this, R.layout.item_simple_lv_item, getCancelReasonsResponse.reasons);
                        lvReasons.setAdapter(simpleItemListAdapter);

                        lvReasons.setOnItemClickListener(onItemClickListener);
                    } else {
                        finish();
                    }

                }, 0, R.id.progressBar, ActivityCancelReasons.this);
    }


    private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
        // Negative positions are ignored, so only real rows send a reason.
        if (position >= 0) {
            // Disabling the list blocks further taps while a request is running, so only one
            // reason is sent at a time. The completion lambda enables it again before checking the
            // result, so after a failure the user can choose again.
            lvReasons.setEnabled(false);
            new BackgroundWorkerWithProgressBar(() ->
                    simpleResponse = globalApplicationClass.api.setCancelReason(services_id, simpleItemListAdapter.getItem(position).name),
                    () -> {
                        lvReasons.setEnabled(true);
                        // Only a successful save closes the screen.
                        if (!ResponseValidation.isError(ActivityCancelReasons.this, simpleResponse.response)) {
                            finish();
                        }
                    }, 0, R.id.progressBar, ActivityCancelReasons.this);
        }
    };
}

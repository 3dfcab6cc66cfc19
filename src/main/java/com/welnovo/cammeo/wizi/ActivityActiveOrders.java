/*
 * Shows the signed-in user's active orders in a list and lets the user cancel any of them after
 * confirming. onCreate binds an adapter that starts empty, wires the back button and the adapter's
 * details-button callback, then calls loadServices. Both the load and the cancel pass
 * loadingDialog one lambda that stores an API result in a field and a second lambda that reads
 * that field, so the response fields carry the data between them. A successful cancel calls
 * loadServices again, so the list is rebuilt from the server.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.ActiveOrdersAdapter;
import com.welnovo.cammeo.wizi.api.objects.ActiveOrder;
import com.welnovo.cammeo.wizi.api.responses.ActiveOrdersResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.dialogs.DialogLoading;

import java.util.ArrayList;

public class ActivityActiveOrders extends AppCompatActivity {

    /**
     * Starts with an empty list so the ListView can be bound in onCreate before any data arrives;
     * loadServices later fills it through refill.
     */
    private ActiveOrdersAdapter adapter = new ActiveOrdersAdapter(this, R.layout.item_active_order, new ArrayList<>());
    private ActiveOrdersResponse response;
    /**
     * Overwritten by each cancel request; the completion lambda reads its response code.
     */
    private SimpleResponse cancelResponse = new SimpleResponse();

    private DialogLoading loadingDialog;

    private ListView lvOrders;
    private TextView tvNoOrders;

    private GlobalApplicationClass globalApplicationClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_orders);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        lvOrders = findViewById(R.id.lvOrders);
        tvNoOrders = findViewById(R.id.tvNoActiveOrders);

        lvOrders.setAdapter(adapter);

        loadingDialog = new DialogLoading();

        ImageView ivBack = findViewById(R.id.imgBack);
        ivBack.setOnClickListener((View v) -> finish());

        // Ask for confirmation, cancel the order, then reload the list on success
        adapter.setOnDetailsButtonPressed((ActiveOrder order, int viewId, int position) -> new DialogConfirm(ActivityActiveOrders.this, R.string.dialog_cancel_service_title, R.string.dialog_cancel_service_message, () -> loadingDialog.showDialog(ActivityActiveOrders.this, null, null, () -> cancelResponse = globalApplicationClass.api.cancelOrder(globalApplicationClass.userResponse.user.id, order.servicesId, order.countriesGroupsId), () -> {
            // Only a non-error cancel reloads the list; on an error the list is left as it was.
            if (!ResponseValidation.isError(ActivityActiveOrders.this, cancelResponse.response)) {
                loadServices();
            }
        }), null));

        loadServices();
    }

    private void loadServices () {
        loadingDialog.showDialog(ActivityActiveOrders.this, getString(R.string.dialog_loading_title), getString(R.string.dialog_loading_message), () -> response = globalApplicationClass.api.getActiveOrders(globalApplicationClass.userResponse.user.id), new Runnable() {
            @Override
            public void run() {
                // Any code other than OK shows a connection error and closes the screen, so there
                // is no retry here; this differs from the cancel path, which uses
                // ResponseValidation.isError.
                if (response.response.equals(ResponseValidation.OK)) {
                    adapter.refill(response.data);
                    // An empty result hides the list and shows the no-orders text: 0 orders makes
                    // tvNoOrders VISIBLE and lvOrders GONE, and 3 orders does the reverse.
                    tvNoOrders.setVisibility(response.data.size() == 0 ? View.VISIBLE : View.GONE);
                    lvOrders.setVisibility(response.data.size() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    new Toast(ActivityActiveOrders.this, R.string.error_connection_error, true);
                    finish();
                }
            }
        });
    }
}

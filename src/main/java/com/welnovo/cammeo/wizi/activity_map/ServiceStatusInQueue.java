/*
 * Shows the map screen's panel for a service that is waiting in the queue, and lets the user
 * cancel it. show writes the message, reveals the panel and schedules a delayed map padding
 * update. The cancel button either confirms and cancels through the backend, or, when the map has
 * no service status, just hides the panel and shows the current location view again.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.ActivityCancelReasons;
import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ServiceStatusInQueue {

    public ActivityMap map;
    public LinearLayout rootLayout;

    public LinearLayout btnCancelService;
    private TextView tvQueueMessage;

    private SimpleResponse simpleResponse;

    public ServiceStatusInQueue(ActivityMap map) {
        this.map = map;

        btnCancelService = map.findViewById(R.id.serviceQueueCancelService);
        rootLayout = map.findViewById(R.id.mapServiceStatusQueueLayout);
        tvQueueMessage = map.findViewById(R.id.tvServiceStatusQueueMessage);

        btnCancelService.setOnClickListener(btnCancelServiceClickListener);

        // The panel starts hidden until show is called.
        close();
    }

    public View.OnClickListener btnCancelServiceClickListener = view -> {

        // With no service status there is nothing to cancel on the backend, so the panel is only
        // hidden locally.
        if (map.serviceStatus != null) {
            new DialogConfirm(map, R.string.dialog_cancel_service_title, R.string.dialog_cancel_service_message, () -> cancelService(map.serviceStatus.countries_groups_id, map.serviceStatus.services_id), null);
        } else {
            close();
            map.currentLocationView.setVisible(true);
        }

    };

    public int getHeight() {

        // Adds a fixed 12 to the laid-out height; for example, a 200 px panel reports 212.
        return rootLayout.getHeight() + 12;
    }

    public void close() {
        rootLayout.setVisibility(View.GONE);
    }

    public void show(String message) {

        // An empty message falls back to the default searching text. The message itself must not
        // be null.
        if (message.equals(""))
            tvQueueMessage.setText(map.getString(R.string.searching_for_driver_description));
        else
            tvQueueMessage.setText(message);

        rootLayout.setVisibility(View.VISIBLE);

        // The delay lets the newly visible panel lay out, so the padding is based on its real
        // height.
        new Handler().postDelayed(() -> map.mapWrapper.setPaddingForServiceInQueue(), MapWrapper.MAP_PADDING_DELAY_MS);
    }

    public void cancelService(int countries_groups_id, int services_id) {

        // The steps match the accepted-service cancel, except that the holder is cleared before
        // the current location view is shown. If validation reports an error, nothing changes.
        new BackGroundWorkerDialog(
                () -> simpleResponse = map.globalApplicationClass.api.cancelService(map.globalApplicationClass.userResponse.user.id, countries_groups_id, services_id),
                () -> {
                    if (!ResponseValidation.isError(map, simpleResponse.response)) {

                        close();

                        if (map.serviceHolder == null)
                            map.serviceHolder = new ServiceHolder(map);

                        map.serviceHolder.clear(true, false);
                        map.currentLocationView.setVisible(true);
                        map.serviceStatus = null;
                        map.mapWrapper.clearRoute();

                        map.startActivity(new Intent(map, ActivityCancelReasons.class)
                                .putExtra(ActivityCancelReasons.EXTRA_COUNTRIES_GROUPS_ID, countries_groups_id)
                                .putExtra(ActivityCancelReasons.EXTRA_SERVICES_ID, services_id));
                    }
                }, map);
    }

}

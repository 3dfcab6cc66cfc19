/*
 * Loads the user's loyalty program, shows the point balance and a list of benefits, and lets the
 * user unlock a benefit. onCreate fetches the program through a BackGroundWorkerDialog and, on
 * success, wires the adapter's unlock callback to unlockListener. The listener checks the balance
 * locally, optionally asks for extra input or a confirmation, and then calls applyLoyalty.
 * applyLoyalty sends the request and, after the user dismisses the result dialog, replaces the
 * shown balance with the server's remaining points. The fetched getLoyaltyResponse is shared state
 * that the unlock path depends on, so unlocking is only reachable after a successful load.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.LoyaltyAdapter;
import com.welnovo.cammeo.wizi.api.objects.LoyaltyItem;
import com.welnovo.cammeo.wizi.api.responses.GetLoyaltyResponse;
import com.welnovo.cammeo.wizi.api.responses.LoyaltyPointsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.dialogs.DialogInput;
import com.welnovo.cammeo.wizi.dialogs.DialogOK;
import com.welnovo.cammeo.wizi.interfaces.LoyaltyUnlockPressed;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ActivityLoyalty extends AppCompatActivity {
    private GlobalApplicationClass globalApplicationClass;
    private TextView tvLoyaltyPoints;
    private ListView lvLoyaltyProgram;
    /**
     * Holds the loaded program; its loyalty_points is overwritten after each unlock so later
     * balance checks use the new value.
     */
    private GetLoyaltyResponse getLoyaltyResponse;
    private LoyaltyPointsResponse applyLoyaltyResponse;
    private LoyaltyAdapter loyaltyAdapter;

    /**
     * Rejects an unlock locally when the benefit costs more than the current balance, e.g. 500
     * points against a balance of 300 shows an error and sends no request; an equal amount is
     * allowed.
     */
    private final LoyaltyUnlockPressed unlockListener = (item, viewId, position) -> {
        if (item.points > getLoyaltyResponse.loyalty_points) {
            new Toast(this, R.string.error_not_enough_loyalty_points, true);
            return;
        }

        // Benefits that define an input prompt need a value from the user before applying; the
        // others only need a yes/no confirmation.
        if (item.input != null) {
            final DialogInput inputDialog = new DialogInput(this, item.input.title, item.input.message, item.input.input_type, item.input.input_hint);
            inputDialog.showDialog();
            inputDialog.setOnDoneListener(() -> {
                // Invalid input keeps the dialog open and shows the dialog's own error message, so
                // the user can correct it.
                if (inputDialog.inputIsValid()) {
                    // closeDialog is handed over as onClose, so the input dialog stays open until
                    // the unlock succeeds and the result dialog is dismissed.
                    applyLoyalty(item, inputDialog.getInput(), inputDialog::closeDialog);
                } else {
                    new Toast(this, inputDialog.getErrorMessage(), true);
                }
            });
        } else {
            // The [benefit] placeholder in the message is replaced by the benefit title wrapped in
            // bold tags.
            new DialogConfirm(this,
                    getString(R.string.dialog_loyalty_unlock_title),
                    getString(R.string.dialog_loyalty_unlock_message).replace("[benefit]", "<b>" + item.title + "</b>"),
                    () -> applyLoyalty(item, "", null),
                    null
            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        tvLoyaltyPoints = findViewById(R.id.lvLoyaltyPoints);
        lvLoyaltyProgram = findViewById(R.id.lvLoyaltyProgram);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        new BackGroundWorkerDialog(
                () -> getLoyaltyResponse = globalApplicationClass.api.getLoyaltyProgram(globalApplicationClass.userResponse.user.id),
                () -> {
                    // A failed load closes the screen, so the list and unlock listener are only
                    // set up with valid data.
                    if (!ResponseValidation.isError(this, getLoyaltyResponse.response)) {
                        loyaltyAdapter = new LoyaltyAdapter(this, R.layout.item_loyalty, getLoyaltyResponse.data);
                        lvLoyaltyProgram.setAdapter(loyaltyAdapter);
                        tvLoyaltyPoints.setText(String.valueOf(getLoyaltyResponse.loyalty_points));
                        loyaltyAdapter.setOnUnlockClicked(unlockListener);
                    } else {
                        finish();
                    }
                },
                this
        );
    }

    /**
     * Uses countries_groups_id from the loaded program, so it must only run after the load in
     * onCreate has succeeded.
     */
    private void applyLoyalty(LoyaltyItem loyaltyItem, String input, Runnable onClose) {
        new BackGroundWorkerDialog(
                () -> applyLoyaltyResponse = globalApplicationClass.api.applyLoyaltyProgram(globalApplicationClass.userResponse.user.id, getLoyaltyResponse.countries_groups_id, loyaltyItem.id, input),
                () -> {
                    if (!ResponseValidation.isError(this, applyLoyaltyResponse.response)) {
                        new DialogOK().ShowDialog(this, getString(R.string.dialog_loyalty_applied), applyLoyaltyResponse.message, () -> {
                            // The balance comes from the server's points_left rather than being
                            // computed locally by subtracting the benefit cost.
                            getLoyaltyResponse.loyalty_points = applyLoyaltyResponse.points_left;
                            tvLoyaltyPoints.setText(String.valueOf(getLoyaltyResponse.loyalty_points));
                            // onClose is null for confirmed benefits and the input dialog's close
                            // action for prompted ones.
                            if (onClose != null) {
                                onClose.run();
                            }
                        }, false);
                    }
                },
                this
        );
    }
}

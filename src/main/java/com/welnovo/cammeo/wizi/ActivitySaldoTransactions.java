/*
 * Lists the signed-in user's account transactions and opens the service details behind a tapped
 * one. onCreate runs one background fetch whose completion callback builds the adapter and toggles
 * the empty-state label. Each tap starts a second fetch through BackGroundWorkerDialog, using the
 * transaction's country group and service ids. Its result is passed to ActivityServiceDetails as
 * EXTRA_SERVICE.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.AccountTransactionsAdapter;
import com.welnovo.cammeo.wizi.api.responses.GetAccountTransactionsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetServiceDetailsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivitySaldoTransactions extends AppCompatActivity {

    private GetAccountTransactionsResponse accountTransactionsResponse;
    /**
     * Holds only the latest details reply, overwritten on every tap.
     */
    private GetServiceDetailsResponse serviceDetailsResponse;

    private ListView lvTransactions;
    private TextView tvNoTransactions;
    private AccountTransactionsAdapter transactionsAdapter;
    private GlobalApplicationClass globalApplicationClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_transactions);

        globalApplicationClass = (GlobalApplicationClass)getApplication();
        lvTransactions = findViewById(R.id.lvTransactions);
        tvNoTransactions = findViewById(R.id.tvNoTransactions);

        findViewById(R.id.imgBack).setOnClickListener(v -> finish());

        new BackgroundWorkerWithProgressBar(() -> accountTransactionsResponse =
            globalApplicationClass.api.getAccountTransactions(
                globalApplicationClass.userResponse.user.id),
            () -> {
                // On an error response no adapter is set, so taps on transactions are not handled.
                if (ResponseValidation.isError(this, accountTransactionsResponse.response))
                    return;

                transactionsAdapter = new AccountTransactionsAdapter(this, R.layout.item_account_transaction, accountTransactionsResponse.transactions);
                lvTransactions.setAdapter(transactionsAdapter);
                // Exactly one of the list and the no-transactions label is visible; with zero rows
                // only the label shows.
                lvTransactions.setVisibility(transactionsAdapter.getCount() != 0 ? View.VISIBLE : View.GONE);
                tvNoTransactions.setVisibility(transactionsAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);

                // The handler captures the tapped transaction, so each tap fetches the details of
                // that transaction's service.
                transactionsAdapter.setOnTransactionPressed((transaction, viewId, position) -> new BackGroundWorkerDialog(() -> serviceDetailsResponse =
                        globalApplicationClass.api.getServiceDetails(
                            globalApplicationClass.userResponse.user.id,
                            transaction.countries_groups_id,
                            transaction.services_id), () -> {
                        // On an error reply the details screen is not opened.
                        if (ResponseValidation.isError(this, serviceDetailsResponse.response))
                            return;

                        startActivity(new Intent(this, ActivityServiceDetails.class)
                            .putExtra(ActivityServiceDetails.EXTRA_SERVICE, serviceDetailsResponse.service));
                    }, this));
            }, 0, R.id.progressBar, this);
    }
}

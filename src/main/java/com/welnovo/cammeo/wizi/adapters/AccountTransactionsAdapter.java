/*
 * Binds a list of account transactions to list rows. Each row shows the time entered and the
 * amount with its currency. Each row is inflated once from the layout resource given to the
 * constructor, and its child views are cached in a Holder stored as the row's tag. refill swaps
 * the whole list and redraws. A details button appears only for rows whose action is "service";
 * pressing it hands the transaction, the button id and the row position to the listener set
 * through setOnTransactionPressed.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.AccountTransaction;
import com.welnovo.cammeo.wizi.interfaces.AccountTransactionPressed;

import java.util.List;

public class AccountTransactionsAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row does not search its layout again on each bind.
     */
    static class Holder {
        TextView tvTimeEntered;
        TextView tvPrice;
        Button btnDetails;
    }

    private List<AccountTransaction> data;
    private final int layoutResourceId;
    private final Context context;
    private AccountTransactionPressed transactionPressed;

    public AccountTransactionsAdapter(Context ctx, int layoutResourceId, List<AccountTransaction> transactions) {
        this.layoutResourceId = layoutResourceId;
        this.context = ctx;
        this.data = transactions;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnTransactionPressed(AccountTransactionPressed transactionPressed) {
        if (this.transactionPressed == null) this.transactionPressed = transactionPressed;
    }

    /**
     * Stores the passed list reference itself, so the adapter reads whatever that list holds at
     * the next redraw.
     */
    public void refill(List<AccountTransaction> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public AccountTransaction getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the adapter can exist before any data is supplied.
        int result;
        try {
            result = data.size();
        } catch (NullPointerException npe) {
            result = 0;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).services_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            // The context must be an Activity, because it is cast to one to reach its layout
            // inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();
            holder.tvTimeEntered = convertView.findViewById(R.id.tvTimeEntered);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.btnDetails = convertView.findViewById(R.id.btnDetails);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvTimeEntered.setText(data.get(position).time_entered);
        holder.tvPrice.setText(data.get(position).getAmountWithCurrency());

        // The listener is reattached on every bind, because a recycled row must report its current
        // position. Non-service rows use INVISIBLE, which hides the button but keeps its space in
        // the row.
        if(data.get(position).action.equals("service")) {
            holder.btnDetails.setVisibility(View.VISIBLE);
            holder.btnDetails.setOnClickListener(view -> transactionPressed.onButtonPressed(data.get(position), holder.btnDetails.getId(), position));
        } else {
            holder.btnDetails.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}

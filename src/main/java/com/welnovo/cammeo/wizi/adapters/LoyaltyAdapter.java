/*
 * Binds loyalty rewards to list rows. Each row shows a title, a description and a point amount,
 * plus an unlock button. Rows come from the given layout and are cached in a Holder kept as the
 * row tag, so recycled rows are only rebound. refill swaps the list and redraws. Pressing unlock
 * passes the item, the button id and the position, in that order, to the listener registered
 * through setOnUnlockClicked.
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
import com.welnovo.cammeo.wizi.api.objects.LoyaltyItem;
import com.welnovo.cammeo.wizi.interfaces.LoyaltyUnlockPressed;

import java.util.List;

public class LoyaltyAdapter extends BaseAdapter {

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    static class Holder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvAmount;
        Button btnUnlock;
    }

    private List<LoyaltyItem> data;
    private final int layoutResourceId;
    private final Context context;
    private LoyaltyUnlockPressed loyaltyUnlockPressed;

    public LoyaltyAdapter(Context ctx, int layoutResourceId, List<LoyaltyItem> loyaltyItems) {
        this.layoutResourceId = layoutResourceId;
        this.context = ctx;
        this.data = loyaltyItems;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnUnlockClicked(LoyaltyUnlockPressed loyaltyUnlockPressed) {
        if (this.loyaltyUnlockPressed == null) this.loyaltyUnlockPressed = loyaltyUnlockPressed;
    }

    /**
     * Keeps the passed list reference and redraws all rows from it.
     */
    public void refill(List<LoyaltyItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public LoyaltyItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0.
        int result;
        try {
            result = data.size();
        } catch (NullPointerException npe) {
            result = 0;
        }
        return result;    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            // The context must be an Activity, because it is cast to one to get its inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();
            holder.tvTitle = convertView.findViewById(R.id.tvLoyaltyTitle);
            holder.tvDescription = convertView.findViewById(R.id.tvLoyaltyDescription);
            holder.tvAmount = convertView.findViewById(R.id.tvLoyaltyPoints);
            holder.btnUnlock = convertView.findViewById(R.id.btnLoyaltyUnlock);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvTitle.setText(data.get(position).title);
        holder.tvDescription.setText(data.get(position).description);
        // String.valueOf turns the points into text. If points is an int, passing it straight to
        // setText would make it a string resource id.
        holder.tvAmount.setText(String.valueOf(data.get(position).points));
        // The listener is reattached on each bind so a recycled row reports its current item. It
        // is read at click time, so a press with none registered does nothing.
        holder.btnUnlock.setOnClickListener(view -> {
            if(loyaltyUnlockPressed != null) {
                loyaltyUnlockPressed.onButtonPressed(data.get(position), holder.btnUnlock.getId(), position);
            }
        });

        return convertView;
    }

}

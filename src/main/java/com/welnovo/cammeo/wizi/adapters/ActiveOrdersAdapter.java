/*
 * Binds active orders to list rows. Each row shows the pickup and destination with their cities,
 * the price with currency, the entry time and the arrival time. Rows are inflated once from the
 * given layout, and their child views are cached in a Holder kept as the row tag, so recycled rows
 * are only rebound. refill replaces the list and redraws. Each row's details button reports the
 * order, the button id and the position, in that order, to the listener registered through
 * setOnDetailsButtonPressed.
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
import com.welnovo.cammeo.wizi.api.objects.ActiveOrder;
import com.welnovo.cammeo.wizi.interfaces.ActiveOrderButtonPressed;

import java.util.List;

public class ActiveOrdersAdapter extends BaseAdapter {

    /**
     * Holds the eight child views of one row, looked up once when the row is inflated.
     */
    static class Holder {
        TextView tvFromAddress;
        TextView tvFromCity;
        TextView tvToAddress;
        TextView tvToCity;
        TextView tvPrice;
        TextView tvTimeEntered;
        TextView tvTimeOrderArrival;
        Button btnDetails;
    }

    private List<ActiveOrder> data;
    private final int layoutResourceId;
    private final Context context;
    private ActiveOrderButtonPressed buttonPressed;

    public ActiveOrdersAdapter(Context ctx, int layoutResourceId, List<ActiveOrder> orders) {
        this.layoutResourceId = layoutResourceId;
        this.context = ctx;
        this.data = orders;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnDetailsButtonPressed(ActiveOrderButtonPressed buttonPressed) {
        if (this.buttonPressed == null) this.buttonPressed = buttonPressed;
    }

    /**
     * Keeps the passed list reference and asks the attached view to redraw all rows.
     */
    public void refill(List<ActiveOrder> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ActiveOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0 instead of failing.
        int result;
        try {
            result = data.size();
        } catch (NullPointerException npe) {
            result = 0;
        }
        return result;    }

    @Override
    public long getItemId(int position) {
        return data.get(position).servicesId;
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
            holder.tvFromAddress = convertView.findViewById(R.id.tvFromAddress);
            holder.tvFromCity = convertView.findViewById(R.id.tvFromCity);
            holder.tvToAddress = convertView.findViewById(R.id.tvToAddress);
            holder.tvToCity = convertView.findViewById(R.id.tvToCity);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvTimeEntered = convertView.findViewById(R.id.tvTimeEntered);
            holder.tvTimeOrderArrival = convertView.findViewById(R.id.tvTimeOrderArrival);
            holder.btnDetails = convertView.findViewById(R.id.btnDetails);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Every text field is rewritten on each bind, because a recycled row still holds the
        // previous order's values.
        holder.tvFromAddress.setText(data.get(position).getPickupLocation());

        holder.tvFromCity.setText(data.get(position).fromCity);

        holder.tvToAddress.setText(data.get(position).getDestinationLocation());

        holder.tvToCity.setText(data.get(position).toCity);

        holder.tvPrice.setText(data.get(position).getPriceWithCurrency());

        holder.tvTimeEntered.setText(data.get(position).timeEntered);
        holder.tvTimeOrderArrival.setText(data.get(position).timeOrderArrival);

        // buttonPressed is read at click time, so a listener registered after rows are bound still
        // receives presses, and a press with none registered does nothing.
        holder.btnDetails.setOnClickListener(view -> {
            if(buttonPressed != null) {
                buttonPressed.onClick(data.get(position), holder.btnDetails.getId(), position);
            }
        });

        return convertView;
    }

}

/*
 * Feeds a list of ServiceArchive records into an AdapterView, one row per record showing the
 * service number, end time, pickup, destination, price and distance. refill swaps the whole list
 * and triggers a redraw, and getCount treats a null list as empty. Rows are recycled with a Holder
 * cached in the view tag, so views are looked up by id only when a row is first inflated. One
 * listener, registered through setOnDetailsButtonPressed, receives the record, the button id and
 * the position when a row's details button is tapped.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.ServiceArchive;
import com.welnovo.cammeo.wizi.interfaces.MyServiceAdapterButtonPressed;

import java.util.List;

public class MyServicesAdapter extends BaseAdapter {
    private List<ServiceArchive> data;
    private final int layoutResourceId;
    private final Context context;
    private MyServiceAdapterButtonPressed buttonPressed;

    /**
     * Stores the listener only while none is held, so once one is set, later calls leave it in
     * place.
     */
    public void setOnDetailsButtonPressed(MyServiceAdapterButtonPressed buttonPressed)
    {
        if(this.buttonPressed == null)
            this.buttonPressed = buttonPressed;
    }

    /**
     * Replaces the list reference instead of copying its items, then tells observers to rebuild
     * the visible rows. Passing null makes getCount report zero.
     */
    public void refill(List<ServiceArchive> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    public MyServicesAdapter(Context context, int layoutResourceId, List<ServiceArchive> data)
    {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public ServiceArchive getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list raises NullPointerException here, and catching it reports zero rows, so the
        // adapter can exist before any data arrives.
        try {
            return data.size();
        } catch (NullPointerException e)
        {
            return 0;
        }
    }

    @Override
    public long getItemId(int location) {
        // The service id doubles as the row id, so a record with services_id 42 reports id 42.
        return data.get(location).services_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        if(convertView == null)
        {
            // The context must be an Activity, or this cast fails. Passing false for attach lets
            // the AdapterView add the row itself while the parent's layout params still apply.
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            // Clipping is set only when a row is created, and recycled rows keep it.
            convertView.setClipToOutline(true);
            holder = new Holder();

            holder.tvServiceNumber = convertView.findViewById(R.id.tvServiceNumber);
            holder.tvDateTime = convertView.findViewById(R.id.tvTimeFinished);
            holder.tvFromAddress = convertView.findViewById(R.id.tvFromAddress);
            holder.tvFromCity = convertView.findViewById(R.id.tvFromCity);
            holder.tvToAddress = convertView.findViewById(R.id.tvToAddress);
            holder.tvToCity = convertView.findViewById(R.id.tvToCity);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvDistance = convertView.findViewById(R.id.tvDistance);
            holder.btnDetails = convertView.findViewById(R.id.btnDetails);

            // Caching the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        // Builds labels such as "#42" for services_id 42.
        holder.tvServiceNumber.setText("#" + String.valueOf(data.get(position).services_id));
        holder.tvDateTime.setText(data.get(position).datetime_service_end);
        holder.tvFromAddress.setText(data.get(position).getPickupLocation());
        holder.tvFromCity.setText(data.get(position).from_city);
        holder.tvToAddress.setText(data.get(position).getDestinationLocation());
        holder.tvToCity.setText(data.get(position).to_city);
        holder.tvPrice.setText(data.get(position).getPriceWithCurrency());
        // Appends " km" to the string form of the distance as it is.
        holder.tvDistance.setText(data.get(position).distance + " km");

        // The listener is replaced on every bind, so a recycled row reports its current position.
        // buttonPressed is read at click time, so a listener registered after binding still fires.
        holder.btnDetails.setOnClickListener(view -> {
            if(buttonPressed != null)
                buttonPressed.onClick(data.get(position), holder.btnDetails.getId(), position);
        });

        return convertView;
    }

    /**
     * Holds the cached child views of one row and is stored in that row's tag.
     */
    static class Holder
    {
        TextView tvServiceNumber;
        TextView tvDateTime;
        TextView tvFromAddress;
        TextView tvFromCity;
        TextView tvToAddress;
        TextView tvToCity;
        TextView tvPrice;
        TextView tvDistance;
        Button btnDetails;
    }
}

/*
 * Shows each item's name in its own freshly inflated spinner_item row. The list passed in is kept,
 * not copied, so later changes to it reach the spinner after notifyDataSetChanged.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.SimpleItem;

import java.util.List;

/**
 * Spinner adapter that lists SimpleItems by name.
 */
public class SimpleItemSpinnerAdapter extends BaseAdapter {

    private final List<SimpleItem> data;
    private final LayoutInflater inflater;

    public SimpleItemSpinnerAdapter(Context context, List<SimpleItem> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SimpleItem getItem(int position) {
        // position must lie within the list, or get throws IndexOutOfBoundsException; the same
        // holds for getItemId and getView.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item id.
        return data.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a new row; BaseAdapter's getDropDownView
        // calls this too, so the open list uses the same layout.
        View view = inflater.inflate(R.layout.spinner_item, null);

        TextView tvDropdownItem = view.findViewById(R.id.tvDropdownItem);
        tvDropdownItem.setText(data.get(position).name);

        return view;
    }
}

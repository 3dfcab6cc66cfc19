/*
 * Presents PraiseAndComplaintType entries as dropdown rows, each showing the entry's name in a
 * spinner_item layout. The list is fixed at construction and must not be null, because getCount
 * calls size on it directly.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.PraiseAndComplaintType;

import java.util.List;

public class PraiseAndComplaintsAdapter extends BaseAdapter {

    private final List<PraiseAndComplaintType> data;
    private final LayoutInflater inflater;

    public PraiseAndComplaintsAdapter(Context context, List<PraiseAndComplaintType> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PraiseAndComplaintType getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell entries apart; use getItem to get the entry.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated without a parent on each call, and convertView is not reused.
        View view = inflater.inflate(R.layout.spinner_item, null);

        TextView tvDropdownItem = view.findViewById(R.id.tvDropdownItem);
        tvDropdownItem.setText(data.get(position).name);

        return view;
    }
}

/*
 * Lists SimpleItem names in an AdapterView using a row layout given by the caller, which must
 * contain a tvName TextView. refill swaps in a new list and redraws, getCount treats null as
 * empty, and rows are recycled with a Holder kept in the view tag. Row ids come from each item's
 * id.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.SimpleItem;

import java.util.List;

public class SimpleItemListAdapter extends BaseAdapter {
    private List<SimpleItem> data;
    private final int layoutResourceId;
    private final Context context;

    public SimpleItemListAdapter(Context context, int layoutResourceId, List<SimpleItem> data)
    {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    public void refill(List<SimpleItem> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public SimpleItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // Catching NullPointerException makes a null list count as zero rows.
        try {
            return data.size();
        } catch (NullPointerException e)
        {
            return 0;
        }
    }

    @Override
    public long getItemId(int location) {
        return data.get(location).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        if(convertView == null)
        {
            // The context must be an Activity, or the cast fails.
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();

            // The holder field is named tvReason but is bound to the tvName view.
            holder.tvReason = convertView.findViewById(R.id.tvName);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        holder.tvReason.setText(data.get(position).name);

        return convertView;
    }

    static class Holder
    {
        TextView tvReason;
    }
}

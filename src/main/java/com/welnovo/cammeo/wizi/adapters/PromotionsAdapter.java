/*
 * Shows Promotion thumbnails in an AdapterView, one image per row, and reports taps on an image to
 * a single PromotionClicked listener. refill swaps the list and redraws, and getCount returns zero
 * for a null list. Rows are recycled through a Holder kept in the view tag, and the click listener
 * is set again on each bind so it matches the current position.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.Promotion;
import com.welnovo.cammeo.wizi.interfaces.PromotionClicked;

import java.util.List;

public class PromotionsAdapter extends BaseAdapter {
    private List<Promotion> data;
    private final int layoutResourceId;
    private final Context context;
    private PromotionClicked promotionClicked;

    /**
     * Keeps the first non-null listener and ignores later calls while one is stored.
     */
    public void setOnPromotionClicked(PromotionClicked promotionClicked)
    {
        if(this.promotionClicked == null)
            this.promotionClicked = promotionClicked;
    }

    public PromotionsAdapter(Context context, int layoutResourceId, List<Promotion> data)
    {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps the list reference and signals observers to redraw.
     */
    public void refill(List<Promotion> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Promotion getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        try {
            return data.size();
        } catch (NullPointerException e)
        {
            return 0;
        }
    }

    @Override
    public long getItemId(int location) {
        // The row id is the promotion's id field.
        return data.get(location).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        if(convertView == null)
        {
            // Needs an Activity context because it uses that Activity's inflater.
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();

            holder.image = convertView.findViewById(R.id.imagePromotion);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        // Shows the thumbnail Bitmap already held by the promotion; a null thumbnail leaves the
        // image empty.
        holder.image.setImageBitmap(data.get(position).thumbnail);

        // The callback arguments come in the order promotion, position, view id. The details
        // callback in MyServicesAdapter passes the id before the position instead.
        holder.image.setOnClickListener(view -> {
            if(promotionClicked != null)
                promotionClicked.onButtonPressed(data.get(position), position, holder.image.getId());
        });

        return convertView;
    }

    static class Holder
    {
        ImageView image;
    }
}

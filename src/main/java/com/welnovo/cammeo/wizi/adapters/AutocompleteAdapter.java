/*
 * Shows address search results in a list with a fixed row layout. The item's type picks the text
 * lines and icon: points of interest, saved favorites, destinations, and plain streets as the
 * fallback. An optional star control, fixed at construction, is shown and wired on every row when
 * enabled. It appears filled for favorites and empty otherwise. Pressing the star passes the item,
 * its position and the star view to the listener set through setOnFavoriteButtonPressed. refill
 * replaces the list and redraws.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.AutoCompleteItem;
import com.welnovo.cammeo.wizi.interfaces.FavoriteButtonPressed;

import java.util.List;

public class AutocompleteAdapter extends BaseAdapter {

    static class Holder {
        TextView tvStreet;
        TextView tvCity;
        ImageView imgFavorite;
        ImageView imgPoiType;
    }

    private List<AutoCompleteItem> data;
    private final Context context;
    /**
     * Fixed at construction; decides for all rows whether the star is shown, wired and given an
     * image.
     */
    private final boolean showFavoriteButton;
    private FavoriteButtonPressed favoriteButtonPressedListener;

    public AutocompleteAdapter(Context ctx, List<AutoCompleteItem> streets, boolean showFavoriteButton) {
        this.context = ctx;
        this.data = streets;
        this.showFavoriteButton = showFavoriteButton;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnFavoriteButtonPressed(FavoriteButtonPressed favoriteButtonPressedListener) {
        if (this.favoriteButtonPressedListener == null)
            this.favoriteButtonPressedListener = favoriteButtonPressedListener;
    }

    /**
     * Keeps the passed list reference and redraws every row from it.
     */
    public void refill(List<AutoCompleteItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public AutoCompleteItem getItem(int position) {
        return data.get(position);
    }

    /**
     * A null list gives a count of 0.
     */
    @Override
    public int getCount() {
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
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The row layout is fixed here rather than taken from the constructor, and the context
            // must be an Activity for the cast to its inflater.
            convertView = inflater.inflate(R.layout.item_street_poi, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();
            holder.tvStreet = convertView.findViewById(R.id.tvStreet);
            holder.tvCity = convertView.findViewById(R.id.tvCity);
            holder.imgFavorite = convertView.findViewById(R.id.imgFavorite);
            holder.imgPoiType = convertView.findViewById(R.id.imgPoiType);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The type selects the text and icon. "poi" shows the display name over the full address.
        // "favorite" and "destination" show the address over the city. Any other type shows the
        // street over the city with the street marker.
        switch(data.get(position).type){
            case "poi": {
                holder.tvStreet.setText(data.get(position).display_name);
                holder.tvCity.setText(data.get(position).getFullAddress());
                holder.imgPoiType.setImageResource(R.drawable.svg_poi);
                break;
            }
            case "favorite":{
                holder.tvStreet.setText(data.get(position).getAddress());
                holder.tvCity.setText(data.get(position).city);
                // The favorite kind is compared ignoring case, so "home" and "HOME" both give the
                // home icon.
                if (data.get(position).favorite_type.equalsIgnoreCase("HOME")){
                    holder.imgPoiType.setImageResource(R.drawable.svg_home);
                }  else if (data.get(position).favorite_type.equalsIgnoreCase("WORK")){
                    holder.imgPoiType.setImageResource(R.drawable.svg_business);
                } else if (data.get(position).favorite_type.equalsIgnoreCase("OTHER")){
                    holder.imgPoiType.setImageResource(R.drawable.svg_other);
                }
                break;
            }
            case "destination": {
                holder.tvStreet.setText(data.get(position).getAddress());
                holder.tvCity.setText(data.get(position).city);
                holder.imgPoiType.setImageResource(R.drawable.svg_street_marker);
                break;
            }
            default: {
                holder.tvStreet.setText(data.get(position).street);
                holder.tvCity.setText(data.get(position).city);
                holder.imgPoiType.setImageResource(R.drawable.svg_street_marker);
            }
        }

        // GONE rather than INVISIBLE, so a hidden star takes no space in the row.
        holder.imgFavorite.setVisibility(this.showFavoriteButton ? View.VISIBLE : View.GONE);
        if(showFavoriteButton) {
            // The click listener is attached only if one was registered before this bind. It
            // passes the item, the position and the star view itself.
            if(favoriteButtonPressedListener != null) {
                holder.imgFavorite.setOnClickListener(view -> favoriteButtonPressedListener.onFavoriteButtonPressed(data.get(position), position, holder.imgFavorite));
            }

            // A filled star marks items of type "favorite"; every other type gets an empty star.
            if(data.get(position).type.equals("favorite")) {
                holder.imgFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_dark));
            } else {
                holder.imgFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_empty_dark));
            }
        }
        return convertView;
    }

}

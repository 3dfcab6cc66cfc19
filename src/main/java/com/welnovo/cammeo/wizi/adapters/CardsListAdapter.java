/*
 * Binds saved payment cards to list rows. Each row shows the brand, the masked number and a brand
 * icon. Two constructor flags decide for the whole list whether delete and share controls exist.
 * Per card, ownership then decides whether those controls are visible and enabled. A share count
 * appears when sharing is on and the card has users. Delete, share and the share count all report
 * to one listener, registered through setOnActionClickListener, with the view id telling them
 * apart.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.interfaces.CardActionPressed;

import java.util.List;

public class CardsListAdapter extends BaseAdapter {

    static class Holder {
        TextView tvCardBrand;
        TextView tvCardPAN;
        ImageView imgDelete;
        ImageView imgShare;
        ImageView imgCard;
        TextView tvCardShareCount;
        LinearLayout cardActionWrapper;

    }

    private List<CreditCard> data;
    private final int layoutResourceId;
    private final Context context;
    /**
     * Together these fix which actions any row may offer; the card's owner flag narrows them per
     * row.
     */
    private final boolean showDelete;
    private final boolean showShare;
    private CardActionPressed cardActionPressedListener;

    public CardsListAdapter(Context ctx, int layoutResourceId, List<CreditCard> data, boolean showDelete, boolean showShare) {
        this.layoutResourceId = layoutResourceId;
        this.context = ctx;
        this.data = data;
        this.showDelete = showDelete;
        this.showShare = showShare;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnActionClickListener(CardActionPressed cardActionPressedListener) {
        if (this.cardActionPressedListener == null)
            this.cardActionPressedListener = cardActionPressedListener;
    }

    /**
     * Keeps the passed list reference and redraws all rows.
     */
    public void refill(List<CreditCard> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public CreditCard getItem(int position) {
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
        return result;
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The context must be an Activity, because it is cast to one to get its inflater.
            convertView = inflater.inflate(layoutResourceId, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();
            holder.tvCardBrand = convertView.findViewById(R.id.tvCardBrand);
            holder.tvCardPAN = convertView.findViewById(R.id.tvCardPAN);

            holder.cardActionWrapper = convertView.findViewById(R.id.cardActionWrapper);
            holder.imgDelete = convertView.findViewById(R.id.imgCardDelete);
            holder.imgShare = convertView.findViewById(R.id.imgCardShare);
            holder.tvCardShareCount = convertView.findViewById(R.id.tvCardShareCount);

            holder.imgCard = convertView.findViewById(R.id.cardIcon);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvCardBrand.setText(data.get(position).card_brand);
        holder.tvCardPAN.setText(data.get(position).card_masked_pan);


        // The flags set visibility first. For an enabled action, the owner flag below then
        // overrides it, so a card the user does not own hides delete and share but keeps their
        // space. The wrapper is GONE only when both flags are off.
        holder.cardActionWrapper.setVisibility((showDelete || showShare) ? View.VISIBLE : View.GONE);
        holder.imgDelete.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        holder.imgShare.setVisibility(showShare ? View.VISIBLE : View.INVISIBLE);

        if(showDelete) {
            holder.imgDelete.setVisibility(data.get(position).owner ? View.VISIBLE : View.INVISIBLE);
            holder.imgDelete.setEnabled(data.get(position).owner);
            holder.imgDelete.setOnClickListener(view -> {
                if(cardActionPressedListener != null) {
                    // The same callback serves delete, share and the share count. The view id
                    // passed last tells the caller which control was pressed.
                    cardActionPressedListener.onButtonPressed(getItem(position), position, holder.imgDelete.getId());
                }
            });

        }
        if(showShare) {
            holder.imgShare.setVisibility(data.get(position).owner ? View.VISIBLE : View.INVISIBLE);
            holder.imgShare.setEnabled(data.get(position).owner);
            holder.imgShare.setOnClickListener(view -> {
                if(cardActionPressedListener != null) {
                    cardActionPressedListener.onButtonPressed(getItem(position), position, holder.imgShare.getId());
                }
            });
        }

        // The count shows only when share is on and the card has at least one user. Its visibility
        // is then read back to decide whether to fill the text and attach the click.
        holder.tvCardShareCount.setVisibility((data.get(position).cardUsers.size() == 0 || !showShare) ? View.GONE : View.VISIBLE);
        if(holder.tvCardShareCount.getVisibility() == View.VISIBLE) {
            // The string resource holds a "[count]" placeholder. With 3 users, that placeholder is
            // replaced by "3".
            holder.tvCardShareCount.setText(context.getString(R.string.shared_with_users).replace("[count]", String.valueOf(data.get(position).cardUsers.size())));
            holder.tvCardShareCount.setOnClickListener(view -> {
                if(cardActionPressedListener != null) {
                    cardActionPressedListener.onButtonPressed(getItem(position), position, holder.tvCardShareCount.getId());
                }
            });
        }

        // The brand is matched by lowercase substring, so both "MasterCard" and "VISA" select an
        // icon.
        if(data.get(position).card_brand.toLowerCase().contains("master")){
            holder.imgCard.setImageResource(R.drawable.svg_mastercard);
        } else if(data.get(position).card_brand.toLowerCase().contains("visa")){
            holder.imgCard.setImageResource(R.drawable.svg_visa);
        }

        return convertView;
    }

}

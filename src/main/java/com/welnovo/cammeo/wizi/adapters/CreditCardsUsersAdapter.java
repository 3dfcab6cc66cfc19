/*
 * Binds the users a card is shared with to list rows. Each row shows the user's name, the time the
 * card was shared and a delete image. Rows are inflated once and their views cached in a Holder
 * kept as the row tag. refill and addItem change the list and redraw. Pressing the delete image
 * passes the user, the position and the image's id to the listener set through
 * setOnCardUserPressed.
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

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.CreditCardUser;
import com.welnovo.cammeo.wizi.interfaces.CardUserPressed;

import java.util.List;

public class CreditCardsUsersAdapter extends BaseAdapter {

    static class Holder {
        TextView tvUser;
        ImageView imgDeleteShare;
        TextView tvTimeShared;
    }

    private CardUserPressed cardUserPressed;
    private List<CreditCardUser> data;
    private final int layoutResourceId;
    private final Context context;

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnCardUserPressed(CardUserPressed cardUserPressed) {
        if (this.cardUserPressed == null) this.cardUserPressed = cardUserPressed;
    }

    public CreditCardsUsersAdapter(Context ctx, int layoutResourceId, List<CreditCardUser> cardsUsers) {
        this.layoutResourceId = layoutResourceId;
        this.context = ctx;
        this.data = cardsUsers;
    }

    /**
     * The current list is emptied in place before the field is pointed at the new list.
     */
    public void refill(List<CreditCardUser> data) {
        this.data.clear();
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list held now, which is the same object the caller passed in, then redraws.
     */
    public void addItem(CreditCardUser newUser) {
        this.data.add(newUser);
        notifyDataSetChanged();
    }

    @Override
    public CreditCardUser getItem(int position) {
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
            // The context must be an Activity, because it is cast to one to get its inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            convertView.setClipToOutline(true);
            holder = new Holder();
            holder.tvUser = convertView.findViewById(R.id.tvName);
            holder.imgDeleteShare = convertView.findViewById(R.id.imgDeleteShare);
            holder.tvTimeShared = convertView.findViewById(R.id.tvTimeShared);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Shows the last name before the first, joined by a single space.
        holder.tvUser.setText(data.get(position).last_name + " " + data.get(position).first_name);
        holder.tvTimeShared.setText(data.get(position).time_shared);

        // view is the pressed delete image, so its id is sent. Nothing happens while no listener
        // is registered.
        holder.imgDeleteShare.setOnClickListener(view -> {
            if(cardUserPressed != null) {
                cardUserPressed.onButtonPressed(data.get(position), position, view.getId());
            }
        });

        return convertView;
    }

}

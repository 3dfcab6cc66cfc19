/*
 * Inflates one row of a payment-method list for a single credit card, shows its brand and masked
 * number, and picks a card logo from the brand text. The row's checkbox is tagged with
 * ServiceHolder.PAYMENT_METHOD_CARD and exposed through getCheckBox and the check helpers, so the
 * caller handles selection. getView hands the row to a parent, and the static getSeparatorView
 * builds a thin divider to put between rows.
 */
package com.welnovo.cammeo.wizi.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;

public class PaymentMethodCardItem {

    private final View view;
    private final CreditCard creditCard;
    private CheckBox chCardSelected;
    private TextView tvCardBrand;
    private TextView tvCardPAN;
    private ImageView imgCard;

    public PaymentMethodCardItem(Activity activity, CreditCard creditCard) {

        this.creditCard = creditCard;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the root's XML layout attributes. The parent's default
        // params apply when the row is added.
        view = inflater.inflate(R.layout.item_payment_method_card, null);
        tvCardBrand = view.findViewById(R.id.tvCardBrand);
        tvCardPAN = view.findViewById(R.id.tvCardPAN);
        chCardSelected = view.findViewById(R.id.chCardSelected);
        imgCard = view.findViewById(R.id.cardIcon);
        tvCardBrand.setText(creditCard.card_brand);

        tvCardPAN.setText(creditCard.card_masked_pan);
        // The tag lets a listener shared by several checkboxes tell, through getTag(), that this
        // box stands for the card payment method.
        chCardSelected.setTag(ServiceHolder.PAYMENT_METHOD_CARD);

        // The match is a case-insensitive substring test. "MasterCard" or "MASTERCARD" shows the
        // Mastercard logo and "Visa Electron" shows the Visa one; any other brand keeps the
        // layout's default image.
        if (creditCard.card_brand.toLowerCase().contains("master"))
            imgCard.setImageResource(R.drawable.svg_mastercard);
        else if (creditCard.card_brand.toLowerCase().contains("visa"))
            imgCard.setImageResource(R.drawable.svg_visa);

    }
    public static View getSeparatorView(Context context) {
        View rowView = new View(context);
        // The height of 2 and the margins of 8 are raw pixels, not dp, so the divider's thickness
        // changes with screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        rowView.setBackgroundColor(context.getResources().getColor(R.color.splitter_color));
        params.setMargins(0, 8, 0, 8);
        rowView.setLayoutParams(params);
        return rowView;
    }

    public CheckBox getCheckBox(){
        return chCardSelected;
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (chCardSelected != null)
            chCardSelected.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean value) {
        if (chCardSelected != null)
            chCardSelected.setChecked(value);
    }

    /**
     * Returns false when no checkbox was found, so a missing box counts as unselected.
     */
    public boolean isChecked() {
        if (chCardSelected == null)
            return false;

        return chCardSelected.isChecked();

    }

    public View getView() {
        return this.view;
    }
    public CreditCard getCreditCard() { return creditCard; }
}

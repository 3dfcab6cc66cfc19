// Stand-in for the Monri Android SDK's card entry view, which no registry here serves: three plain
// fields, in this order, for the card number, the expiry (MM/YY) and the CVV.
package com.monri.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.monri.android.model.Card;

public class CardMultilineWidget extends LinearLayout {
    private final EditText numberInput;
    private final EditText expiryInput;
    private final EditText cvvInput;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberInput = addInput(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryInput = addInput(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvvInput = addInput(context, "CVV", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addInput(Context context, String hint, int inputType) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return input;
    }

    /**
     * The typed card, or null while a field is empty or the expiry is not MM/YY (or MM/YYYY).
     * Spaces and dashes in the numbers are dropped; whether the card is valid is
     * Card.validateCard's question.
     */
    public Card getCard() {
        String number = numberInput.getText().toString().replaceAll("[\\s-]", "");
        String cvv = cvvInput.getText().toString().trim();
        String[] expiry = expiryInput.getText().toString().trim().split("/");
        if (number.isEmpty() || cvv.isEmpty() || expiry.length != 2) return null;
        int month;
        int year;
        try {
            month = Integer.parseInt(expiry[0].trim());
            year = Integer.parseInt(expiry[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (year < 100) year += 2000;
        return new Card(number, month, year, cvv);
    }
}

/*
 * Wraps one inflated address row, with a street field, a house-number field and a remove icon, for
 * ActivityDestination. Focusing either field makes this instance the activity's
 * selectedDestinationView, which is how the activity knows which row to fill. The house-number
 * field widens while focused and shrinks back on blur. setDestination pushes a chosen Address into
 * the fields. isSelectionValid copies the typed house number back into the Address.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnovo.cammeo.wizi.ActivityDestination;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.Address;

public class AutoCompleteDestinationView
{
    /**
     * May be null until setAddress, setDestination or the three-argument constructor supplies one.
     * isSelectionValid replaces null with an empty Address.
     */
    public Address address;
    private EditText etStreet;
    private EditText etHouseNumber;
    private View view;
    /**
     * 0 means the field's original width has not been captured yet.
     */
    private int etHouseNumberWidth = 0;
    private OnRemovePressed onRemovePressed;
    private ImageView imgRemove;

    public Address getAddress() {
        return address;
    }

    public void clearHouseNumber()
    {
        if(etHouseNumber != null)
            etHouseNumber.setText("");
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Reads the field directly, so it can differ from address.house_no until isSelectionValid
     * syncs the two.
     */
    public String getHouseNumber() {return etHouseNumber.getText().toString();}

    /**
     * Only street edits reach textChangedInterface; house-number edits are not reported.
     */
    public AutoCompleteDestinationView(ActivityDestination activityDestination, TextWatcher textChangedInterface)
    {
        inflateView(activityDestination);
        if (etStreet != null)
            etStreet.addTextChangedListener(textChangedInterface);
    }

    public View getView()
    {
        return view;
    }

    /**
     * Passing null hides and disables the icon; passing a listener later does not show it again.
     */
    public void setOnRemovePressed(OnRemovePressed onRemovePressed)
    {
        this.onRemovePressed = onRemovePressed;

        if(onRemovePressed == null)
        {
            if (imgRemove != null)
            {
                imgRemove.setVisibility(View.INVISIBLE);
                imgRemove.setEnabled(false);
            }
        }
    }

    public AutoCompleteDestinationView(ActivityDestination activityDestination, TextWatcher textChangedInterface, Address newAddress)
    {
        inflateView(activityDestination);

        address = newAddress;
        // The initial street text is set before the watcher is attached, so the watcher is not
        // triggered by the prefill.
        if (etStreet != null)
        {
            if (newAddress != null)
            {
                etStreet.setText(newAddress.street);
                etHouseNumber.setText(newAddress.house_no);
            }
            etStreet.addTextChangedListener(textChangedInterface);
        }
    }

    private void inflateView(ActivityDestination activityDestination)
    {
        LayoutInflater layoutInflater = (LayoutInflater) activityDestination.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must add getView() to a container itself.
        view = layoutInflater.inflate(R.layout.layout_address_view, null);
        etStreet = view.findViewById(R.id.etStreet);
        etHouseNumber = view.findViewById(R.id.etHouseNumber);
        imgRemove = view.findViewById(R.id.imgRemove);

        etStreet.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
            {
                activityDestination.selectedDestinationView = this;
                etStreet.selectAll();
            }
        });

        etHouseNumber.setOnFocusChangeListener((view, hasFocus) ->
        {

            if (hasFocus)
            {
                // The width is captured only on the first focus, so blur always returns to the
                // original width even if the field is refocused while still wide.
                if (etHouseNumberWidth == 0)
                    etHouseNumberWidth = etHouseNumber.getWidth();

                activityDestination.selectedDestinationView = this;
                etHouseNumber.selectAll();

                ResizeAnimation resizeAnimation = new ResizeAnimation();
                // Animates from the current measured width to 360.
                resizeAnimation.animateWidth(etHouseNumber, etHouseNumber.getMeasuredWidth(), 360);

                etHouseNumber.setHint(activityDestination.getString(R.string.hint_enter_house_number));
            } else
            {

                ResizeAnimation resizeAnimation = new ResizeAnimation();
                resizeAnimation.animateWidth(etHouseNumber, etHouseNumber.getMeasuredWidth(), etHouseNumberWidth);

                etHouseNumber.setHint(activityDestination.getString(R.string.hint_enter_house_no));
            }
        });

        imgRemove.setOnClickListener((v) -> {

            if(onRemovePressed != null)
                onRemovePressed.onRemovePressed(this);
        });
    }

    /**
     * A null address clears both fields. Otherwise, if the street is unchanged the typed number is
     * kept unless newAddress has a different non-empty house_no. For example, with "Main" and "12"
     * shown, a new "Main" with house_no "" keeps "12", while house_no "5" replaces it with "5".
     */
    public void setDestination(Address newAddress)
    {
        address = newAddress;

        if (newAddress == null)
        {
            etStreet.setText("");
            etHouseNumber.setText("");
        } else
        {
            // Another street clears the house number typed for the old one.
            if (!newAddress.street.equals(etStreet.getText().toString()))
                etHouseNumber.setText("");
            etStreet.setText(newAddress.street);

            if (etHouseNumber.getText().toString().equals("") && !newAddress.house_no.equals(""))
                etHouseNumber.setText(newAddress.house_no);

            if (!etHouseNumber.getText().toString().equals(newAddress.house_no) && !newAddress.house_no.equals(""))
                etHouseNumber.setText(newAddress.house_no);

            // Moves focus to the house number when it is still empty, which also triggers the
            // widening animation.
            if (etHouseNumber.getText().toString().equals(""))
                etHouseNumber.requestFocus();
        }
    }

    /**
     * Has a side effect: it writes the field text into address.house_no. It returns true only when
     * a street is set and the number is not blank after trim, so "  " gives false.
     */
    public boolean isSelectionValid()
    {
        if (address == null)
            address = new Address();

        if (address.street == null)
            return false;

        address.house_no = etHouseNumber.getText().toString();
        return !address.house_no.trim().equals("");
    }

    public interface OnRemovePressed
    {
        public void onRemovePressed(AutoCompleteDestinationView autoCompleteDestinationView);
    }
}

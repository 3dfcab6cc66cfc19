/*
 * Only onDone is abstract, so a lambda can be set as a field's key listener and runs when Enter is
 * pressed.
 */
package com.welnovo.cammeo.wizi.interfaces;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for an input field that runs onDone() when Enter is pressed. Only the key-up event
 * is handled, so one press calls onDone() once.
 */
@FunctionalInterface
public interface OnDoneListener extends View.OnKeyListener {

    void onDone();

    @Override
    default boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // The key-down half is consumed too, so the field does not act on Enter itself.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onDone();
            }
            return true;
        }
        // All other keys return false, so the field still handles typing and navigation itself.
        return false;
    }
}

/*
 * Takes position before viewId, like the card action callback.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.CreditCardUser;

/**
 * Called when a row of the card's users is tapped.
 */
public interface CardUserPressed {
    void onButtonPressed(CreditCardUser item, int position, int viewId);
}

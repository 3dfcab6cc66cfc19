/*
 * Argument order here is item, position, viewId, with position before the view id.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.CreditCard;

/**
 * Called when a card row's delete, share or share-count view is tapped; viewId tells which.
 */
public interface CardActionPressed {
    void onButtonPressed(CreditCard item, int position, int viewId);
}

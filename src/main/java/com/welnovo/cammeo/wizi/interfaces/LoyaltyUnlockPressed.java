/*
 * Row callback with viewId before position, the order the transaction callbacks use.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.LoyaltyItem;

/**
 * Called when the unlock button of a loyalty row is tapped.
 */
public interface LoyaltyUnlockPressed {
    void onButtonPressed(LoyaltyItem item, int viewId, int position);
}

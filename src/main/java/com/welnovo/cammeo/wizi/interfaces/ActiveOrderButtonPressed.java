/*
 * Row callback for active orders: viewId comes before position, as in the transaction callback.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.ActiveOrder;

/**
 * Called when the details button of an active order row is tapped.
 */
public interface ActiveOrderButtonPressed {
    void onClick(ActiveOrder item, int viewId, int position);
}

/*
 * Row callback; viewId names the tapped view and position its row in the list.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.AccountTransaction;

/**
 * Called when the details button of an account transaction row is tapped.
 */
public interface AccountTransactionPressed {
    void onButtonPressed(AccountTransaction item, int viewId, int position);
}

/*
 * Passes the tapped view itself rather than an id, so the receiver can act on it directly.
 */
package com.welnovo.cammeo.wizi.interfaces;

import android.view.View;

import com.welnovo.cammeo.wizi.api.objects.AutoCompleteItem;

/**
 * Called when the favourite star of an autocomplete row is tapped.
 */
public interface FavoriteButtonPressed {
    void onFavoriteButtonPressed(AutoCompleteItem item, int position, View view);
}

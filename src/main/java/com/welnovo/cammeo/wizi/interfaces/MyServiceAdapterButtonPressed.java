/*
 * Same shape as the active order callback: item, then viewId, then position.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.ServiceArchive;

/**
 * Called when the details button of a past service row is tapped.
 */
public interface MyServiceAdapterButtonPressed {
    void onClick(ServiceArchive item, int viewId, int position);
}

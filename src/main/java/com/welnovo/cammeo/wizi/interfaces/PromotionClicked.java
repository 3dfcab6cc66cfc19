/*
 * Takes the promotion, its position, then the tapped view's id.
 */
package com.welnovo.cammeo.wizi.interfaces;

import com.welnovo.cammeo.wizi.api.objects.Promotion;

/**
 * Called when a promotion is tapped.
 */
public interface PromotionClicked {
    void onButtonPressed(Promotion promotion, int position, int viewId);
}

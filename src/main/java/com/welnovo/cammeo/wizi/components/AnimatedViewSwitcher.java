/*
 * Cross-fades two views: showView fades in while hideView fades out over the same duration, with
 * no completion callback.
 */
package com.welnovo.cammeo.wizi.components;

import android.view.View;

public class AnimatedViewSwitcher
{
    public AnimatedViewSwitcher(View hideView, View showView, int duration)
    {
        new FadeAnimation(showView, FadeAnimation.FADE_IN, duration,null);
        new FadeAnimation(hideView, FadeAnimation.FADE_OUT, duration,null);
    }
}

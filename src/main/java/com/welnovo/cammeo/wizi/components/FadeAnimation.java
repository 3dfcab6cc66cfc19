/*
 * Fades a single view in or out as soon as it is constructed, using a decelerating alpha
 * animation.
 */
package com.welnovo.cammeo.wizi.components;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * One-shot alpha fade. On end the view is VISIBLE for FADE_IN, otherwise GONE, and then
 * doneListener runs if given.
 */
public class FadeAnimation
{
    public static final int FADE_IN = 0;
    public static final int FADE_OUT = 1;

    /**
     * Any fadeMode other than FADE_IN fades out. The duration is passed straight to
     * Animation.setDuration, which takes milliseconds.
     */
    public FadeAnimation(View view, int fadeMode, int duration, Runnable doneListener)
    {
        Animation animation;
        if (fadeMode == FADE_IN)
        {
            animation = new AlphaAnimation(0.f, 1.f);
        } else
        {
            animation = new AlphaAnimation(1.f, 0.0f);
        }
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.setVisibility(fadeMode == FADE_IN ? View.VISIBLE : View.GONE);
                if (doneListener != null)
                    doneListener.run();
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // The animation is attached before the visibility change so a fading-in view is drawn
        // through the animation.
        view.setAnimation(animation);

        // A GONE view is moved to INVISIBLE so it takes part in layout while fading; it becomes
        // VISIBLE only at the end.
        if (fadeMode == FADE_IN && view.getVisibility() != View.VISIBLE)
        {
            view.setVisibility(View.INVISIBLE);
        }

        animation.start();
    }
}

/*
 * Animates a view's width or height with ValueAnimator, giving the view a new layout params object
 * on every frame. animateWidth and resizeHeight build LinearLayout params, so they suit views
 * inside a LinearLayout. resizeHeightRelativeLayout builds RelativeLayout params and can reapply
 * rules and margins from a ResizeAnimationParams on each frame, set a final visibility and run a
 * finish callback. Each update makes the view VISIBLE first, so a hidden view appears as soon as
 * animation starts. No duration or interpolator is set, so ValueAnimator's defaults apply.
 */
package com.welnovo.cammeo.wizi.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ResizeAnimation {

    public ResizeAnimation() {}

    public void animateWidth(final View view, int fromWidth, int toWidth) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        valueAnimator.addUpdateListener(animator -> {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            int val = (Integer) animator.getAnimatedValue();
            // The new params replace the old ones whole, so any margins, weight or fixed height
            // the view had are dropped and the height becomes WRAP_CONTENT.
            view.setLayoutParams(new LinearLayout.LayoutParams(val, ViewGroup.LayoutParams.WRAP_CONTENT));
        });

        valueAnimator.start();
    }

    public void resizeHeight(final View view, int fromHeight, int toHeight, Runnable run) {
        // A WRAP_CONTENT endpoint is replaced with the view's measured height at its parent's
        // width, so ofInt animates between real pixel sizes rather than toward -2.
        if (fromHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The parent's current width is the exact width constraint and the height is
            // unconstrained, which yields the full content height. The parent must already be laid
            // out, or it reports width 0.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            fromHeight = view.getMeasuredHeight();
        }
        if (toHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            toHeight = view.getMeasuredHeight();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        valueAnimator.addUpdateListener(animator -> {

            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            int val = (Integer) animator.getAnimatedValue();
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, val));

            // trigger callback on every animation frame
            if (run != null)
                run.run();
        });

        valueAnimator.start();
    }

    /**
     * Measures WRAP_CONTENT endpoints the same way as resizeHeight. The visibility listener is
     * added before the onFinish listener, so at the end the view gets visibilityOnDone before
     * onFinish runs.
     */
    public void resizeHeightRelativeLayout(final View view, int fromHeight, int toHeight, Runnable run, ResizeAnimationParams animationParams, Runnable onFinish) {
        if (fromHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            fromHeight = view.getMeasuredHeight();
        }
        if (toHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            toHeight = view.getMeasuredHeight();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);

        // if we have parameters for animation reset, add a listener to set the visibility on
        // animation completion
        if (animationParams != null) {
            // VIEW_NO_CHANGE leaves the view VISIBLE, as the update listener set it. For example,
            // collapsing to 0 with View.GONE here hides the view once the height reaches 0.
            if (animationParams.visibilityOnDone != ResizeAnimationParams.VIEW_NO_CHANGE)
            {
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(animationParams.visibilityOnDone);
                    }
                });
            }
        }

        valueAnimator.addUpdateListener(animator -> {

            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            int val = (Integer) animator.getAnimatedValue();

            // calculate new layout
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, val);

            // apply animation parameters used to animate to position
            if (animationParams != null) {
                // apply layout rules used to animate to position
                if (animationParams.layoutRules != null) {
                    for (int layoutRule : animationParams.layoutRules) {
                        layoutParams.addRule(layoutRule);
                    }
                }
                layoutParams.setMargins(animationParams.margin_left, animationParams.margin_top, animationParams.margin_right, animationParams.margin_bottom);
            }

            view.setLayoutParams(layoutParams);

            // trigger callback on every animation frame
            if (run != null)
                run.run();
        });

        // Only the end callback does anything here. onAnimationEnd also fires after a cancel, so
        // onFinish runs in that case too.
        if (onFinish != null)
            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onFinish.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        valueAnimator.start();
    }


    /**
     * Holds the rules, margins and end visibility that resizeHeightRelativeLayout applies. The
     * fields are package-private and are set through create.
     */
    public static class ResizeAnimationParams {

        /**
         * -1 cannot clash with View.VISIBLE, INVISIBLE or GONE (0, 4 and 8).
         */
        public static final int VIEW_NO_CHANGE = -1;

        int[] layoutRules;

        int margin_left;
        int margin_right;
        int margin_top;
        int margin_bottom;
        int visibilityOnDone;

        public ResizeAnimationParams() {

            margin_left = 0;
            margin_right = 0;
            margin_top = 0;
            margin_bottom = 0;
            visibilityOnDone = VIEW_NO_CHANGE;
        }

        /**
         * Fills every field and returns this, so new ResizeAnimationParams().create(...) builds
         * one in a single line. layoutRules may be null to add no rules; each entry goes to
         * addRule with no anchor view.
         */
        public ResizeAnimationParams create(int[] layoutRules, int margin_left, int margin_right, int margin_top, int margin_bottom, int visibilityOnDone) {
            this.layoutRules = layoutRules;
            this.margin_left = margin_left;
            this.margin_right = margin_right;
            this.margin_top = margin_top;
            this.margin_bottom = margin_bottom;
            this.visibilityOnDone = visibilityOnDone;
            return this;
        }
    }



}

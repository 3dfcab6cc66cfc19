/*
 * Drives an in-layout banner that slides down from the top with a title and message and slides
 * back up when closed. The constructor finds the banner views in the activity and hides the
 * banner. show fills the texts, attaches a tap action to the message and plays slide_in_from_top,
 * and close plays slide_out_to_top. The two animation listeners switch visibility at the end of
 * each animation, and isVisible reads that visibility.
 */
package com.welnovo.cammeo.wizi.components;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;

public class TopBanner {
    private Activity activity;
    private RelativeLayout topBannerBackground;
    private TextView tvTitle;
    private TextView tvMessage;
    private ImageView imgClose;
    private Animation animationShow;
    private Animation animationClose;
    private Runnable action;

    private final Animation.AnimationListener animationListenerShow = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // The banner becomes VISIBLE only once the slide-in ends, so isVisible reports false
            // while it is still sliding in.
            topBannerBackground.setVisibility(View.VISIBLE);
        }
    };

    private final Animation.AnimationListener animationListenerClose = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // GONE after the slide-out removes the banner from layout so it takes no space.
            topBannerBackground.setVisibility(View.GONE);
        }
    };

    public TopBanner(Activity activity_) {
        this.activity = activity_;

        topBannerBackground = activity.findViewById(R.id.topBannerBackground);
        tvTitle = activity.findViewById(R.id.topBannerTitle);
        tvMessage = activity.findViewById(R.id.topBannerMessage);
        imgClose = activity.findViewById(R.id.topBannerClose);
        imgClose.setOnClickListener(view -> {
            close();
        });
        topBannerBackground.setVisibility(View.GONE);
    }

    public void show(String title, String message, final Runnable action) {
        this.action = action;
        tvTitle.setText(title);
        tvMessage.setText(message);
        // INVISIBLE lets the banner be laid out for the animation while isVisible still reports
        // false.
        topBannerBackground.setVisibility(View.INVISIBLE);
        animationShow = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
        animationShow.setAnimationListener(animationListenerShow);
        // Clearing first drops any show or close animation still attached, so rapid show and close
        // calls leave only the latest one on the view.
        topBannerBackground.clearAnimation();
        topBannerBackground.setAnimation(animationShow);
        tvMessage.setOnClickListener(null);
        tvMessage.setOnClickListener(view -> {
            action.run();
        });
        animationShow.start();
    }

    public boolean isVisible() {
        return topBannerBackground.getVisibility() == View.VISIBLE;
    }

    public void close() {
        animationClose = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_top);
        animationClose.setAnimationListener(animationListenerClose);
        topBannerBackground.clearAnimation();
        topBannerBackground.setAnimation(animationClose);
        animationClose.start();
    }
}

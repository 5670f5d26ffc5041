/*
 * startTextScaleAnim plays a single ScaleAnimation forward and then in reverse, and passes its end
 * to the caller's listener.
 */
package com.velvibex.overseas.micasdk.custom.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A short press feedback: the view shrinks a little and comes back; the listener hears the end.
 */
public class TouchFeedbackAnimationTool {
    private static final long DURATION_MS = 80;

    public static void startTextScaleAnim(View view, AnimListener animListener) {
        // Scales both axes from 100% to 90% around the view's centre, half its own width and
        // height.
        ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION_MS);
        // One repeat in REVERSE mode plays the shrink backwards, so the whole press takes 160 ms:
        // 80 ms down and 80 ms back.
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires only after the reverse pass ends; animListener must not be null or this
                // throws.
                animListener.onAnimEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    public interface AnimListener {
        void onAnimEnd(Animation animation);
    }
}

/*
 * Builds a three-stage bounce for a view from chained ObjectAnimators on scaleX and scaleY. Only
 * the first stage is returned. Each later stage is created and started from the previous stage's
 * onAnimationEnd, so the chain depends on the first stage ending without being cancelled. The
 * first stage takes half the duration and the other two a quarter each.
 */
package com.miritec.android.shared.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ViewScaleAnimator {

    // Scales the view from 0 to peakScale, then to reboundScale, then to its normal size.
    public static Animator createBounceAnimator(final View v, final int duration, float peakScale, float reboundScale) {
        // Stage lengths use integer division. For example, a duration of 301 ms splits into 150,
        // 75 and 75 ms, so the total can fall slightly short.
        ObjectAnimator scaleAnimationStep1 = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 0f, peakScale),
                PropertyValuesHolder.ofFloat("scaleY", 0f, peakScale));
        scaleAnimationStep1.setDuration(duration/2);

        final float finalPeakScale = peakScale;
        final float finalReboundScale = reboundScale;


        // ObjectAnimator still calls onAnimationEnd after onAnimationCancel, so this flag stops a
        // cancelled first stage from chaining into the second. onAnimationStart clears the flag,
        // so a restarted animator chains again.
        scaleAnimationStep1.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (cancelled) {
                    return;
                }
                // The second and third stages are new animators that cannot be reached from the
                // returned Animator. Cancelling it after the first stage has finished does not
                // stop the rest of the bounce.
                ObjectAnimator scaleAnimationStep2 = ObjectAnimator.ofPropertyValuesHolder(v,
                        PropertyValuesHolder.ofFloat("scaleX", finalPeakScale, finalReboundScale),
                        PropertyValuesHolder.ofFloat("scaleY", finalPeakScale, finalReboundScale));
                scaleAnimationStep2.setDuration(duration/4);

                scaleAnimationStep2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ObjectAnimator scaleAnimationStep3 = ObjectAnimator.ofPropertyValuesHolder(v,
                                PropertyValuesHolder.ofFloat("scaleX", finalReboundScale, 1),
                                PropertyValuesHolder.ofFloat("scaleY", finalReboundScale, 1));
                        scaleAnimationStep3.setDuration(duration/4);
                        scaleAnimationStep3.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                scaleAnimationStep2.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Returned unstarted, so the caller must call start().
        return scaleAnimationStep1;
    }
}

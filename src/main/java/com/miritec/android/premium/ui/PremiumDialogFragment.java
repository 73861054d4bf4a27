/*
 * Base for premium pop-up dialogs that a priority manager queues under the PREMIUM category. It
 * sets up a cancelable, translucent, untitled window and dismisses it when a touch lands outside
 * the view with id hook_dialog_background. On start, the view with id dialog_main fades in over
 * 400 ms while it bounces in scale. dismiss first fades the whole view out over 400 ms and only
 * then really dismisses. Subclasses must supply a layout with both ids.
 */
package com.miritec.android.premium.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ViewScaleAnimator;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

public abstract class PremiumDialogFragment extends PriorityDialogFragment {

    /**
     * True while the fade-out runs, so repeated dismiss calls during it don't start more
     * animations or dismiss twice.
     */
    private boolean mIsDismissing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View v = getView();
        final View backgroundView = v.findViewById(R.id.hook_dialog_background);
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-based, which matches getLocationOnScreen, so the
                // bounds check works wherever the dialog window sits.
                float x = event.getRawX();
                float y = event.getRawY();

                int[] backgroundLocation = new int[2];
                backgroundView.getLocationOnScreen(backgroundLocation);

                if (x < backgroundLocation[0]
                        || x > backgroundLocation[0] + backgroundView.getWidth()
                        || y < backgroundLocation[1]
                        || y > backgroundLocation[1] + backgroundView.getHeight()) {
                    dismiss();
                    // A touch outside the background is consumed and closes the dialog. A touch
                    // inside returns false so it goes on to the child views.
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        View mainView = getView().findViewById(R.id.dialog_main);
        ViewScaleAnimator.createBounceAnimator(mainView, 400, 1.2f, 0.9f).start();
        ObjectAnimator a = ObjectAnimator.ofFloat(mainView, "alpha", 0.0f, 1.0f);
        a.setDuration(400);
        a.start();
    }

    @Override
    public void dismiss() {
        if (mIsDismissing) {
            return;
        }
        mIsDismissing = true;
        ObjectAnimator a = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
        a.setDuration(400);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared and the base dismiss is called only once the fade ends, so
                // the dialog stays on screen until it is fully transparent.
                mIsDismissing = false;
                PremiumDialogFragment.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        a.start();
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return DialogPriorityManager.Category.PREMIUM;
    }
}

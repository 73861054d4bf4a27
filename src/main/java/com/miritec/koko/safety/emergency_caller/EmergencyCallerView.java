/*
 * Countdown screen for the emergency caller. On attachment it binds its views, attaches to the
 * presenter and collects nine of its ten circle views. showCountdown then counts down in the
 * countdown text while the circles pulse in turn: the first circle at once, the rest at one-second
 * steps through a Handler. Cancel marks the view cancelled, which freezes the text, and asks the
 * presenter to cancel. showCallDialog pops the current controller, and detaching drops any circle
 * starts still pending.
 */
package com.miritec.koko.safety.emergency_caller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class EmergencyCallerView extends FrameLayout implements EmergencyCallerView2 {

    @BindView(R2.id.countdown)
    TextView countdown;
    /**
     * Must be set before attachment, because onAttachedToWindow attaches the view to it.
     */
    EmergencyCallerPresenter presenter;
    @BindView(R2.id.animating_circle_1)
    View animatingCircle1;
    @BindView(R2.id.animating_circle_10)
    View animatingCircle10;
    @BindView(R2.id.animating_circle_2)
    View animatingCircle2;
    @BindView(R2.id.animating_circle_3)
    View animatingCircle3;
    @BindView(R2.id.animating_circle_4)
    View animatingCircle4;
    @BindView(R2.id.animating_circle_5)
    View animatingCircle5;
    @BindView(R2.id.animating_circle_6)
    View animatingCircle6;
    @BindView(R2.id.animating_circle_7)
    View animatingCircle7;
    @BindView(R2.id.animating_circle_8)
    View animatingCircle8;
    @BindView(R2.id.animating_circle_9)
    View animatingCircle9;
    private int remainingSeconds;
    private View[] animatingCircles;
    private final int delayMs = 1000;
    /**
     * Once set, it stays true for this view, so later animation callbacks leave the countdown text
     * as it is.
     */
    private boolean cancelled;
    /**
     * One animation reused by every showCountdown call; reset() there rewinds it before its
     * settings change.
     */
    private AlphaAnimation repeatAnimation = new AlphaAnimation(1, 0);
    /**
     * Queue for the delayed circle starts; removing its callbacks cancels circles that have not
     * started yet.
     */
    private final Handler circleHandler = new Handler();

    public EmergencyCallerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPresenter(EmergencyCallerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);
        presenter.attachView(this);

        // animatingCircle1 is left out because init starts it directly. The array holds circles 2
        // to 10 in order, so circle 2 starts after one second and circle 10 after nine.
        animatingCircles = new View[]{
                animatingCircle2, animatingCircle3, animatingCircle4, animatingCircle5
                , animatingCircle6, animatingCircle7, animatingCircle8, animatingCircle9
                , animatingCircle10,
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Dropping the pending posts stops queued runnables from animating circles after this view
        // has left the window.
        circleHandler.removeCallbacksAndMessages(null);
        animatingCircles = null;
    }

    @OnClick(R2.id.cancel_button)
    void onClickCancel(View view) {
        cancelled = true;
        presenter.cancelEmergency();
    }

    @Override
    public Context getViewContext() {
        // Returns what ViewUtils.getActivity finds for this view's context; init loads the circle
        // animations with it.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void showCountdown(int seconds) {
        // Clears what a previous call started, so a repeated countdown restarts from the new value
        // instead of stacking circle posts.
        repeatAnimation.reset();
        circleHandler.removeCallbacksAndMessages(null);
        this.countdown.clearAnimation();
        for (View animatingCircle : animatingCircles) {
            if (animatingCircle != null) {
                animatingCircle.clearAnimation();
            }
        }

        remainingSeconds = seconds;

        init();

        repeatAnimation.setInterpolator(new AccelerateInterpolator());
        repeatAnimation.setRepeatMode(Animation.RESTART);
        // A repeat count of N gives N+1 one-second runs, and onAnimationStart also counts as a
        // repeat. For seconds = 10 the text shows 10 at the start, then 9 down to 0 over the ten
        // repeats, leaving remainingSeconds at -1, which the >= 0 check then skips.
        repeatAnimation.setRepeatCount(remainingSeconds);
        repeatAnimation.setDuration(delayMs);
        repeatAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (cancelled) {
                    return;
                }
                // When the last run ends without a cancel, the countdown text is hidden.
                countdown.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (cancelled) {
                    return;
                }
                if (remainingSeconds >= 0) {
                    countdown.setText(String.valueOf(remainingSeconds--));
                }
            }
        });

        countdown.setAnimation(repeatAnimation);
        // setAnimation attaches the animation to the text view, and startNow begins it at once
        // instead of waiting for a start time.
        repeatAnimation.startNow();
    }

    private void init() {
        //start first circle
        Animation animation1 = AnimationUtils.loadAnimation(getViewContext(), R.anim.help_alert_animation);
        animatingCircle1.startAnimation(animation1);

        //start all animating circles with delay
        int delay = 0;
        for (View circle : animatingCircles) {
            // delay is raised before posting, so the first array entry waits 1000 ms rather than
            // 0.
            ++delay;
            // The Handler was built without a looper, so it uses the constructing thread's
            // looper, here the UI thread.
            circleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each run loads a fresh Animation, so the circles do not share one
                    // animation's timing.
                    Animation animation = AnimationUtils.loadAnimation(getViewContext(), R.anim.help_alert_animation);
                    circle.startAnimation(animation);
                }
            }, delay * 1000);
        }

    }

    @Override
    public void showCallDialog() {
        // Closes this screen by popping the current controller from the router found for this
        // view.
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @Override
    public void render(ViewState viewState) {
    }

    @Override
    public void addChild(MvpView child) {
    }

    @Override
    public void renderOverlay(ViewState viewState) {
    }

    @Override
    public void removeChild(MvpView child) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public View getView() {
        return this;
    }
}

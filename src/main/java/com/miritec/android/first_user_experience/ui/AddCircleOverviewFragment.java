/*
 * Shows an introduction to circles with a looping fade-through of picture frames, and lets the
 * user add a circle or skip. Two flags read from the arguments in onCreate decide the texts, which
 * views are hidden, which frames the animation plays and which metrics events are logged.
 * onCreateView builds the animator set. onResume loads the images, resets them and starts the
 * loop. onPause stops the loop and may release the images. Adding a circle goes through
 * OnboardingAddCircleActivity for a result, and both that path and skipping end in proceed(),
 * which either hands off to FueNavigator or finishes the host activity with RESULT_OK.
 */
package com.miritec.android.first_user_experience.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.LinearLayoutWithSizeChangeListener;

public class AddCircleOverviewFragment extends NewBaseFragment {

    /**
     * Request code passed to OnboardingAddCircleActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CREATE_CIRCLE = 1;

    private boolean isOnboarding = false;
    private boolean isForInvitee = false;
    private LinearLayoutWithSizeChangeListener circleOverviewView;
    private ImageView frame1;
    private ImageView frame1b;
    private ImageView frame1c;
    private ImageView frame2;
    private ImageView frame3;
    /**
     * Built in onCreateView, then started in onResume and cancelled in onPause, so onCreateView
     * must run before the first resume.
     */
    private AnimatorSet frameAnimatorSet;
    private ScrollView scrollView;
    private View animationView;
    private View innerContainer;

    /**
     * The bundle keys here must match the ones read in onCreate.
     */
    public static AddCircleOverviewFragment newInstance(boolean isOnboarding, boolean isForInvitee) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_ONBOARDING", isOnboarding);
        bundle.putBoolean("EXTRA_FOR_INVITEE", isForInvitee);
        AddCircleOverviewFragment fragment = new AddCircleOverviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment has to be created through
        // newInstance or with an equivalent bundle.
        isOnboarding = getArguments().getBoolean("EXTRA_IS_ONBOARDING");
        isForInvitee = getArguments().getBoolean("EXTRA_FOR_INVITEE");

        // Logged once per creation, and logged again from onActivityResult when the add-circle
        // screen is cancelled.
        trackScreenView();
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(final Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a LinearLayoutWithSizeChangeListener or this cast fails.
        circleOverviewView = (LinearLayoutWithSizeChangeListener) inflater.inflate(R.layout.onboarding_add_circle_overview, null);

        // The listener reads scrollView, innerContainer, animationView and frame1, which are only
        // assigned further down in this method.
        circleOverviewView.setOnSizeChangeListener(sizeChangeListener);

        if (isForInvitee) {
            ((TextView) circleOverviewView.findViewById(R.id.headline)).setText(R.string.circles_for_everyone);
            ((TextView) circleOverviewView.findViewById(R.id.subheadline)).setText(R.string.make_your_own_circle_for);
        }

        ((Button) circleOverviewView.findViewById(R.id.button_add_circle)).setOnClickListener(addCircleClickListener);
        ((Button) circleOverviewView.findViewById(R.id.button_skip)).setOnClickListener(skipClickListener);

        scrollView = (ScrollView) circleOverviewView.findViewById(R.id.scrollview);
        innerContainer = circleOverviewView.findViewById(R.id.scrollview_inner_container);

        animationView = circleOverviewView.findViewById(R.id.animation);
        frame1 = (ImageView) circleOverviewView.findViewById(R.id.frame_1);
        frame2 = (ImageView) circleOverviewView.findViewById(R.id.frame_2);
        frame3 = (ImageView) circleOverviewView.findViewById(R.id.frame_3);

        // Outside onboarding the step indicator and skip button are hidden, so only the add button
        // remains; an invitee outside onboarding gets the same headline set twice.
        if (!isOnboarding) {
            ((TextView) circleOverviewView.findViewById(R.id.headline)).setText(R.string.circles_for_everyone);
            circleOverviewView.findViewById(R.id.button_skip).setVisibility(View.GONE);
            circleOverviewView.findViewById(R.id.steps).setVisibility(View.GONE);
        }

        float originalAlpha = 0f;
        float finalAlpha = 1f;

        // This is the template for every fade-in: 1500 ms from invisible to opaque.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(frame1, "alpha", originalAlpha, finalAlpha);
        fadeIn.setDuration(1500);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(frame1, "alpha", finalAlpha, originalAlpha);
        fadeOut.setDuration(1500);
        // The 1000 ms delay holds each frame fully visible before it fades, so one frame takes
        // 1500 + 1000 + 1500 = 4000 ms.
        fadeOut.setStartDelay(1000);

        // clone() keeps duration and start delay, so only the target changes for each frame.
        ObjectAnimator frame2FadeIn = fadeIn.clone();
        frame2FadeIn.setTarget(frame2);
        ObjectAnimator frame2FadeOut = fadeOut.clone();
        frame2FadeOut.setTarget(frame2);

        ObjectAnimator frame3FadeIn = fadeIn.clone();
        frame3FadeIn.setTarget(frame3);
        ObjectAnimator frame3FadeOut = fadeOut.clone();
        frame3FadeOut.setTarget(frame3);

        frameAnimatorSet = new AnimatorSet();

        // The regular sequence plays frames 1, 2 and 3, which is 3 × 4000 = 12000 ms per loop.
        if (!isForInvitee) {
            frameAnimatorSet.playSequentially(
                    fadeIn,
                    fadeOut,
                    frame2FadeIn,
                    frame2FadeOut,
                    frame3FadeIn,
                    frame3FadeOut
            );
        } else {
            // The invitee frames are looked up and shown only here, so frame1b and frame1c stay
            // null in the regular case; onResume and onPause check for that.
            frame1b = (ImageView) circleOverviewView.findViewById(R.id.frame_invitee_1);
            frame1b.setVisibility(View.VISIBLE);
            frame1c = (ImageView) circleOverviewView.findViewById(R.id.frame_invitee_2);
            frame1c.setVisibility(View.VISIBLE);

            ObjectAnimator frame1bFadeIn = fadeIn.clone();
            frame1bFadeIn.setTarget(frame1b);
            ObjectAnimator frame1bFadeOut = fadeOut.clone();
            frame1bFadeOut.setTarget(frame1b);

            ObjectAnimator frame1cFadeIn = fadeIn.clone();
            frame1cFadeIn.setTarget(frame1c);
            ObjectAnimator frame1cFadeOut = fadeOut.clone();
            frame1cFadeOut.setTarget(frame1c);

            // Invitees see their two extra frames before the shared three, which gives 5 × 4000 =
            // 20000 ms per loop.
            frameAnimatorSet.playSequentially(
                    frame1bFadeIn,
                    frame1bFadeOut,
                    frame1cFadeIn,
                    frame1cFadeOut,
                    fadeIn,
                    fadeOut,
                    frame2FadeIn,
                    frame2FadeOut,
                    frame3FadeIn,
                    frame3FadeOut
            );
        }

        return circleOverviewView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Images are set again on every resume because onPause may have cleared them.
        frame1.setImageResource(R.drawable.onboarding_add_circle_animation_1);
        frame2.setImageResource(R.drawable.onboarding_add_circle_animation_2);
        frame3.setImageResource(R.drawable.onboarding_add_circle_animation_3);

        if (frame1b != null && frame1c != null) {
            frame1b.setImageResource(R.drawable.onboarding_invitee_add_circle_animation_1);
            frame1c.setImageResource(R.drawable.onboarding_invitee_add_circle_animation_2);
        }

        float targetAlpha = 0;

        // Every frame starts hidden, because in a sequential set a frame's alpha is only touched
        // once its own fade-in begins; without this, later frames would show before their turn.
        frame1.setAlpha(targetAlpha);
        frame2.setAlpha(targetAlpha);
        frame3.setAlpha(targetAlpha);

        // isForInvitee being true means onCreateView assigned frame1b and frame1c.
        if (isForInvitee) {
            frame1b.setAlpha(targetAlpha);
            frame1c.setAlpha(targetAlpha);
        }

        // Restart the animation whenever it ends so it loops
        frameAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                frameAnimatorSet.setStartDelay(0);
                // A fresh listener is added on each resume; onPause removes it, so restarts never
                // stack up.
                frameAnimatorSet.start();
            }
        });

        frameAnimatorSet.start();
    }

    /**
     * Onboarding picks the event name by invitee flag; any other entry logs a single intro event.
     */
    private void trackScreenView() {
        if (isOnboarding) {
            Metrics.logEvent(isForInvitee ? "invited-2nd-circle" : "create-2nd-circle");
        } else {
            Metrics.logEvent("circle-intro");
        }
    }

    private View.OnClickListener addCircleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The result comes back through onActivityResult with REQUEST_CREATE_CIRCLE.
            OnboardingAddCircleActivity.startForResult(AddCircleOverviewFragment.this, REQUEST_CREATE_CIRCLE, isOnboarding, isForInvitee);
        }
    };

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The skip button is hidden outside onboarding, so only the onboarding event names are
            // needed here.
            Metrics.logEvent(isForInvitee ? "invited-2nd-circle-skip" : "create-2nd-circle-skip");
            proceed();
        }
    };

    private LinearLayoutWithSizeChangeListener.OnSizeChangeListener sizeChangeListener = new LinearLayoutWithSizeChangeListener.OnSizeChangeListener() {
        @Override
        public void onSizeChanged(int w, int h) {
            // Worked case: scroll view 800 px, inner content 900 px, so the overflow is 100 px; an
            // animation area of 400 px is asked to become 300 px so the content fits.
            int scrollViewHeight = scrollView.getHeight();
            int fullContentHeight = innerContainer.getHeight();
            int contentOverflowHeight = fullContentHeight - scrollViewHeight;
            int newAnimationContainerHeight = animationView.getHeight() - contentOverflowHeight;

            // Shrink the animation area so the content fits without scrolling
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
            if (params.height != newAnimationContainerHeight) {
                // The height is capped at frame1's intrinsic drawable height, so when content
                // underflows (negative overflow) the area grows only up to the picture's own size;
                // frame1 must hold a drawable here.
                params.height = Math.min(frame1.getDrawable().getIntrinsicHeight(), newAnimationContainerHeight);
                animationView.setLayoutParams(params);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUEST_CREATE_CIRCLE moves on; other OK request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CREATE_CIRCLE:
                    proceed();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The user is back on this screen, so the view is logged again.
            trackScreenView();
        }
    }

    /**
     * An invitee in onboarding goes to FueNavigator.finishToMainMap; every other case finishes
     * with RESULT_OK.
     */
    private void proceed() {
        if (isOnboarding) {
            if (isForInvitee) {
                FueNavigator.finishToMainMap(mActivity);
            } else {
                setResultAndFinish();
            }
        } else {
            setResultAndFinish();
        }
    }

    private void setResultAndFinish() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners go first because cancel() also reports animation end, which would otherwise
        // restart the loop.
        frameAnimatorSet.removeAllListeners();
        frameAnimatorSet.cancel();

        // Release the frame bitmaps if the fragment did not come back shortly
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment resumed in the meantime, the images onResume just set stay in
                // place.
                if (!isResumed()) {
                    frame1.setImageBitmap(null);
                    frame2.setImageBitmap(null);
                    frame3.setImageBitmap(null);

                    if (frame1b != null && frame1c != null) {
                        frame1b.setImageBitmap(null);
                        frame1c.setImageBitmap(null);
                    }
                }
            }
        }, 500);
    }
}

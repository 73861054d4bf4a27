/*
 * Draws the plus menu as an overlay: a plus button and six shortcut buttons that fan upward when
 * opened. Taps go to the presenter, pass through the interactor and come back as toggleMenu.
 * Opening runs resetMenu, which makes the view INVISIBLE and posts positionButtons; that stacks
 * every button at the bottom centre and calls showMenu, which fades in, turns the plus 45 degrees,
 * runs a circular reveal and slides the buttons out. Closing reverses this and goes GONE when the
 * fade-out ends. The cached fade animations double as a busy flag that turns toggles during a
 * transition into no-ops.
 */
package com.miritec.koko.plus;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.koko.R;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PlusView extends LinearLayout implements PlusViewContract {
    /**
     * Must be set through setPresenter before the view is attached, since attach, detach and every
     * tap dereference it.
     */
    PlusPresenter<PlusView> presenter;

    /**
     * Bound in initView. Their layout params are cast to FrameLayout.LayoutParams when positioned
     * and moved, so each must sit directly in a FrameLayout in plus_view.
     */
    @BindView(R.id.butt_add_place)
    View addPlaceButt;

    @BindView(R.id.butt_invite)
    View inviteButt;

    @BindView(R.id.butt_checkin)
    View checkinButt;

    @BindView(R.id.butt_help_alert)
    View helpAlertButt;

    @BindView(R.id.butt_add_circle)
    View addCircleButt;

    @BindView(R.id.butt_plus)
    View plusButt;

    @BindView(R.id.butt_love_note)
    View loveNoteButt;

    /**
     * Each animation is built on first use and reused; a fade that exists and has not ended makes
     * resetMenu and hideMenu return early.
     */
    private Animation fadeInAnimation;

    private Animation fadeOutAnimation;

    private Animation rotateInAnimation;

    private Animation rotateOutAnimation;

    public void setPresenter(PlusPresenter<PlusView> presenter) {
        this.presenter = presenter;
    }

    public PlusView(Context context) {
        super(context);

        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {

        //Cancel a fade-out in progress
        if (fadeOutAnimation != null && !fadeOutAnimation.hasEnded()) {
            // GONE is set directly so that a detach mid-fade still leaves the view hidden, as a
            // completed fade-out would.
            fadeOutAnimation.cancel();
            setVisibility(View.GONE);
        }

        super.onDetachedFromWindow();

        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void addChild(MvpView view) {
        View child = view.getView();
        child.setLayoutParams(new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(child);
    }

    @Override
    public void removeChild(MvpView view) {
        removeView(view.getView());
    }

    @Override
    public void refresh() {
        removeAllViews();
    }

    @Override
    public void render(ViewState viewState) {
        hideMenu();
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * View inflation
     */
    private void initView() {
        // Inflates plus_view into this view, then binds the button fields; ButterKnife.bind needs
        // the inflated children in place to find them.
        inflate(getContext(), R.layout.plus_view, this);
        ButterKnife.bind(this);
        // Taps on this view that no child consumes toggle the menu, so tapping the backdrop closes
        // an open menu.
        setOnClickListener(this::onPlusClicked);
        // Starting GONE makes the first toggleMenu take the open path.
        setVisibility(View.GONE);
    }

    private void onPlusClicked(View v) {
        presenter.toggleMenu();
    }

    /**
     * Shortcut taps stay off for the whole transition; they come back one by one as each slide-out
     * ends.
     */
    private void clearClickListeners() {
        addCircleButt.setOnClickListener(null);
        inviteButt.setOnClickListener(null);
        checkinButt.setOnClickListener(null);
        helpAlertButt.setOnClickListener(null);
        addPlaceButt.setOnClickListener(null);
        loveNoteButt.setOnClickListener(null);
    }

    /**
     * Maps a button back to its handler; any other view, including the plus button, gets nothing.
     */
    private void setClickListener(View v) {
        if (v == addCircleButt) {
            addCircleButt.setOnClickListener(this::onAddCircleClicked);
        } else if (v == inviteButt) {
            inviteButt.setOnClickListener(this::onInviteClicked);
        } else if (v == checkinButt) {
            checkinButt.setOnClickListener(this::onCheckinClicked);
        } else if (v == helpAlertButt) {
            helpAlertButt.setOnClickListener(this::onHelpAlertClicked);
        } else if (v == addPlaceButt) {
            addPlaceButt.setOnClickListener(this::onAddPlaceClicked);
        } else if (v == loveNoteButt) {
            loveNoteButt.setOnClickListener(this::onLoveNoteClicked);
        }
    }

    private void onAddCircleClicked(View v) {
        presenter.onAddCircleClicked();
    }

    private void onInviteClicked(View v) {
        presenter.onInviteClicked();
    }

    private void onCheckinClicked(View v) {
        presenter.onCheckInClicked();
    }

    private void onHelpAlertClicked(View v) {
        presenter.onHelpAlertClicked();
    }

    private void onAddPlaceClicked(View v) {
        presenter.onAddPlaceClicked();
    }

    private void onLoveNoteClicked(View v) {
        presenter.onLoveNoteClicked();
    }

    private void positionButtons() {
        // Reads this view's own size, so it only works after a layout pass; before that, both
        // values are 0.
        int centerX = getWidth() / 2;
        int bottom = getHeight();
        // Rows differ only in which heights feed the top margin. Every button ends up centred on
        // the same column above the bottom edge, and animateButtons spreads them out from there.
        layoutButtonRow(centerX, bottom, loveNoteButt);
        layoutButtonRow(centerX, bottom, addCircleButt, inviteButt);
        layoutButtonRow(centerX, bottom, checkinButt, helpAlertButt, addPlaceButt);
        layoutButtonRow(centerX, bottom, plusButt);
        showMenu();
    }

    /**
     * Places each button's top-left corner by margins. For a 1080 by 1920 view and buttons 160 and
     * 140 tall, top is 1920 - 140 = 1780 for the whole row, and a 160-wide button gets left 540 -
     * 80 = 460.
     */
    private void layoutButtonRow(int centerX, int bottom, View... buttons) {
        int top = Integer.MAX_VALUE;
        for (View v : buttons) {
            top = Math.min(top, v.getHeight());
        }
        top = bottom - top;
        for (View v : buttons) {
            int left = centerX - v.getWidth() / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(left, top, 0, 0);
            v.setLayoutParams(params);
        }
    }

    /**
     * Slides button by (deltaX, deltaY) over 200 ms. A TranslateAnimation moves only the drawing. When
     * restoring, the end listener moves the margins by the same delta so the button really sits
     * there, and the click is re-enabled 100 ms later. Without restoring, the translation is
     * dropped when it ends.
     */
    private void animateButton(View button, int deltaX, int deltaY, boolean restoreClickListenerOnEnd) {
        // Clearing first means a tap can't fire while the button is sliding, in either direction.
        button.setOnClickListener(null);
        TranslateAnimation anim = new TranslateAnimation(0, deltaX, 0, deltaY);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(200);
        if (restoreClickListenerOnEnd) {
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.cancel();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
                    // Margins grow by the delta on every opening slide. Closing never moves them
                    // back, and the next open resets them in positionButtons, so offsets do not
                    // pile up across cycles.
                    params.setMargins(params.leftMargin + deltaX, params.topMargin + deltaY, 0, 0);
                    button.setLayoutParams(params);
                    postDelayed(() -> setClickListener(button), 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        //Start animation
        button.startAnimation(anim);
    }

    private void animateButtons(boolean open) {
        // Offsets are in eighths of the view's larger and smaller sides. For 1080 by 1920, large =
        // 240 and small = 135. Opening sends love-note up 720; add-circle and invite go up 480 and
        // 135 to either side; check-in and add-place go up 240 and 270 to either side; help-alert
        // goes straight up 240.
        int largeDimension = Math.max(getWidth(), getHeight());
        int smallDimension = Math.min(getWidth(), getHeight());

        largeDimension /= 8;
        smallDimension /= 8;

        // Opening uses negative deltas, up and out, and restores clicks at the end; closing uses
        // positive ones and leaves clicks off.
        int sign = open ? -1 : 1;
        animateButton(loveNoteButt, 0, sign * largeDimension * 3, sign == -1);
        animateButton(addCircleButt, sign * smallDimension, sign * largeDimension * 2, sign == -1);
        animateButton(inviteButt, sign * -1 * smallDimension, sign * largeDimension * 2, sign == -1);
        animateButton(checkinButt, sign * 2 * smallDimension, sign * largeDimension, sign == -1);
        animateButton(helpAlertButt, 0, sign * largeDimension, sign == -1);
        animateButton(addPlaceButt, sign * -2 * smallDimension, sign * largeDimension, sign == -1);

    }

    /**
     * Prepares the menu to be shown. The buttons are positioned in a post, because this can only happen after the
     * layout pass.
     */
    private void resetMenu() {
        // A toggle while either fade is running is ignored.
        if ((fadeInAnimation != null && !fadeInAnimation.hasEnded()) ||
                (fadeOutAnimation != null && !fadeOutAnimation.hasEnded())) {
            return;
        }
        clearClickListeners();
        // INVISIBLE rather than GONE keeps the view in layout, so it gets a real size without
        // being drawn before the buttons are placed.
        setVisibility(View.INVISIBLE);

        //Get dimensions. Positioning of buttons can happen only after layout pass
        post(this::positionButtons);
    }

    private void showMenu() {
        clearAnimation();

        setVisibility(View.VISIBLE);
        bringToFront();

        //Fade in
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0f, 1f);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            fadeInAnimation.setDuration(200);
        }
        startAnimation(fadeInAnimation);

        //Rotate plus
        plusButt.clearAnimation();
        if (rotateInAnimation == null) {
            rotateInAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Fill-after keeps the plus turned at 45 degrees while the menu is open; the turn back
            // needs no fill since it ends at 0.
            rotateInAnimation.setFillAfter(true);
            rotateInAnimation.setDuration(200);
        }
        plusButt.startAnimation(rotateInAnimation);

        circularReveal(true);
        animateButtons(true);
    }

    /**
     * Slide down an opened plusMenu
     */
    private void hideMenu() {
        if ((fadeInAnimation != null && !fadeInAnimation.hasEnded()) ||
                (fadeOutAnimation != null && !fadeOutAnimation.hasEnded())) {
            return;
        }

        // Taps are cut before anything moves, and the slide-back does not restore them.
        clearClickListeners();

        clearAnimation();

        //Fade out
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setDuration(200);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view goes GONE only after the fade-out has played. Until then it stays
                    // VISIBLE, which toggleMenu reads as open, and the busy guard turns that
                    // toggle into a no-op.
                    setVisibility(View.GONE);
                }
            });
        }
        startAnimation(fadeOutAnimation);

        //Rotate plus
        plusButt.clearAnimation();
        if (rotateOutAnimation == null) {
            rotateOutAnimation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateOutAnimation.setDuration(200);
        }
        plusButt.startAnimation(rotateOutAnimation);

        circularReveal(false);
        animateButtons(false);
    }

    void circularReveal(boolean open) {
        // Circular reveal needs Lollipop or later; older devices get only the fades and slides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Centred on the middle of the bottom edge. For 1080 by 1920, the circle grows from (540,
        // 1920) with radius 0 to 1920 when opening, and shrinks the other way when closing.
        int centerX = (getMeasuredWidth()) / 2;
        int centerY = getMeasuredHeight();
        int startRadius;
        int endRadius = Math.max(getWidth(), getHeight());

        if (open) {
            startRadius = 0;
        } else {
            startRadius = endRadius;
            endRadius = 0;
        }

        // Create the animator for this view
        Animator anim =
                ViewAnimationUtils.createCircularReveal(this, centerX, centerY, startRadius, endRadius);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(200);

        // Start the animation
        anim.start();
    }

    @Override
    public void toggleMenu() {
        // INVISIBLE counts as closed, so only a fully shown menu takes the hide path.
        if (getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            resetMenu();
        }
    }

    @Override
    public void navigateTo(ViewState viewState) {

        // The menu starts closing before the screen is pushed, even when no router is found.
        hideMenu();

        Router router = ConductorUtils.findRouter(this);
        if (router != null) {
            // The view state must be a ControllerScreen or the cast throws. The pushed transaction
            // slides horizontally both ways; the push handler is built with false, which in
            // Conductor keeps the previous view instead of removing it.
            router.pushController(RouterTransaction.with(((ControllerScreen) viewState).getController())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler(false)));
        }
    }

    @Override
    public void showLoveNoteButton() {
        // Only ever shows the button; nothing in this class hides it again.
        loveNoteButt.setVisibility(VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }
}

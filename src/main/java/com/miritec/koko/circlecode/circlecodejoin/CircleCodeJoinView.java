/*
 * Shows the join screen: a code entry field, a submit button with a reveal animation and a
 * progress bar, and a toolbar. Attaching to the window binds the child views, attaches the
 * presenter and focuses the code field with the keyboard open; detaching detaches the presenter.
 * Typing keeps the submit button enabled only while every field holds a character, and submitting
 * passes the collected code to the presenter. The remaining methods implement the
 * CircleCodeJoinView2 display contract, and the Conductor hooks other than render are empty.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.koko.R;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class CircleCodeJoinView extends FrameLayout implements CircleCodeJoinView2 {
    @BindView(R.id.circle_code_input_view) CodeInputView codeInputView;
    @BindView(R.id.submit_button) Button        submitButton;
    @BindView(R.id.submit_button_bg) Button        submitButtonBg;
    @BindView(R.id.progress_bar) ProgressBar   progressBar;
    @BindView(R.id.enter_code_detail_text) TextView      enterCodeDetailText;
    /**
     * Kept from the constructor and used both for the join call and for toasts.
     */
    private Context context;


    /**
     * Must be set through setPresenter before the view is attached, since onAttachedToWindow calls
     * attachView on it.
     */
    private CircleCodeJoinPresenter2<CircleCodeJoinView> presenter;


    public void setPresenter(CircleCodeJoinPresenter2<CircleCodeJoinView> presenter) {
        this.presenter = presenter;
    }

    public CircleCodeJoinView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleCodeJoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns the Activity that ViewUtils finds from this view's context; showError uses it to
     * hide the soft keyboard.
     */
    @Override public android.content.Context getViewContext() {
        return ViewUtils.getActivity(this.getContext());
    }


    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding runs first because every later step reads a bound child view.
        ButterKnife.bind(this);
        this.presenter.attachView(this);
        setupToolbar();
        // The listener is set only after binding, since codeInputView is null until then.
        codeInputView.setOnCodeChangeListener(codeChangeListener);
        codeInputView.focusField(true);
       enterCodeDetailText.setText(R.string.get_the_code_from_person_setting_up_circle);
        ViewUtils.showKeyboard(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.presenter.detachView(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.circles_join_a_circle);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Conductor renders a pushed screen by placing the given state into this view.
     */
    @Override public void render(ViewState state) {
        ConductorUtils.pushScreenToView(state, this);
    }

    @Override public void renderOverlay(ViewState state) {

    }

    @Override public void addChild(MvpView child) {

    }

    @Override public void removeChild(MvpView child) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Updated from the input on every code change; null while any field is empty.
     */
    String enteredCode;

    private CodeInputView.OnCodeChangeListener codeChangeListener = new CodeInputView.OnCodeChangeListener() {
        @Override public void onCodeChanged(boolean isFilled) {
            updateSubmitButton();
        }

        @Override public void onEnterPressed() {
            // Enter from the keyboard only submits through the button when it is enabled, so an
            // incomplete code never reaches the presenter this way.
            if(submitButton.isEnabled()) {
                submitButton.performClick();
            }
        }
    };

    @OnClick public void submitClicked() {
        // The presenter is called before the animation starts, so the request is already under way
        // while the button reveals the progress state.
        presenter.joinCircle(context, enteredCode);
        animateSubmit();
    }

    private void updateSubmitButton() {
        this.enteredCode = codeInputView.getCode();
        // getCode returns null until all fields hold a character, so with six fields, five typed
        // characters keep the button disabled and the sixth enables it.
        if (enteredCode != null) {
           submitButton.setEnabled(true);
        } else {
           submitButton.setEnabled(false);
        }
    }

    /**
     * Makes the submit button visible again and hides both the reveal background and the progress
     * bar.
     */
    @Override public void showLoading() {
        submitButton.setVisibility(VISIBLE);
        submitButtonBg.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Closes the screen by popping the current controller off the hosting BaseActivity's router;
     * the view's context must be that activity.
     */
    @Override public void hideLoading() {
        ((BaseActivity) getContext()).getRouter().popCurrentController();
    }

    @Override public void showError() {
        AndroidUtils.hideSoftInput(this.getViewContext(), this.getWindowToken());
    }

    @Override public void showMessage(String message) {
        AndroidUtils.makeCustomToast(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the selection back on the field the user was last on, so a retry can overwrite it.
     */
    @Override public void showSuccess() {
        codeInputView.focusCurrent();
    }

    private void animateSubmit() {
        // Tints the spinner white so it shows over the revealed background.
        progressBar.getIndeterminateDrawable()
                   .setColorFilter(getResources().getColor(R2.color.white), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(VISIBLE);
        submitButtonBg.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // cx is width / 2 in the view's own coordinates, so width = 200 gives cx = 100. cy uses
            // height the same way, and the reveal radius grows from 0 to the background height.
            int cx = submitButtonBg.getWidth() / 2;
            int cy = submitButtonBg.getHeight() / 2;
            android.animation.Animator anim = ViewAnimationUtils.createCircularReveal(submitButtonBg,
                                                                                      cx, cy, 0f,
                                                                                      (float)submitButtonBg
                                                                                              .getHeight
                                                                                                      ());
            anim.start();
        } else {
            // Without the circular reveal on older versions, the submit button is simply hidden so
            // the background and progress bar show instead.
            submitButton.setVisibility(INVISIBLE);
        }
    }
}

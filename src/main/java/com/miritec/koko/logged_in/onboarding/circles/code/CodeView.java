/*
 * Join-by-code view: it inflates its layout, binds widgets with ButterKnife, and on attach links
 * itself to the presenter, shows the keyboard and listens to the code input. Each code change
 * stores the input's current code and enables submit when it is non-null. Submit sends that code
 * to the presenter and switches to a progress state, which the presenter later undoes through
 * resetSubmitButton, hideKeyboard and clearCode.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.circlecode.circlecodejoin.CodeInputView;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class CodeView extends BaseFueView implements CodeViewContract {
    private static final String TAG = "CodeView";
    /**
     * Latest code from the input, updated on every change; it stays null until the first change,
     * and submit sends whatever value is here.
     */
    String code;
    @BindView(R2.id.circle_code_input_view)
    CodeInputView codeInputView;
    @BindView(R2.id.create_new_circle_button)
    TextView createNewCircle;
    @BindView(R2.id.submit_button)
    Button submitButton;
    @BindView(R2.id.submit_button_bg)
    Button submitButtonBg;
    @BindView(R2.id.progress_bar)
    ProgressBar progressBar;
    private CodePresenter presenter;
    private CodeInputView.OnCodeChangeListener codeChangeListener = new CodeInputView.OnCodeChangeListener() {
        @Override
        public void onCodeChanged(boolean isValidPattern) {
            code = codeInputView.getCode();
            // The pattern flag is ignored; any non-null code enables submit, even one that
            // isValidPattern reports as not matching.
            submitButton.setEnabled(code != null);
        }

        @Override
        public void onEnterPressed() {

        }
    };

    public void setPresenter(CodePresenter presenter) {
        this.presenter = presenter;
    }

    public CodeView(Context context) {
        super(context);
        inflateLayout(R2.layout.onboard_circle_code_view);
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R2.layout.onboard_circle_code_view);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R2.layout.onboard_circle_code_view);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter must be set before attach, as CodeScreen does, or attachView throws
        // NullPointerException.
        ButterKnife.bind(this);
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        setupViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState vs) {
        ConductorUtils.pushScreenToView(vs, this);
    }

    private void inflateLayout(int res) {
        // attachToRoot is false, so the inflated tree is added only through setView; binding
        // against it fills the fields before attach.
        View view = LayoutInflater.from(getContext()).inflate(res, this, false);
        setView(view);
        ButterKnife.bind(this, view);
    }

    private void setupViews() {
        codeInputView.setOnCodeChangeListener(codeChangeListener);
        codeInputView.focusField(true);
        setTitle(R2.string.joining_a_circle);
    }

    @OnClick(R2.id.create_new_circle_button)
    void createNewCircleButtonClicked() {
        presenter.onCreateNewCircle();
    }

    @OnClick(R2.id.submit_button)
    public void submitClicked() {
        // Progress is shown right after the hand-off, since the result arrives asynchronously and
        // resetSubmitButton later reverses these visibility changes.
        presenter.onSubmitClicked(getViewContext(), code);
        showSubmitProgress();
    }

    public void resetSubmitButton() {
        submitButton.setVisibility(VISIBLE);
        submitButtonBg.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    public void hideKeyboard() {
        // Uses this view's window token, which Android returns as null once the view is detached.
        AndroidUtils.hideSoftInput(getViewContext(), getWindowToken());
    }

    public void clearCode() {
        // Moves focus back to the input's current field.
        codeInputView.focusCurrent();
    }

    @Override
    public View getView() {
        return this;
    }

    private void showSubmitProgress() {
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R2.color.white), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(VISIBLE);
        submitButtonBg.setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal grows from the button's center to a radius equal to its height; e.g. a
            // 200x48 button reveals from (100, 24), with the radius going from 0 to 48.
            int cx = submitButton.getWidth() / 2;
            int cy = submitButton.getHeight() / 2;
            int finalRadius = submitButton.getHeight();
            Animator anim = ViewAnimationUtils.createCircularReveal(submitButton, cx, cy, 0, finalRadius);
            anim.start();
        } else {
            // Below Lollipop there is no circular reveal, so the button is hidden outright.
            submitButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void addChild(MvpView childView) {
    }

    @Override
    public void removeChild(MvpView childView) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void renderOverlay(ViewState vs) {
    }
}

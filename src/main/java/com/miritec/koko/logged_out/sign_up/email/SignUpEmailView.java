/*
 * Custom view for the email sign-up step. Each constructor inflates the text-entry layout, sets
 * the window to resize for the keyboard and toggles the keyboard shortly after. Attaching to the
 * window registers with the presenter and wires the next button and text watcher. Detaching
 * unregisters, restores the soft input mode and disposes the next-click subscription. The
 * presenter must be set through setPresenter before the view is attached.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class SignUpEmailView extends BaseFueView implements SignUpEmailMvpView {

    @BindView(com.miritec.koko.R.id.custom_edit_text)
    TextFieldFormView email;
    /**
     * Stream of next-button clicks, replaced on every attach.
     */
    Observable<Object> emailObservable;

    SignUpEmailPresenter presenter;
    /**
     * Created anew in setupViews on each attach, and null until the first attach, hence the null
     * check on detach.
     */
    CompositeDisposable disposables;


    public void setPresenter(SignUpEmailPresenter presenter) {
        this.presenter = presenter;
    }

    public SignUpEmailView(Context context) {
        super(context);
        inflateLayout(R.layout.logged_out_text_view);
    }

    public SignUpEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.logged_out_text_view);
    }

    public SignUpEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.logged_out_text_view);
    }

    private void inflateLayout(@LayoutRes int layout) {
        //We want the keyboard to force the screen to be resized
        ViewUtils.getActivity(getContext())
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Inflated without attaching it to this view, then handed to setView; ButterKnife binds
        // the email field from that inner view.
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        setView(view);
        ButterKnife.bind(this, view);

        // The keyboard is toggled, not forced open, 300 ms after inflation; onAttachedToWindow
        // also calls showKeyboard directly.
        postDelayed(() -> showKeyboard(), 300);
    }

    private void showKeyboard() {
        ViewUtils.toggleKeyboard(getView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // presenter is used here, so a view attached without setPresenter throws
        // NullPointerException.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        setupViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);

        //We need to reset the window's soft input mode
        ViewUtils.getActivity(getContext())
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        if (disposables != null) {
            // Ends the next-click subscription so a detached view no longer submits.
            disposables.dispose();
        }
    }

    private void setupViews() {
        email.setEditTextHint(R.string.email_hint);
        setTitle(R.string.sign_up_email_view_title);
        emailObservable = nextClicks();
        disposables = new CompositeDisposable();
        disposables.add(
                emailObservable
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        // Submission happens right away; the keyboard is hidden 200 ms later,
                        // using this view's window token.
                        postDelayed(() -> hideKeyboard(), 200);
                        presenter.onEmailSubmitted();
                    }
                    private void hideKeyboard() {
                        ViewUtils.hideKeyboard(getContext(), getWindowToken());
                    }
                }));
        email.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextEnabled(presenter.isValidEmail(email.getText()));
            }
        });
    }

    //region SignUpEmailMvpView
    @Override
    public Context getViewContext() {
        // Resolves the activity from the context rather than returning the raw context.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void render(ViewState state) {
        ConductorUtils.pushScreenToView(state, this);
    }

    /**
     * Child views and overlays are not supported; these callbacks do nothing.
     */
    @Override
    public void addChild(MvpView child) {
    }

    @Override
    public void removeChild(MvpView child) {
    }

    @Override
    public void renderOverlay(ViewState state) {
    }

    @Override
    public void setProfileImage(RoundedBitmapDrawable profileImage) {
        setAvatar(profileImage);
    }
    @Override
    public String getEmail() {
        return email.getText();
    }

    @Override
    public void refresh() {
    }
    //endregion
}

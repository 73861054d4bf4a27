/*
 * Phone-number entry screen that inflates its layout into itself. On attach it registers with the
 * presenter, shows the keyboard, and wires the email link, the continue clicks and the number's
 * validity to the presenter and the next control. Detach unlinks the presenter, resets the
 * window's soft input mode and disposes the click subscription. The getters read the country code
 * and national number from the flag view, and screen changes go through ConductorUtils.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

public class SignInPhoneView extends BaseFueView implements SignInPhoneMvpView {

    /**
     * Flag view to select the country code
     */
    @BindView(R.id.sign_up_phone_flag_view)
    PhoneEntryFlagView phoneEntryFlagView;


    @BindView(R.id.sign_in_email)
    TextView signInEmail;

    /**
     * Must be set before the view is attached to a window, because onAttachedToWindow calls
     * attachView on it without a null check.
     */
    SignInPhonePresenter presenter;

    io.reactivex.Observable<Object> continueClicks;

    /**
     * Created anew in setupInputs on every attach, so a detach only disposes the subscription made
     * by the latest attach.
     */
    CompositeDisposable disposables;


    public void setPresenter(SignInPhonePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * All three constructors inflate the same layout, which also switches the activity window to
     * resize for the soft keyboard.
     */
    public SignInPhoneView(Context context) {
        super(context);
        inflateLayout(R.layout.sign_up_phone_view);

    }

    public SignInPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.sign_up_phone_view);
    }

    public SignInPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.sign_up_phone_view);
    }

    private void inflateLayout(int layoutResId) {
        // The window resizes when the keyboard opens. onDetachedFromWindow sets the mode back to
        // unspecified for whatever is shown next.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Inflated without being attached to this view, then passed to setView. ButterKnife binds
        // against that inflated view, so the bound fields are looked up inside it.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        setView(view);
        ButterKnife.bind(this, view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The presenter is attached before the inputs are wired, so it has a view by the time any
        // click can arrive.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        initViews();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detachView(this);
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        if (disposables != null) {
            disposables.dispose();
        }

    }

    /**
     * Load views for this SignInPhoneView
     */
    private void initViews() {
        initFlagView();
        setupInputs();
        setTitle(R.string.sign_in_phone_view_title);
    }

    /**
     * Init the flag view
     */

    public void initFlagView() {
        AppCompatActivity activity = (AppCompatActivity) ViewUtils.getActivity(getContext());
        phoneEntryFlagView.setActivity(activity);
    }

    /**
     * Setup inputs for phone entry
     */
    public void setupInputs() {
        signInEmail.setVisibility(VISIBLE);
        signInEmail.setText(R.string.sign_in_with_email);
        signInEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard hide is posted 50 ms ahead while the presenter call runs at once,
                // so navigation starts before the keyboard closes.
                postDelayed(() -> hideKeyboard(), 50);
                presenter.onSignInWithEmail();
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(), SignInPhoneView.this.getWindowToken());
            }
        });

        // A new click stream and container are made on each attach; the previous container was
        // disposed at detach.
        continueClicks = nextClicks();
        disposables = new CompositeDisposable();

        disposables.add(continueClicks.subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                postDelayed(() -> hideKeyboard(), 50);
                presenter.onContinueClicked();
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(), SignInPhoneView.this.getWindowToken());
            }
        }));

        // Enables the next control only when the flag view reports a valid number. The code and
        // number passed in are ignored, because continueWithPhone reads them again through the
        // presenter.
        phoneEntryFlagView.setOnNumberChangedListener(new PhoneEntryFlagView.OnNumberChangedListener() {
            @Override
            public void onNumberChanged(boolean isValid, int countryCode, String phoneNumber) {
                SignInPhoneView.this.setNextEnabled(isValid);
            }
        });
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public String getCountryCode() {
        // Converted with String.valueOf, so the country code always reaches the presenter as text.
        return String.valueOf(phoneEntryFlagView.getCountryCode());
    }

    @Override
    public String getNationalNumber() {
        return phoneEntryFlagView.getNationalNumber();
    }

    @Override
    public void dismissModal(ViewState viewState) {
        ConductorUtils.replaceScreenInView(viewState, this);
    }

    private void hideSoftKeyboard() {
        // getView returns this view itself, so the token used is this view's own window token.
        ViewUtils.hideKeyboard(getContext(), getView().getWindowToken());
    }

    @Override
    public void hideKeyboardDelayed() {
        // Waits 300 ms before hiding the keyboard, longer than the 50 ms used by the click
        // handlers.
        this.postDelayed(this::hideSoftKeyboard, 300);
    }

    @Override
    public void addChild(MvpView mvpView) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void removeChild(MvpView mvpView) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this;
    }
}

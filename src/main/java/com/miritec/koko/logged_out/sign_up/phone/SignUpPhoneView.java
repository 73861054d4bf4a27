/*
 * Shows the phone entry form with a country flag picker, a terms text with links and a continue
 * control. When attached to a window it registers with the presenter, opens the keyboard and
 * subscribes to continue clicks and number changes; when detached it unregisters, resets the
 * soft-input mode and disposes the subscription. The presenter reads the form through
 * getCountryCode and getNationalNumber, and setNumber fills it from saved user data.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class SignUpPhoneView extends BaseFueView implements SignUpPhoneContract {
    @BindView(R2.id.sign_up_phone_flag_view)
    PhoneEntryFlagView phoneEntryFlagView;
    @BindView(R2.id.sign_up_phone_info_tv)
    TextView phoneInfoTextView;

    /**
     * Set by the controller before the view is attached; both window attach and detach callbacks
     * dereference it.
     */
    SignUpPhonePresenter presenter;
    Observable<Object> continueClicks;
    io.reactivex.disposables.CompositeDisposable disposable;

    public void setPresenter(SignUpPhonePresenter presenter) {
        this.presenter = presenter;
    }

    public SignUpPhoneView(Context context) {
        super(context);
        inflateLayout(R2.layout.sign_up_phone_view);
    }

    public SignUpPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R2.layout.sign_up_phone_view);
    }

    public SignUpPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R2.layout.sign_up_phone_view);
    }

    private void inflateLayout(int layout) {
        // Resize mode lets the layout shrink above the keyboard; it is reset when the view leaves
        // the window.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));
        View v = LayoutInflater.from(getContext()).inflate(layout, this, false);
        setView(v);
        // Binding against the inflated child fills phoneEntryFlagView and phoneInfoTextView, which
        // setupListeners uses.
        ButterKnife.bind(this, v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        setupListeners();
    }

    private void setupListeners() {
        attachFlagViewActivity();
        setPhoneInfoTextView(R2.string.tos_split_screen_account_create);
        setTitle(R2.string.sign_up_phone_view_title);
        continueClicks = nextClicks();
        // A new container on each attach, disposed on detach, so clicks subscribed during an
        // earlier attach no longer reach the presenter.
        disposable = new io.reactivex.disposables.CompositeDisposable();
        disposable.add(continueClicks.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The keyboard is hidden 50 ms later through the view's message queue, while the
                // presenter is told at once.
                postDelayed(() -> hideKeyboard(), 50);
                presenter.onContinue();
            }
        }));
        phoneEntryFlagView.setOnNumberChangedListener(new PhoneEntryFlagView.OnNumberChangedListener() {
            @Override
            public void onNumberChanged(boolean valid, int countryCode, String nationalNumber) {
                // Only the validity flag is used here; the form values are read later through the
                // getters.
                setNextEnabled(valid);
            }
        });
    }

    private void hideKeyboard() {
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Undoes the resize mode set in inflateLayout.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Null if the view is detached without ever having been attached.
        if (disposable != null) {
            disposable.dispose();
        }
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
    public void addChild(MvpView childView) {

    }

    @Override
    public void removeChild(MvpView childView) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    public void attachFlagViewActivity() {
        AppCompatActivity activity = (AppCompatActivity) ViewUtils.getActivity(getContext());
        phoneEntryFlagView.setActivity(activity);
    }


    public void setPhoneInfoTextView(int textInfo) {
        phoneInfoTextView.setVisibility(View.VISIBLE);
        phoneInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String termsText = getResources().getString(textInfo);
        // The string resource is parsed as HTML, and the LinkMovementMethod set above makes its
        // links tappable.
        CharSequence termsContent = new SpannableStringBuilder(Html.fromHtml(termsText));
        phoneInfoTextView.setText(termsContent);
    }

    @Override
    public String getCountryCode() {
        // Turns the picker's integer code into text, for example 44 becomes "44".
        return String.valueOf(phoneEntryFlagView.getCountryCode());
    }

    @Override
    public String getNationalNumber() {
        return phoneEntryFlagView.getNationalNumber();
    }

    @Override
    public void setNumber(UserData userData) {
        // Expects a numeric country code; a non-numeric one throws NumberFormatException.
        phoneEntryFlagView.setCountryCode(Integer.parseInt(userData.getCountryCode()));
        phoneEntryFlagView.setNationalNumber(userData.getPhone());
        // Recomputes the continue state for the prefilled number, as the listener in
        // setupListeners does for typed input.
        setNextEnabled(phoneEntryFlagView.isValid());
    }
}

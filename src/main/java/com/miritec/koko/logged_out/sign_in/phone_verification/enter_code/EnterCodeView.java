/*
 * Shows the enter-code screen: the flag, the country code and the nationally formatted phone
 * number, a code field, a link for a code that did not arrive, and a next action. Its presenter
 * must be set before the view is attached, because attaching registers the view and wires the
 * listeners; detaching unregisters it. Edits enable next only when the presenter reports the
 * length valid, and clicks are forwarded to the presenter.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Locale;

/**
 * This is a view component for EnterCodeFragment.
 */

public class EnterCodeView extends BaseFueView implements EnterCodeView2 {

    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.number)
    TextView number;
    @BindView(R.id.custom_edit_text)
    TextFieldFormView editText;
    @BindView(R.id.havent_received_code)
    TextView haventReceivedCode;
    @BindView(R.id.flag_image)
    ImageView flagImage;

    /**
     * Created in setupListeners to hold the next-click subscription.
     */
    io.reactivex.disposables.CompositeDisposable disposables;

    EnterCodePresenter presenter;

    /**
     * Holds the stream returned by nextClicks.
     */
    Observable<Object> textChanges;

    public void setPresenter(EnterCodePresenter presenter) {
        this.presenter = presenter;
    }

    public EnterCodeView(final Context context) {
        super(context);
        inflateLayout(R.layout.enter_code_view);
    }

    public EnterCodeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.enter_code_view);
    }

    public EnterCodeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.enter_code_view);
    }

    private void inflateLayout(int layoutRes) {
        // The layout is inflated without attaching, set as content through setView, and
        // ButterKnife binds the fields from that inflated view.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        setView(view);
        ButterKnife.bind(this, view);

        // Focus goes to the code field at once, and 300 ms later the keyboard is toggled through
        // hideKeyboard.
        editText.requestFocus();
        postDelayed(this::hideKeyboard, 300);

    }

    private void hideKeyboard() {
        ViewUtils.toggleKeyboard(getView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // presenter must already be set through setPresenter; a null presenter throws
        // NullPointerException here.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        // The listeners are wired on each attach and use whatever presenter is set at that time.
        setupListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void setupListeners() {
        editText.disableSuggestions();
        editText.setEditTextHint(R.string.enter_code_hint);
        editText.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Re-checked after every edit, using the field's current length.
                setNextEnabled(presenter.isCodeValid(editText.getEditTextLength()));
            }
        });

        setTitle(R.string.enter_code_title);


        haventReceivedCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.onVerifyClicked();
            }
        });

        textChanges = nextClicks();

        disposables = new io.reactivex.disposables.CompositeDisposable();
        disposables.add(textChanges.subscribe(new Consumer<Object>() {
            private void toggleKeyboard() {
                ViewUtils.toggleKeyboard(getView());
            }

            @Override
            public void accept(final Object o) throws Exception {
                // The keyboard toggle is deferred by 50 ms, while the presenter is notified at
                // once.
                postDelayed(() -> toggleKeyboard(), 50);
                presenter.onChangeNumberClicked();
            }
        }));
    }

    @Override
    public Context getViewContext() {
        // Resolves the hosting activity from the view's context.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(final ViewState viewState) {
        // Pushes the given state onto this view through ConductorUtils.
        ConductorUtils.pushScreenToView(viewState, this);
    }


    @Override
    public void setPhoneNumber(final UserData userData) {
        // For country code "44" this shows "+44".
        countryCode.setText("+" + userData.getCountryCode());

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // The country code must parse as an integer, or NumberFormatException escapes, since this
        // call sits outside the try block. libphonenumber maps the code to a region, for example
        // 44 to GB, and that region is used to parse the phone and format it nationally.
        String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(userData.getCountryCode()));
        Phonenumber.PhoneNumber phoneNumber = CountryPhoneUtils.parseNumberInRegion(userData.getPhone(), regionCode);
        number.setText(CountryPhoneUtils.formatNational(phoneNumber));

        try {
            // The drawable is looked up by name, for example flag_gb, and Locale.ENGLISH keeps the
            // lower-casing independent of the device locale. getIdentifier returns 0 when no such
            // drawable exists, and the flag is then hidden; any exception hides it too.
            int id = getContext().getResources().getIdentifier("flag_" + regionCode.toLowerCase(Locale.ENGLISH),
                    "drawable", getContext().getPackageName());
            flagImage.setImageResource(id);
            flagImage.setVisibility(id != 0 ? View.VISIBLE : GONE);
        } catch (Exception e) {
            flagImage.setVisibility(GONE);
        }
    }

    @Override
    public String getSmsCode() {
        // Returns the field's current text as the code to submit.
        return editText.getText();
    }

    @Override
    public void clearCode() {
        // Only the title changes here, to the resend title.
        setTitle(R.string.resend_code_title);
    }


    /**
     * These MvpView callbacks are no-ops in this view.
     */
    @Override
    public void addChild(final MvpView mvpView) {
    }

    @Override
    public void renderOverlay(final ViewState viewState) {
    }

    @Override
    public void removeChild(final MvpView mvpView) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public View getView() {
        // The view is its own MvpView, so the keyboard helpers act on this view.
        return this;
    }
}

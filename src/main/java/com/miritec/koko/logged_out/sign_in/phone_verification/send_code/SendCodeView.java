/*
 * Custom view for the send-code screen. The constructors inflate send_code_view and bind its child
 * views. Attaching to the window connects the presenter, shows the keyboard and sets the title and
 * click listeners; detaching disconnects the presenter. setPhoneNumber, called through the
 * presenter, shows the dialling code, the nationally formatted number and a matching flag
 * drawable.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import java.util.Locale;

public  class SendCodeView extends BaseFueView implements SendCodeViewContract {

    @BindView(R2.id.country_code)
    TextView countryCode;
    @BindView(R2.id.number)
    TextView number;
    @BindView(R2.id.btn_send)
    Button sendBtn;
    @BindView(R2.id.already_have_code)
    TextView alreadyHaveCode;
    @BindView(R2.id.flag_image)
    ImageView flagImage;

    SendCodePresenter presenter;

    public void setPresenter(SendCodePresenter presenter) {
        this.presenter = presenter;
    }

    public SendCodeView(Context context) {
        super(context);
        inflateLayout(R.layout.send_code_view);
    }

    public SendCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.send_code_view);
    }

    public SendCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.send_code_view);
    }

    private void inflateLayout(int layoutId) {
        // The layout is inflated without being attached to this view. setView takes the result,
        // and ButterKnife binds the fields against that inflated view, so after construction the
        // fields are set or binding has thrown.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        setView(view);
        ButterKnife.bind(this, view);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setPresenter must have run before the view attaches, or this line throws
        // NullPointerException.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        // Runs on every attach; setOnClickListener replaces any earlier listener, so attaching
        // again does not stack handlers.
        bindListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void bindListeners() {
        setTitle(R.string.send_code_title);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSendClicked();
            }
        });
        alreadyHaveCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAlreadyHaveCodeClicked();
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh() {

    }

    @Override public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override public void renderOverlay(ViewState viewState) {

    }

    @Override public void addChild(MvpView view) {

    }

    @Override public void removeChild(MvpView view) {

    }

    @Override public void setPhoneNumber(UserData userData) {
        countryCode.setText("+" + userData.getCountryCode());
        // For country code 44 the region is GB. parseInt throws NumberFormatException for a code
        // that is not a number, and this line is outside the try below.
        String pn = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(userData.getCountryCode()));
        Phonenumber.PhoneNumber phoneNumber = CountryPhoneUtils.parseNumberInRegion(userData.getPhone(), pn);
        number.setText(CountryPhoneUtils.formatNational(phoneNumber));

        // flag
        try {
            int resourceId = getContext().getResources().getIdentifier("flag_" + pn.toLowerCase(Locale.ENGLISH),
                    "drawable", getContext().getPackageName());
            flagImage.setImageResource(resourceId);
            // getIdentifier returns 0 when no such drawable exists, so the flag is hidden instead
            // of shown empty. Any exception, such as a null region, also hides it.
            flagImage.setVisibility(resourceId != 0 ? VISIBLE : GONE);
        } catch (Exception e){
            flagImage.setVisibility(GONE);
        }
    }
}

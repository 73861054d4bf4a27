/*
 * Compound input row that shows a country flag and "+code" beside a phone EditText, reformats the
 * number as the user types, and reports each settled value to a listener. The constructor inflates
 * the layout, binds the child views, reads the XML attributes and then shows the default US/+1
 * region, and each step relies on the one before. Tapping the code row opens a country picker, but
 * only after setActivity has been called. The chosen country replaces countryIso and countryCode
 * and triggers revalidation. Every text change clears any error state and revalidates through
 * CountryPhoneUtils, so isValid reflects the last validation.
 */
package com.miritec.koko.utilities.country_picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.b.a.CountryPicker;
import com.b.a.CountryPickerListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.Locale;

public class PhoneEntryFlagView extends LinearLayout {

    private final Context context;
    /**
     * Uppercase region code used for parsing, for formatting and for the flag drawable name; it
     * starts as "US".
     */
    private String countryIso;
    private AppCompatActivity activity;

    @BindView(R2.id.flag_image) ImageView flagImage;
    @BindView(R2.id.country_code_text) TextView countryCodeText;
    @BindView(R2.id.country_code_layout) LinearLayout countryCodeLayout;
    @BindView(R2.id.input_underline) View underline;
    @BindView(R2.id.edit_text_phone) EditText phoneField;
    @BindView(R2.id.error_text) TextView errorText;
    @BindView(R2.id.image_verification) ImageView imageVerification;

    private boolean errorShown = false;
    private boolean errorPending = false;

    private OnNumberChangedListener numberChangedListener;


    /**
     * Dial code shown as "+N" and passed to the listener; showCountry keeps it in step with
     * countryIso.
     */
    private int countryCode;
    /**
     * Result of the last validateNumber call; setCountryCode and setupCountryLayout do not refresh
     * it.
     */
    private boolean valid;

    /**
     * Receives the validity, the dial code and the field's current text, which is not reduced to
     * digits, after each validation that did not reformat the field.
     */
    public interface OnNumberChangedListener {
        void onNumberChanged(boolean valid, int prefix, String nationalNumber);
    }

    public PhoneEntryFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before ButterKnife.bind so the ids exist, and binding must come before
     * applyAttributes, whose Preconditions check the bound fields. countryCode 1 is overwritten by
     * setupCountryLayout, which derives it from "US".
     */
    public PhoneEntryFlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
        ButterKnife.bind(this);
        this.countryIso = Locale.US.getCountry();
        this.countryCode = 1;
        applyAttributes(context, attrs);
        setupCountryLayout(this.countryIso);
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phone_edit_with_flag_view, this, true);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ValidatedPhoneEntryView);

        Preconditions.checkNotNull(phoneField);
        Preconditions.checkNotNull(countryCodeLayout);

        try {

            String phoneHint = typedArray
                    .getString(R.styleable.ValidatedPhoneEntryView_phoneViewHint);
            if (TextUtils.isEmpty(phoneHint)) {
                phoneHint = context.getString(R.string.phone_number);
            }

            phoneField.setHint(phoneHint);


        } finally {
            typedArray.recycle();
        }

        // Replaces the focus listener the binding put on the field, so the binding's
        // onFocusChanged no longer runs; both listeners paint the underline in the same two
        // colours.
        phoneField.setOnFocusChangeListener(focusListener);
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int color = hasFocus ? context.getResources().getColor(R.color.grape_500) : context.getResources().getColor(R.color.grey_400);
            underline.setBackgroundColor(color);
        }
    };

    /**
     * Does nothing until setActivity has supplied an activity, whose fragment manager hosts the
     * picker.
     */
    @OnClick(R2.id.country_code_layout)
    void onCountryCodeClick() {
        if (activity != null) {
            final CountryPicker picker = CountryPicker
                    .newInstance(activity.getString(R.string.choose_country_code));
            picker.show(activity.getSupportFragmentManager(), "COUNTRY_PICKER");
            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    setupCountryLayout(code);
                    validateNumber();
                    picker.dismiss();
                }
            });
        }
    }

    public void setEditTextSelection(int position) {
        phoneField.setSelection(position);
    }

    @OnFocusChange(R2.id.edit_text_phone)
    void onFocusChanged(boolean hasFocus) {
        int color = hasFocus ? context.getResources().getColor(R.color.grape_500) : context.getResources().getColor(R.color.grey_400);
        setTintColor(color);
    }

    @OnTextChanged(R2.id.edit_text_phone)
    void onNationalNumberChanged(CharSequence charSequence) {
        if (errorShown || errorPending) {
            setTintColor(context.getResources().getColor(R.color.grape_500));
            errorText.setVisibility(INVISIBLE);
            imageVerification.setVisibility(INVISIBLE);
            errorShown = false;
            errorPending = false;
        }
        if (validateNumber()) {
            return;
        }
    }

    /**
     * The error stays visible until the next text change in the field.
     */
    public void setErrorState(int errorMessageResId) {
        errorText.setText(errorMessageResId);
        imageVerification.setImageResource(R.drawable.ic_warning);
        errorText.setVisibility(VISIBLE);
        imageVerification.setVisibility(VISIBLE);
        setTintColor(context.getResources().getColor(R.color.red_warning));
        errorShown = true;
    }

    public void setTintColor(int color) {
        underline.setBackgroundColor(color);
    }

    public void setNationalNumber(String number) {
        phoneField.setText(number);
        phoneField.setSelection(phoneField.length());
    }

    /**
     * Maps a dial code to its main region, so 44 gives "GB". An unknown code gives "ZZ", which
     * getCountryCodeForRegion turns into 0. The current text is not revalidated.
     */
    public void setCountryCode(int countryCode) {
        String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
        setupCountryLayout(regionCode);
    }

    /**
     * Takes a region code despite the parameter name, and does not revalidate the text.
     */
    public void setupCountryLayout(String countryCode) {
        int cCode = CountryPhoneUtils.getCountryCodeForRegion(countryCode);
        setCountry(countryCode, cCode);
    }

    private void setCountry(String isoCode, int countryCode) {
        showCountry(isoCode, countryCode);
    }

    private void showCountry(String isoCode, int countryCode) {
        this.countryIso = isoCode;
        this.countryCode = countryCode;

        countryCodeText.setText("+" + countryCode);
        try {
            // Builds the drawable name from the region, so "GB" looks up flag_gb. A missing
            // drawable yields 0 and hides the image, and any exception, such as one from a null
            // region, hides it too.
            int flagIconResId = getContext().getResources().getIdentifier("flag_" + isoCode.toLowerCase(Locale.ENGLISH), "drawable", getContext().getPackageName());

            flagImage.setImageResource(flagIconResId);
            flagImage.setVisibility(flagIconResId != 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            flagImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns digits only, so formatting spaces and a leading '+' are dropped.
     */
    public String getNationalNumber() {
        return CountryPhoneUtils.stripNonDigits(phoneField.getText().toString());
    }

    public int getCountryCode() {
        return this.countryCode;
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        this.numberChangedListener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    public void setUnderlineVisibility(int visibility) {
        underline.setVisibility(visibility);
    }

    // Returns true when the field was reformatted; the resulting text change runs validation again.
    private boolean validateNumber() {
        String nationalNumber = phoneField.getText().toString();
        Phonenumber.PhoneNumber nationalParsed = CountryPhoneUtils
                .parseNumberInRegion(nationalNumber, this.countryIso);

        // Validity uses CountryPhoneUtils.isValidNumber, which outside country code 1 also accepts
        // numbers whose length is merely possible.
        valid = nationalParsed != null && CountryPhoneUtils.isValidNumber(nationalParsed);

        String formatted = null;
        if (isValid()) {
            formatted = CountryPhoneUtils.formatForRegion(nationalParsed,
                    this.countryIso);
            // Setting the text fires onNationalNumberChanged and a nested validation. That nested
            // pass finds the text equal to its own format and notifies the listener, so the
            // listener normally sees only the settled text. For example, in region GB
            // "07911123456" becomes "07911 123456", and the nested pass reports that value.
            if (formatted != null && !nationalNumber.equals(formatted)) {

                phoneField.setText(formatted);
                phoneField.setSelection(phoneField.getText().length());
                return true;
            }
        }

        if (numberChangedListener != null) {
            numberChangedListener.onNumberChanged(isValid(), getCountryCode(),
                    !TextUtils.isEmpty(formatted) ? formatted : nationalNumber);
        }

        return false;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the focus listener that colours the underline, so the underline stops following
     * focus unless the given listener does that itself.
     */
    public void setPhoneFieldFocusListener(View.OnFocusChangeListener listener) {
        phoneField.setOnFocusChangeListener(listener);
    }
}

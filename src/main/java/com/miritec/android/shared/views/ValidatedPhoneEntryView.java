/*
 * Compound phone-number input: it inflates a layout holding a country code selector, a number
 * field, a validity icon and an underline. One TextWatcher serves both inputs. On each change it
 * parses the number for the selected region and records whether it is valid. If the text differs
 * from the parsed national form, it rewrites the field. Otherwise it notifies the listener and
 * swaps the icon. The constructor must inflate first, then look up the children, then configure
 * them, because configuration uses the child fields.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.widget.CountryCodeSelectorWidget;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * View that accepts a country code identifier and a phone number, both set via
 * two distinct views. An image indicator will be used to show whether or
 * not the phone number entered is valid on the specified country code.
 */
public class ValidatedPhoneEntryView extends LinearLayout {

    private final EditText phoneField;
    private final ImageView imagePhoneValidation;
    private final View underline;
    private final CountryCodeSelectorWidget countryCodeField;

    private boolean isPhoneNumberValid;

    private int validImageResource;
    private int invalidImageResource;

    private OnNumberChangedListener listener;

    public interface OnNumberChangedListener {
        void onNumberChanged(boolean numberIsValid, int countryCode, String nationalNumber);
    }

    public ValidatedPhoneEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValidatedPhoneEntryView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // Inflation must come before the findViewById calls below, or every child lookup returns
        // null.
        initView();

        phoneField = (EditText) findViewById(R.id.edit_text_phone);
        imagePhoneValidation = (ImageView) findViewById(R.id.image_phone_valid);
        countryCodeField = (CountryCodeSelectorWidget) findViewById(R.id.text_country_code);
        underline = findViewById(R.id.input_underline);

        configureChildViews(context, attrs);
    }

    private void initView() {
        String inflaterSystemService = Context.LAYOUT_INFLATER_SERVICE;

        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(inflaterSystemService);

        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById on this view finds them.
        layoutInflater.inflate(R.layout.validated_phone_view, this, true);
    }

    private void configureChildViews(Context context, AttributeSet attributeSet) {
        phoneField.addTextChangedListener(validPhoneListener);
        countryCodeField.addTextChangedListener(validPhoneListener);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.ValidatedPhoneEntryView);

        Preconditions.checkNotNull(phoneField);
        Preconditions.checkNotNull(imagePhoneValidation);
        Preconditions.checkNotNull(countryCodeField);

        try {
            // Falls back to the bundled drawables when the attributes are absent. The setters
            // below can replace them later, which takes effect at the next updateValidState.
            validImageResource = typedArray.getResourceId(
                    3,
                    R.drawable.validation_check);

            invalidImageResource = typedArray.getResourceId(
                    0,
                    R.drawable.validation_error);

            String hintText =
                    typedArray.getString(1);

            // A missing or empty hint attribute falls back to the example number string.
            if (TextUtils.isEmpty(hintText)) {
                hintText = context.getString(R.string.example_us_phone_number);
            }

            phoneField.setHint(hintText);

            boolean showUnderline =
                    typedArray.getBoolean(2, true);

            int showUnderlineState = showUnderline ? View.VISIBLE : View.GONE;

            underline.setVisibility(showUnderlineState);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * setText fires the shared watcher, so setting a number reruns parsing, reformatting, listener
     * notification and the icon update.
     */
    public void setNationalNumber(String nationalNumber) {
        phoneField.setText(nationalNumber);
    }

    public void setCountryCode(int countryCode) {
        countryCodeField.setCountryCode(countryCode);
    }

    public String getNationalNumber() {
        return phoneField.getText().toString();
    }

    public int getCountryCode() {
        return countryCodeField.getCountryCode();
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        this.listener = listener;
    }

    public void setValidImageResource(int validImageResource) {
        this.validImageResource = validImageResource;
    }

    public void setInvalidImageResource(int invalidImageResource) {
        this.invalidImageResource = invalidImageResource;
    }

    /**
     * Reflects the last watcher run; it is false until either field's text changes.
     */
    public boolean isPhoneNumberValid() {
        return isPhoneNumberValid;
    }

    /**
     * Registered on both the number field and the country code selector, so changing the region
     * revalidates the number already entered.
     */
    private TextWatcher validPhoneListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String nationalNumber = phoneField.getText().toString();

            Phonenumber.PhoneNumber phoneNumber = I18nPhoneUtils.parsePhoneNumber(
                    nationalNumber,
                    countryCodeField.getRegionCode());

            // Valid requires both a successful parse and isValidNumber for the same region code.
            boolean phoneIsValid = phoneNumber != null &&
                    I18nPhoneUtils.isValidNumber(nationalNumber, countryCodeField.getRegionCode());

            isPhoneNumberValid = phoneIsValid;

            // if the entered text differs from the parsed national number,
            // replace it with the parsed form
            //
            // note - this ordering of code is very deliberate, since a listener callback
            // fires from inside the setText() call, so the logic below happens twice
            // if parsing from setNationalNumber.
            String parsedNationalNumber = isPhoneNumberValid() ?
                    I18nPhoneUtils.getNationalNumber(phoneNumber) : null;

            // The rewrite fires this watcher again from inside setNationalNumber. The nested run
            // sees text equal to its parsed form, so it notifies the listener and updates the
            // icon. The outer run then only moves the cursor to the end and returns, so the
            // listener is called once per change.
            if (parsedNationalNumber != null && !nationalNumber.equals(parsedNationalNumber)) {
                setNationalNumber(parsedNationalNumber);
                phoneField.setSelection(phoneField.getText().length());
                return;
            }

            // The icon becomes visible after the first processed change and stays visible, showing
            // the invalid image for empty or invalid input.
            imagePhoneValidation.setVisibility(View.VISIBLE);

            if (listener != null) {
                listener.onNumberChanged(
                        isPhoneNumberValid(),
                        countryCodeField.getCountryCode(),
                        TextUtils.isEmpty(parsedNationalNumber) ? nationalNumber
                                : parsedNationalNumber);
            }

            updateValidState();
        }
    };

    public void setUnderlineVisibility(int visibilityFlag) {
        underline.setVisibility(visibilityFlag);
    }

    private void updateValidState() {
        int resid = isPhoneNumberValid() ? validImageResource : invalidImageResource;
        imagePhoneValidation.setImageResource(resid);
    }
}

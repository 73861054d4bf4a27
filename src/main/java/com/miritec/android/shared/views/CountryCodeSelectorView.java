package com.miritec.android.shared.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.core.models.gson.CountryCodeAdapter;
import com.miritec.android.shared.ui.EditTextBackEvent;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.PhoneNumberTextWatcher;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.Locale;

/**
 * View for selecting a country code and entering a phone number. When a country is selected it displays both the
 * region code for that country and the integer country calling code.
 */
public class CountryCodeSelectorView extends LinearLayout implements CountryCodeAdapter.CountryCodeSelectedListener {

    private final PhoneNumberUtil mPhoneNumberUtil;
    private final Context mContext;
    private Dialog mCodeChooserDialog;
    private EditText mPhoneNumberEditText;
    private EditText mCountryCodeTextView;
    private CountryCodeAdapter.CountryCodeSet mCurrentSelection;
    private PhoneNumberTextWatcher mTextWatcher;
    private String mActionlabel;

    /**
     * A focusable field's first tap only gives it focus, so the focus listener covers that tap and
     * this click listener covers later ones. Both skip an already visible dialog.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mCodeChooserDialog.isShowing()) {
                mCodeChooserDialog.show();
            }
        }
    };

    private final OnFocusChangeListener
        mFocusChangeListener =
        new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focusGained) {
                if (focusGained && !mCodeChooserDialog.isShowing()) {
                    mCodeChooserDialog.show();
                }
            }
        };

    public CountryCodeSelectorView(Context context) {
        super(context);
        mContext = context;
        mPhoneNumberUtil = PhoneNumberUtil.getInstance();
        // The dialog and its adapter are built before the views are inflated.
        mCodeChooserDialog = createCountryChooserDialog(new CountryCodeAdapter(mContext, this));
        inflateViews(context, R.layout.country_code_selector_view);
        // inflateViews sets the selection from the device region. This US / 1 fallback applies
        // only when that region was empty or not recognised.
        if (mCurrentSelection == null) {
            mCurrentSelection = new CountryCodeAdapter.CountryCodeSet("", "US", 1);
        }
    }

    /**
     * Public constructor for use in the layout XML. The styled attributes give the layout to inflate and the
     * label for the IME action.
     */
    public CountryCodeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPhoneNumberUtil = PhoneNumberUtil.getInstance();

        // Parse the attributes
        TypedArray
            typedArray =
            mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.CountryCodeSelectorView, 0, 0);
        // Index 0 is the layout to inflate and index 1 the IME action label. Without a label, the
        // enter string is used.
        int layout = typedArray.getResourceId(0, R.layout.country_code_selector_view);
        mActionlabel = typedArray.getString(1);
        if (mActionlabel == null) {
            mActionlabel = getResources().getString(R.string.enter);
        }
        typedArray.recycle();

        // In the layout editor no dialog or child views are created, so both EditText fields stay
        // null there.
        if (!isInEditMode()) {
            mCodeChooserDialog = createCountryChooserDialog(new CountryCodeAdapter(mContext, this));
            inflateViews(context, layout);
        }

        if (mCurrentSelection == null) {
            mCurrentSelection = new CountryCodeAdapter.CountryCodeSet("", "US", 1);
        }
    }

    /**
     * Set the background for the two inner views.
     *
     * @param background
     */
    @Override
    public void setBackground(Drawable background) {
        // The null checks are needed because View's constructor can call setBackground before the
        // children exist. super is never called, so this layout itself keeps no background.
        if (mPhoneNumberEditText != null) {
            mPhoneNumberEditText.setBackground(background);
        }
        if (mCountryCodeTextView != null) {
            mCountryCodeTextView.setBackground(background);
        }
    }

    /**
     * Set the background for the two inner views.
     *
     * @param resId The resource id for the drawable to set.
     */
    @Override
    public void setBackgroundResource(int resId) {
        if (mPhoneNumberEditText != null) {
            mPhoneNumberEditText.setBackgroundResource(resId);
        }
        if (mCountryCodeTextView != null) {
            mCountryCodeTextView.setBackgroundResource(resId);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // The focus listener goes to the phone number field.
        mPhoneNumberEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    private Dialog createCountryChooserDialog(CountryCodeAdapter ccAdapter) {
        Preconditions.checkNotNull(ccAdapter);
        // Inflated without a parent; the dialog becomes its host.
        View
            content =
            LayoutInflater.from(mContext).inflate(R.layout.country_chooser, null, /* root= */ false);

        // Populate the adapter (*after* the views are inflated)
        if (ccAdapter != null) {
            ListView listView = (ListView) content.findViewById(R.id.country_chooser_listview);
            listView.setAdapter(ccAdapter);
            // Opens the list scrolled to the adapter's selected entry.
            listView.setSelection(ccAdapter.getSelectedPosition());
        }

        AlertDialog.Builder
            dialogBuilder =
            new AlertDialog.Builder(mContext).setView(content).setInverseBackgroundForced(true);

        return dialogBuilder.create();
    }

    private void inflateViews(Context context, int layout) {

        // Inflate the view (*after* the adapter is set)
        LayoutInflater
            layoutInflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so child 0 is the inflated root.
        layoutInflater.inflate(layout, this, true);

        // The layout must have a LinearLayout root whose first two children are EditTexts: region
        // code at index 0 and phone number at index 1. Anything else fails these casts.
        LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
        mCountryCodeTextView = (EditText) linearLayout.getChildAt(0);
        mPhoneNumberEditText = (EditText) linearLayout.getChildAt(1);
        Preconditions.checkNotNull(mCountryCodeTextView);
        Preconditions.checkNotNull(mPhoneNumberEditText);

        // Clicking or focusing the region code field opens the chooser dialog.
        if (!isInEditMode()) {
            mCountryCodeTextView.setOnClickListener(mOnClickListener);
            mCountryCodeTextView.setOnFocusChangeListener(mFocusChangeListener);
        }
        // This is what creates mTextWatcher, which the formatting call below uses, so it must come
        // first.
        setRegionCode(I18nPhoneUtils.getRegionCode(context));

        // Might already have input, so lets format it.
        if (!TextUtils.isEmpty(mPhoneNumberEditText.getText())) {
            mTextWatcher.afterTextChanged(mPhoneNumberEditText.getText());
        }
        mPhoneNumberEditText.setImeActionLabel(mActionlabel, mPhoneNumberEditText.getImeActionId());

        mPhoneNumberEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * @param regionCode The 2 letter ISO region code. Should only be called from the main thread.
     */
    public void setRegionCode(String regionCode) {
        if (!TextUtils.isEmpty(regionCode)) {
            // Upper-cased because libphonenumber region codes are upper case, so "us" becomes
            // "US". An unknown region yields country code 0, which the callee ignores.
            setRegionCodeAndCountryCode(regionCode.toUpperCase(Locale.ROOT),
                    mPhoneNumberUtil.getCountryCodeForRegion(regionCode.toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Sets the country code. Should only be called from the main thread.
     *
     * @param countryCode The integer phone country code (e.g. 1)
     */
    public void setCountryCode(int countryCode) {
        // For a calling code shared by several regions, such as 1, the library returns its main
        // region.
        setRegionCodeAndCountryCode(mPhoneNumberUtil.getRegionCodeForCountryCode(countryCode), countryCode);
    }

    /**
     * Sets both the region (country short code) and country code. Should only be called from the main thread.
     *
     * @param regionCode    The 2 letter ISO country (region) code.
     * @param phoneCountryCode The country phone code.
     */
    private void setRegionCodeAndCountryCode(String regionCode, int phoneCountryCode) {
        // Fails unless called on the main thread, since it touches the EditTexts.
        Preconditions.checkArgument(AppUtils.isMainThread());

        // An empty region, or a code of 0 or less, leaves the selection, the watcher and the text
        // unchanged.
        if (!TextUtils.isEmpty(regionCode) && phoneCountryCode > 0) {
            if (mCurrentSelection != null) {
                // The country name of the previous selection is carried over even though the
                // region changes.
                mCurrentSelection =
                    new CountryCodeAdapter.CountryCodeSet(mCurrentSelection.mCountryName, regionCode, phoneCountryCode);
            } else {
                mCurrentSelection = new CountryCodeAdapter.CountryCodeSet("", regionCode, phoneCountryCode);
            }

            // Swap in a watcher for the new region and reformat the current text.
            mPhoneNumberEditText.removeTextChangedListener(mTextWatcher);
            // Removing the old watcher first keeps a single formatter attached; two would both
            // rewrite the text.
            mTextWatcher = new PhoneNumberTextWatcher(regionCode, mPhoneNumberEditText);
            mPhoneNumberEditText.addTextChangedListener(mTextWatcher);
            // Called directly so that text already in the field is reformatted for the new region.
            mTextWatcher.afterTextChanged(mPhoneNumberEditText.getText());

            mCountryCodeTextView.setText(mContext.getString(R.string.country_code_selected_display, regionCode, phoneCountryCode));
        }
    }

    /**
     * Sets the country code and the phone number. Expected to be called from the main thread.
     */
    public void setPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        Preconditions.checkArgument(AppUtils.isMainThread());
        // Nothing changes when phoneNumber is null or e rejects it. The calling code is applied
        // before the national number.
        if (phoneNumber != null && mPhoneNumberUtil.isValidNumber(phoneNumber)) {
            if (phoneNumber.hasCountryCode()) {
                setCountryCode(phoneNumber.getCountryCode());
            }
            if (phoneNumber.hasNationalNumber()) {
                setNationalNumber(Long.toString(phoneNumber.getNationalNumber()));
            }
        }
    }

    /**
     * Sets the phone number. Assumes the country code has already been set.
     *
     * Expected to be called from the main thread.
     */
    public void setNationalNumber(String nationalNumber) {
        Preconditions.checkArgument(AppUtils.isMainThread());

        if (TextUtils.isEmpty(nationalNumber)) {
            return;
        }
        mPhoneNumberEditText.setText(nationalNumber);
    }

    public int getCountryCode() {
        return mCurrentSelection.mCountryPhoneCode;
    }

    public Phonenumber.PhoneNumber getPhoneNumber() {
        try {
            Phonenumber.PhoneNumber
                phoneNumber =
                mPhoneNumberUtil.parse(mPhoneNumberEditText.getText().toString(), mCurrentSelection.mRegionCode);
            return phoneNumber;
        } catch (NumberParseException e) {
            return null;
        }
    }

    public String getNationalNumberString() {
        return mPhoneNumberEditText.getText().toString();
    }

    /**
     * Checks both the country code and the phone number for validity
     *
     * @return true if the phone number is possibly valid, false otherwise
     */
    public boolean hasValidPhoneNumber() {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        // The parsed b() must equal the selected calling code, so a number parsed to any other
        // code fails.
        if (phoneNumber != null && phoneNumber.hasCountryCode() && phoneNumber.getCountryCode() == mCurrentSelection.mCountryPhoneCode) {
            // For code 1 only e must pass; any other code also accepts g.
            if (phoneNumber.getCountryCode() == 1) {
                return mPhoneNumberUtil.isValidNumber(phoneNumber);
            } else {
                return mPhoneNumberUtil.isValidNumber(phoneNumber) || mPhoneNumberUtil.isPossibleNumber(phoneNumber);
            }
        }
        return false;
    }

    public CountryCodeAdapter.CountryCodeSet getCurrentSelection() {
        return mCurrentSelection;
    }

    @Override
    public void onCountryCodeSelected(CountryCodeAdapter.CountryCodeSet selectedData) {
        Preconditions.checkNotNull(selectedData);

        // The dialog is closed before the selection is checked, so even an ignored selection
        // closes it.
        if (mCodeChooserDialog.isShowing()) {
            mCodeChooserDialog.dismiss();
        }

        // Selections without a region code are ignored, and the current selection stays.
        if (selectedData != null && !TextUtils.isEmpty(selectedData.mRegionCode)) {
            mCurrentSelection = selectedData;
            mCountryCodeTextView
                .setText(mContext.getString(R.string.country_code_selected_display, selectedData.mRegionCode, selectedData.mCountryPhoneCode));

            // Swap in a watcher for the new region and reformat the current text.
            mPhoneNumberEditText.removeTextChangedListener(mTextWatcher);
            mTextWatcher = new PhoneNumberTextWatcher(selectedData.mRegionCode, mPhoneNumberEditText);
            // Unlike setRegionCodeAndCountryCode, the new watcher is suspended before it is
            // attached and given the current text.
            mTextWatcher.suspendFormatting();
            mPhoneNumberEditText.addTextChangedListener(mTextWatcher);
            mTextWatcher.afterTextChanged(mPhoneNumberEditText.getText());

            mPhoneNumberEditText.requestFocus();
        }
    }

    public EditText getPhoneNumberEditText() {
        return mPhoneNumberEditText;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        mPhoneNumberEditText.setOnEditorActionListener(editorActionListener);
    }

    public void setOnEditTextImeBackListener(EditTextBackEvent.OnImeBackListener onEditTextImeBackListener) {
        // Only fields that are EditTextBackEvent instances get the listener. Plain EditTexts from
        // a custom layout are skipped.
        if (mPhoneNumberEditText instanceof EditTextBackEvent) {
            ((EditTextBackEvent) mPhoneNumberEditText).setOnEditTextImeBackListener(onEditTextImeBackListener);
        }
        if (mCountryCodeTextView instanceof EditTextBackEvent) {
            ((EditTextBackEvent) mCountryCodeTextView).setOnEditTextImeBackListener(onEditTextImeBackListener);
        }
    }
}

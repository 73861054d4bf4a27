/*
 * Combines a country-code field and a phone-number field into one phone input built on
 * libphonenumber. Tapping or focusing the country field opens a dialog listing countries from a
 * CountryCodeAdapter, and the adapter reports the choice back through onCountryCodeSelected.
 * mCurrentSelection holds the active region and calling code. Each change to it swaps in a
 * PhoneNumberTextWatcher for that region and reformats the typed text. getPhoneNumber and
 * hasValidPhoneNumber parse the typed text against the same region.
 */
package com.miritec.android.ui.views;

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
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.miritec.android.models.gson.CountryCodeAdapter;
import com.miritec.android.ui.EditTextBackEvent;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.PhoneNumberTextWatcher;
import com.miritec.android.utils.PhoneUtils;

import java.util.Locale;

public class CountryCodeSelectorView extends LinearLayout implements
		CountryCodeAdapter.CountryCodeSelectedListener {
	private final PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
	/**
	 * Country list dialog; built once per view and reused by both field listeners.
	 */
	Dialog mCodeChooserDialog;
	private final Context mContext;

	private EditText mCountryCodeTextView;
	private EditText mPhoneNumberEditText;
	private PhoneNumberTextWatcher mTextWatcher;
	/**
	 * Region, calling code and display name now in use; null until a valid region or code has been
	 * applied.
	 */
	private CountryCodeAdapter.CountryCodeSet mCurrentSelection;

	/**
	 * IME action label for the phone field; it defaults to the enter string when the attribute is
	 * missing.
	 */
	private String mActionlabel;

	public CountryCodeSelectorView(Context context) {
		super(context);
		mContext = context;

		mCodeChooserDialog = createCountryChooserDialog(new CountryCodeAdapter(mContext, this));
		inflateViews(context, R.layout.country_code_selector_view);
	}

	public CountryCodeSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CountryCodeSelectorView, 0, 0);

		// Index 0 lets XML supply a different layout, which must keep the child structure that
		// inflateViews reads; index 1 is the action label.
		int resourceId = a.getResourceId(0,
				R.layout.country_code_selector_view);

		mActionlabel = a.getString(1);
		if (mActionlabel == null)
			mActionlabel = getResources().getString(R.string.enter);

		a.recycle();

		// In the layout editor the dialog and children are not created, so the child fields stay
		// null.
		if (!isInEditMode()) {
			mCodeChooserDialog = createCountryChooserDialog(new CountryCodeAdapter(mContext, this));
			inflateViews(context, resourceId);
		}
	}

	@Override
	public void setBackground(Drawable background) {
		// The child fields are null until inflateViews runs, so calls made before that do nothing.
		// The background goes to both fields instead of the container.
		if (mPhoneNumberEditText != null)
			mPhoneNumberEditText.setBackground(background);

		if (mCountryCodeTextView != null)
			mCountryCodeTextView.setBackground(background);
	}

	@Override
	public void setBackgroundResource(int resId) {
		if (mPhoneNumberEditText != null)
			mPhoneNumberEditText.setBackgroundResource(resId);

		if (mCountryCodeTextView != null)
			mCountryCodeTextView.setBackgroundResource(resId);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Only the phone field gets this listener, because the country field keeps its own
		// listener that opens the dialog.
		mPhoneNumberEditText.setOnFocusChangeListener(l);
	}

	private Dialog createCountryChooserDialog(CountryCodeAdapter adapter) {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		View view = inflater.inflate(R.layout.country_chooser, null, false);
		if (adapter != null) {
			ListView listView = (ListView) view
					.findViewById(R.id.country_chooser_listview);
			listView.setAdapter(adapter);
			// Scrolls the list to the adapter's selected position before the dialog is first
			// shown.
			listView.setSelection(adapter.getSelectedPosition());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setView(view);
		builder.setInverseBackgroundForced(true);
		return builder.create();
	}

	private void inflateViews(Context context, int resourceId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(resourceId, this, true);

		// Expects the inflated layout to have a LinearLayout as its first child, with the country
		// EditText at index 0 and the phone EditText at index 1.
		LinearLayout layout = (LinearLayout) getChildAt(0);

		mCountryCodeTextView = (EditText) layout.getChildAt(0);
		mPhoneNumberEditText = (EditText) layout.getChildAt(1);

		if (!isInEditMode()) {
			mCountryCodeTextView.setOnClickListener(mOnClickListener);
			mCountryCodeTextView.setOnFocusChangeListener(mFocusChangeListener);
		}

		String region = PhoneUtils.getRegionCode(context);

		// Must run before the existing text is formatted, because it creates mTextWatcher.
		setRegionCode(region);

		// Format any existing text.
		if (!TextUtils.isEmpty(mPhoneNumberEditText.getText()))
			mTextWatcher.afterTextChanged(mPhoneNumberEditText.getText());

		// Uses the label read from attributes, or the enter string, for the phone keyboard's
		// action key.
		mPhoneNumberEditText.setImeActionLabel(mActionlabel,
				mPhoneNumberEditText.getImeActionId());

		mPhoneNumberEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
	}

	public void setRegionCode(String defaultCountry) {
		// The region is uppercased for libphonenumber, which returns calling code 0 for a region
		// it does not know; the code > 0 check below then leaves everything unchanged.
		setRegionCodeAndCountryCode(defaultCountry.toUpperCase(Locale.ROOT),
				mPhoneNumberUtil.getCountryCodeForRegion(defaultCountry.toUpperCase(Locale.ROOT)));
	}

	public void setCountryCode(int code) {

		String region = mPhoneNumberUtil.getRegionCodeForCountryCode(code);

		setRegionCodeAndCountryCode(region, code);
	}

	private void setRegionCodeAndCountryCode(String region, int code) {
		DensityUtils.ensureInitialized();
		// An empty region or a code of 0 or less is ignored, and the previous selection and
		// watcher stay in place.
		if (!TextUtils.isEmpty(region) && code > 0) {
			if (mCurrentSelection != null) {
				// Only region and code are known here, so the previous country name is carried
				// over.
				mCurrentSelection = new CountryCodeAdapter.CountryCodeSet(
						mCurrentSelection.mCountryName, region, code);
			} else {
				mCurrentSelection = new CountryCodeAdapter.CountryCodeSet("",
						region, code);
			}

			// The old watcher is removed before the new one is added, so only one formatter reacts
			// to edits.
			mPhoneNumberEditText.removeTextChangedListener(mTextWatcher);
			mTextWatcher = new PhoneNumberTextWatcher(region,
					mPhoneNumberEditText);
			mPhoneNumberEditText.addTextChangedListener(mTextWatcher);

			// Update the text in edittext.
			mTextWatcher.afterTextChanged(mPhoneNumberEditText.getText());

			// Shows the region and calling code together through the country_code_selected_display
			// format string, for example region DE with code 49.
			mCountryCodeTextView.setText(mContext.getString(
					R.string.country_code_selected_display, region, code));
		}
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		DensityUtils.ensureInitialized();
		// Numbers that libphonenumber does not consider valid are ignored, and the current state
		// stays as it is.
		if (phoneNumber != null && mPhoneNumberUtil.isValidNumber(phoneNumber)) {

			if (phoneNumber.hasCountryCode()) {
				// The country code is applied first, so the national number below is formatted by
				// that region's watcher.
				setCountryCode(phoneNumber.getCountryCode());
			}

			if (phoneNumber.hasNationalNumber()) {
				setNationalNumber("" + phoneNumber.getNationalNumber());
			}
		}
	}

	public void setNationalNumber(String nationalNumber) {
		TextUtils.isEmpty(nationalNumber);
		DensityUtils.ensureInitialized();
		// An empty value leaves the existing text alone; setText triggers the watcher, which
		// formats the new digits.
		if (!TextUtils.isEmpty(nationalNumber)) {
			// Setting the text will notify text watcher.
			mPhoneNumberEditText.setText(nationalNumber);
		}
	}

	public int getCountryCode() {
		// A selection must exist first, set by a region, a country code or a dialog choice.
		return mCurrentSelection.mCountryPhoneCode;
	}

	public PhoneNumber getPhoneNumber() {
		PhoneNumber number = null;

		try {
			// The selected region is the default for text without a '+' prefix; with no selection,
			// only text in + form can parse, and any parse failure returns null.
			number = mPhoneNumberUtil.parse(mPhoneNumberEditText.getText()
					.toString(), mCurrentSelection != null ? mCurrentSelection.mRegionCode : null);
		} catch (NumberParseException ex) {
			// Just return null;
		}

		return number;
	}

	public String getNationalNumberString() {
		return mPhoneNumberEditText.getText().toString();
	}

	public boolean hasValidPhoneNumber() {
		PhoneNumber phoneNumber = getPhoneNumber();
		// The parsed country code must match the current selection.
		if (phoneNumber != null) {
			// Text typed as +44 while the selection is code 1 parses to country code 44, which
			// does not match, so the result is false.
			if (phoneNumber.hasCountryCode() && mCurrentSelection != null
					&& phoneNumber.getCountryCode() == mCurrentSelection.mCountryPhoneCode) {
				return mPhoneNumberUtil.isValidNumber(phoneNumber);
			}
		}

		return false;
	}

	public CountryCodeAdapter.CountryCodeSet getCurrentSelection() {
		return mCurrentSelection;
	}

	private final OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both listeners check isShowing, so a focus and a click arriving together show the
			// dialog only once.
			if (!mCodeChooserDialog.isShowing())
				mCodeChooserDialog.show();
		}
	};

	private final OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !mCodeChooserDialog.isShowing())
				mCodeChooserDialog.show();
		}
	};

	@Override
	public void onCountryCodeSelected(CountryCodeAdapter.CountryCodeSet ccSet) {
		// Closes the dialog first, so it closes even when the choice is rejected below.
		if (mCodeChooserDialog.isShowing())
			mCodeChooserDialog.dismiss();

		// Choices without a region code are ignored and the previous selection stays.
		if (ccSet != null && !TextUtils.isEmpty(ccSet.mRegionCode)) {

			mCurrentSelection = ccSet;

			mCountryCodeTextView.setText(mContext.getString(
					R.string.country_code_selected_display,
					ccSet.mRegionCode, ccSet.mCountryPhoneCode));

			// Replace the text watcher with one for the new region.
			mPhoneNumberEditText.removeTextChangedListener(mTextWatcher);

			mTextWatcher = new PhoneNumberTextWatcher(ccSet.mRegionCode,
					mPhoneNumberEditText);
			// The new watcher is reset before it is attached and before the existing text is
			// formatted again for the new region.
			mTextWatcher.reset();
			mPhoneNumberEditText.addTextChangedListener(mTextWatcher);

			// Update the text in edittext.
			mTextWatcher.afterTextChanged(mPhoneNumberEditText.getText());

			// Setting focus to next text view.
			mPhoneNumberEditText.requestFocus();

		}
	}

	public EditText getPhoneNumberEditText() {
		return mPhoneNumberEditText;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		mPhoneNumberEditText.setOnEditorActionListener(l);
	}

	public void setOnEditTextImeBackListener(EditTextBackEvent.OnEditTextImeBackListener l)
	{
		// The listener is attached only to fields that the inflated layout made EditTextBackEvent
		// instances.
		if (mPhoneNumberEditText instanceof EditTextBackEvent)
			((EditTextBackEvent)mPhoneNumberEditText).setOnEditTextImeBackListener(l);
		if (mCountryCodeTextView instanceof EditTextBackEvent)
			((EditTextBackEvent)mCountryCodeTextView).setOnEditTextImeBackListener(l);
	}
}

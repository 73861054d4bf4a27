/*
 * Reformats an EditText's phone number as the user types. After each change it strips the text to
 * digits, parses it for a fixed two-letter region, and writes back the formatted form once the
 * number is valid. A reentrancy flag stops its own rewrite from triggering the work again, and
 * suspendFormatting lets the next invalid edit be cut down to bare digits.
 */
package com.miritec.android.shared.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.utils360.error_handling.Preconditions;

public class PhoneNumberTextWatcher implements TextWatcher {
    private final String regionCode;
    private final PhoneNumberUtil phoneUtil;

    /**
     * Set while afterTextChanged rewrites the text. The rewrite fires afterTextChanged again, and
     * the nested call returns at once instead of looping.
     */
    private boolean formatting;
    private boolean formatDisabled;
    private EditText editText;
    private Phonenumber.PhoneNumber phoneNumber;
    
    public PhoneNumberTextWatcher(String regionCode, EditText editText) {
        Preconditions.assertFalse(TextUtils.isEmpty(regionCode));
        Preconditions.assertTrue(regionCode.length() == 2);
        this.phoneUtil = PhoneNumberUtil.getInstance();
        this.regionCode = regionCode;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Lasts only until the next afterTextChanged: a parse failure, a valid number and the
     * raw-digit rewrite each clear it.
     */
    public void suspendFormatting() {
        this.formatDisabled = true;
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (!this.formatting) {
            this.formatting = true;
            // Every non-digit is dropped, e.g. "(415) 555-0100" becomes "4155550100", so a typed
            // plus sign is gone before parsing.
            String inputString = s.toString().replaceAll("[^\\d]", "");
            try {
                this.phoneNumber = this.phoneUtil.parseAndKeepRawInput(inputString, this.regionCode);
            } catch (NumberParseException nfe) {
                this.formatDisabled = false;
                L360Log.logError("SetLocaleTextWatcher", "error formatting phone number", nfe);
                this.formatting = false;
                return;
            }
            if (this.phoneUtil.isValidNumber(this.phoneNumber) && this.phoneNumber.hasNationalNumber()) {
                this.formatDisabled = false;
                String formattedNumber = I18nPhoneUtils.formatNumber(this.phoneNumber, this.regionCode);
                // Text is rewritten only when it differs, which avoids needless cursor jumps. With
                // an EditText, the cursor moves to the end and raw input type 3
                // (InputType.TYPE_CLASS_PHONE) is set again; without one, the Editable is edited
                // in place.
                if (formattedNumber != null && !formattedNumber.equals(s.toString())) {
                    if (this.editText != null) {
                        this.editText.setText(formattedNumber);
                        this.editText.setSelection(this.editText.length());
                        this.editText.setRawInputType(3);
                    } else {
                        s.clear();
                        s.append(formattedNumber);
                    }
                }
            } else if (this.formatDisabled) {
                // When formatting was suspended and the number is not valid, the text is replaced
                // by its bare digits. Without a suspension, an invalid number is left as typed.
                if (inputString != null && !inputString.equals(s.toString())) {
                    if (this.editText != null) {
                        this.editText.setText(inputString);
                        this.editText.setSelection(this.editText.length());
                        this.editText.setRawInputType(3);
                    } else {
                        s.clear();
                        s.append(inputString);
                    }
                }
                this.formatDisabled = false;
            }
            this.formatting = false;
        }
    }
}

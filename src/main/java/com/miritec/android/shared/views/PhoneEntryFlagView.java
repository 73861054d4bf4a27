/*
 * Extends the country-picker phone entry view with a right-arrow image appended after the phone
 * field, and lets sign-up screens control that field's focus and keyboard. The constructor looks
 * the field up in the view the base class inflated. The base constructor must therefore already
 * have inflated a layout that holds edit_text_phone inside a LinearLayout.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;

/**
 * Phone entry with a country flag for the sign-up screens: the koko phone entry view plus a next
 * arrow beside the number field and focus/keyboard helpers.
 */
public class PhoneEntryFlagView extends com.miritec.koko.utilities.country_picker.PhoneEntryFlagView {

    private final EditText phoneField;
    private final ImageView nextArrow;

    public PhoneEntryFlagView(Context context, AttributeSet attrs) {
        // Passes 0 so that no default style attribute is applied.
        this(context, attrs, 0);
    }

    public PhoneEntryFlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        phoneField = (EditText) findViewById(R.id.edit_text_phone);
        nextArrow = new ImageView(context);
        nextArrow.setImageResource(R.drawable.arrow_right);
        ((LinearLayout) phoneField.getParent()).addView(nextArrow);
    }

    public boolean isPhoneNumberValid() {
        return isValid();
    }

    public void setNextArrowListener(View.OnClickListener listener) {
        nextArrow.setOnClickListener(listener);
    }

    public void setNextArrowVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden arrow takes no space in the row.
        nextArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clearPhoneFieldFocus() {
        phoneField.clearFocus();
    }

    public void showSoftKeyboard() {
        // Focus comes first because showSoftInput attaches the keyboard to the view given, which
        // has to be the focused one.
        phoneField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

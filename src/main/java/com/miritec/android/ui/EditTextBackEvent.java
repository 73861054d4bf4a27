/*
 * Autocomplete text field that reports the back key, with the current text, to a listener before
 * the input method handles it.
 */
package com.miritec.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * EditText that is able to capture back event
 *
 */
public class EditTextBackEvent extends AutoCompleteTextView {
    private OnEditTextImeBackListener imeBackListener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up half of back is reported, so one press fires once. Returning false still
        // lets the input method close as usual, and without a listener the default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        				 	if (imeBackListener != null) {
        				 		imeBackListener.onImeBack(this, getText().toString());
        				 		return false;
        				 	}
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        imeBackListener = listener;
    }

    public static interface OnEditTextImeBackListener {
        public abstract void onImeBack(EditTextBackEvent ctrl, String text);
    }
}

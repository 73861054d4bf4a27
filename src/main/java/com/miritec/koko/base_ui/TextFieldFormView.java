/*
 * A form text field built from an inflated layout holding an edit text, an error line and a
 * trailing icon, which shows its state by tinting the edit text's background: grape when focused,
 * grey when not, red on error. The constructor inflates the layout, binds the three views, then
 * attaches a focus listener and an internal text watcher. The flags errorShown and hasWarning are
 * shared between setErrorState, clearErrorState and the watcher: an error raises them, and the
 * next text change or clearErrorState lowers them and hides the error line. The internal watcher
 * passes every callback on to an optional external watcher. The same icon serves as a password
 * show/hide toggle once enablePasswordToggle is called.
 */
package com.miritec.koko.base_ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;

public class TextFieldFormView extends LinearLayout {

    /**
     * Kept for string and color lookups in the error and tint code.
     */
    private final Context context;
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.error_text)
    TextView errorText;
    @BindView(R.id.icon)
    ImageView icon;

    /**
     * Set by setErrorState; cleared by the first text change or by clearErrorState.
     */
    private boolean errorShown = false;
    private boolean hasWarning = false;
    private boolean passwordVisible = false;
    /**
     * Optional; null means text events stop at the internal watcher.
     */
    private TextWatcher externalWatcher = null;

    /**
     * The order matters: the views are null until bind runs, and the listener fields are already
     * set because field initializers run before the constructor body.
     */
    public TextFieldFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        ButterKnife.bind(this);
        editText.setOnFocusChangeListener(focusListener);
        editText.addTextChangedListener(textWatcher);
    }

    public void setExternalTextWatcher(TextWatcher watcher) {
        externalWatcher = watcher;
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_field_form_view, this, true);
    }

    /**
     * Resolves the string resource, then shows it through the String overload.
     */
    public void setErrorState(int errorRes) {
        String errorMessage = context.getString(errorRes);
        setErrorState(errorMessage);
    }

    /**
     * The error stays until the text changes or clearErrorState is called; setText also counts as
     * a change.
     */
    public void setErrorState(String errorMessage) {
        errorText.setText(errorMessage);
        icon.setImageResource(R.drawable.ic_warning);
        errorText.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        setTintColor(context.getResources().getColor(R.color.red_warning));
        errorShown = true;
    }


    /**
     * The icon image is always cleared and hidden, including a password-toggle image.
     */
    public void clearErrorState() {
        icon.setImageResource(0);
        icon.setVisibility(View.INVISIBLE);
        // Only a shown error is hidden, so a field that never had one keeps its error line gone.
        if (errorShown || hasWarning) {
            errorText.setVisibility(View.INVISIBLE);
            setTintColor(context.getResources().getColor(
                    editText.hasFocus() ? R.color.grape_500 : R.color.grey_400));
        }
        hasWarning = false;
        errorShown = false;
    }

    /**
     * Starts in the hidden state; each click swaps the icon and input type and puts the caret
     * after the last character.
     */
    public void enablePasswordToggle() {
        icon.setImageResource(R.drawable.ic_show_password);
        icon.setVisibility(View.VISIBLE);
        hidePassword();
        passwordVisible = false;

        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    icon.setImageResource(R.drawable.ic_show_password);
                    hidePassword();
                    setEditTextSelection(getEditTextLength());
                    passwordVisible = false;
                } else {
                    icon.setImageResource(R.drawable.ic_hide_password);
                    showPassword();
                    setEditTextSelection(getEditTextLength());
                    passwordVisible = true;
                }
            }
        });
    }

    /**
     * Replaces the whole input type, so an earlier password setting is overwritten.
     */
    public void disableSuggestions() {
        // Visible-password variation together with the no-suggestions flag turns off keyboard suggestions
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (externalWatcher != null) {
                externalWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The first edit after an error resets the tint to grape whether or not the field has
            // focus.
            if (errorShown || hasWarning) {
                int borderColor = context.getResources().getColor(R.color.grape_500);
                setTintColor(borderColor);
                errorText.setVisibility(View.INVISIBLE);
                icon.setVisibility(View.INVISIBLE);
                errorShown = false;
                hasWarning = false;
            }
            // Forwarded after the error reset, so the external watcher sees the field already
            // cleared.
            if (externalWatcher != null) {
                externalWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (externalWatcher != null) {
                externalWatcher.afterTextChanged(s);
            }
        }
    };

    /**
     * The tint depends only on focus; the error flags are not checked.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int borderColor;
            if (hasFocus) {
                borderColor = context.getResources().getColor(R.color.grape_500);
            } else {
                borderColor = context.getResources().getColor(R.color.grey_400);
            }
            setTintColor(borderColor);
        }
    };

    public void setEditTextHint(int hint) {
        editText.setHint(hint);
    }

    /**
     * Moves the caret to the end, e.g. after "abc" it sits at 3.
     */
    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public int getEditTextLength() {
        return editText.length();
    }

    /**
     * SRC_ATOP tints the background's own pixels and leaves transparent areas clear.
     */
    public void setTintColor(int color) {
        Drawable d = editText.getBackground();
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        editText.setBackground(d);
    }

    public void setEditTextSelection(int position) {
        editText.setSelection(position);
    }

    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * The current typeface is restored after the input-type change so the font stays the same.
     */
    public void hidePassword() {
        Typeface face = editText.getTypeface();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTypeface(face);
    }

    public void showPassword() {
        Typeface face = editText.getTypeface();
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editText.setTypeface(face);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * -1 until setStartIcon stores a drawable resource.
     */
    private int startIconRes = -1;

    public void setStartIcon(int drawableRes) {
        startIconRes = drawableRes;
        editText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }
}

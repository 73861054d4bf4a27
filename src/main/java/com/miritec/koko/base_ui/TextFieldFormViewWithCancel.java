/*
 * A search-style edit text with a cancel button that empties the field, shown only while there is
 * text. Both constructors call init, which inflates the layout, binds the views and attaches the
 * internal watcher and the click handler. The watcher passes each callback to an optional external
 * watcher and then sets the button's visibility from the text length. focusWithKeyboard focuses
 * the field and opens the keyboard, and editorActions exposes IME actions as an RxJava Observable.
 */
package com.miritec.koko.base_ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.miritec.koko.R;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

public class TextFieldFormViewWithCancel extends FrameLayout {

    @BindView(R.id.search_edit_text)
    EditText searchEditText;
    @BindView(R.id.cancel_image_button)
    ImageButton cancelImageButton;

    private TextWatcher externalWatcher = null;

    public TextFieldFormViewWithCancel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextFieldFormViewWithCancel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setExternalTextWatcher(TextWatcher watcher) {
        externalWatcher = watcher;
    }

    /**
     * Views must be bound before the watcher and click handler are attached, or both fields are
     * null.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_text_with_cancel_button, this, true);
        ButterKnife.bind(this);
        searchEditText.addTextChangedListener(textWatcher);
        cancelImageButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * Setting empty text runs the watcher, which hides the button and forwards the change.
     */
    private void onCancelClicked(View view) {
        searchEditText.setText("");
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
            if (externalWatcher != null) {
                externalWatcher.onTextChanged(s, start, before, count);
            }
            // Length 0 gives INVISIBLE, so the button keeps its layout space.
            if (s.length() > 0) {
                cancelImageButton.setVisibility(View.VISIBLE);
            } else {
                cancelImageButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (externalWatcher != null) {
                externalWatcher.afterTextChanged(s);
            }
        }

    };

    public void setEditTextHint(int hint) {
        searchEditText.setHint(hint);
    }

    public void setEditTextHint(String hint) {
        searchEditText.setHint(hint);
    }

    public void setText(String text) {
        searchEditText.setText(text);
        searchEditText.setSelection(searchEditText.length());
    }

    public void setCompoundDrawables(int left, int top, int right, int bottom) {
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    private void showKeyboard() {
        ViewUtils.showKeyboard(searchEditText);
    }

    /**
     * The post delays showKeyboard to a later message, so it runs after requestFocus has returned.
     */
    public void focusWithKeyboard() {
        searchEditText.post(this::showKeyboard);
        searchEditText.requestFocus();
    }

    /**
     * The predicate decides which action ids are reported as handled and consumed.
     */
    public Observable<Integer> editorActions(Predicate<? super Integer> handled) {
        return RxTextView.editorActions(searchEditText, handled);
    }
}

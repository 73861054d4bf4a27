/*
 * ImageView that shows a valid or invalid icon beside a linked EditText. The text is checked with
 * a regex Pattern or a Validator on every text change. The EditText is linked either by id from a
 * layout attribute when the view is attached, or directly through linkTo. mIsValid, mIsHidden and
 * mWasValid decide when the icon animates: an invalid result right after another invalid one stays
 * hidden until the field loses focus. Changes are shown with fade-in and fade-out animations.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.regex.Pattern;

public class ValidatorView extends ImageView {
    private static final int DRAWABLE_VALID = R.drawable.valid;
    private static final int DRAWABLE_INVALID = R.drawable.invalid;

    private EditText mEditText;
    private Pattern mPattern;
    private ValidationListener mListener;
    private Validator mValidator;
    private TextWatcher mTextWatcher;
    private boolean mWasValid = true; // Used for invalid checks so that we don't  re-show an invalid image when we have focus.  It looks bad.
    private boolean mIsValid = false;
    /**
     * Starts true to match the INVISIBLE visibility set in the constructor.
     */
    private boolean mIsHidden = true;
    private boolean mIsEmptyValid = true;
    private int mEditTextResourceId;

    public static abstract class Validator {
        public abstract boolean isValid(String text);
    }

    public ValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
        setImageResource(DRAWABLE_VALID);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ValidatorView,
                0, 0);

        try {
            // -1 when the attribute is absent, in which case the EditText must be linked through
            // linkTo.
            mEditTextResourceId = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }
    }

    public void setEmptyAsInvalid() {
        mIsEmptyValid = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mEditTextResourceId != -1)
            linkTo((EditText) ((View) getParent()).findViewById(mEditTextResourceId));
    }

    public void validate() {
        Preconditions.checkArgument(AppUtils.isMainThread());

        // Does nothing until a rule and an EditText are both set; each setter calls validate, so
        // whichever comes last triggers the first real check.
        if ((mPattern == null && mValidator == null) || mEditText == null) return;

        // Trimmed, so whitespace-only input counts as empty.
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            if(mIsEmptyValid)
                hide();
            else
                setInvalid();
        }
        else if((mPattern != null && mPattern.matcher(text).matches())
            || (mValidator != null && mValidator.isValid(text))) {
            setValid();
        } else {
            setInvalid();
        }

        // The listener is told on every check, even when the state did not change.
        if(mListener != null)
            mListener.onValidate(mIsValid);
    }

    public void linkTo(EditText editText) {
        // The old field's watcher is removed so that only the newly linked field triggers
        // validation.
        if (mEditText != null && mTextWatcher != null)
            mEditText.removeTextChangedListener(mTextWatcher);
        mEditText = editText;
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };
        mEditText.addTextChangedListener(mTextWatcher);

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss, shows the invalid icon that setInvalid held back while the user
                // was typing.
                if (!hasFocus && !mIsValid && mIsHidden) {
                    mIsHidden = false;
                    toggleAnimation();
                }
            }
        });

        validate();
    }

    public void setValidationListener(ValidationListener listener) {
        mListener = listener;
    }

    public void setPattern(Pattern pattern) {
        mPattern = pattern;
        validate();
    }

    public void setValidator(Validator validator) {
        mValidator = validator;
        validate();
    }

    public boolean isValid() {
        return mIsValid;
    }

    private void setValid() {
        mWasValid = true;

        // Animates only when moving from invalid to valid or from hidden to shown.
        if (!mIsValid || mIsHidden) {//Only do something if we haven't set it yet.
            mIsValid = true;
            mIsHidden = false;
            toggleAnimation();
        }
    }

    private void setInvalid() {
        if (mIsValid || mIsHidden) {//Only do something if we haven't set it yet.
            mIsValid = false;
            // If the previous check was also invalid (mWasValid false, e.g. empty then invalid
            // after hide), the icon stays hidden until focus is lost.
            if (mWasValid) {//Don't do anything if we were previously in this state, ie: we're in focus.
                mIsHidden = false;
                toggleAnimation();
            }
        }
        mWasValid = false;
    }

    private void hide() {
        // Empty input counts as valid, so the focus listener will not show an icon for it.
        mIsValid = true;
        if(!mIsHidden) {
            mIsHidden = true;
            if(getVisibility() == VISIBLE)
                fadeOut();
        }
    }

    /**
     * A visible icon fades out and back in with the new image; a hidden one simply fades in.
     */
    private void toggleAnimation() {
        if (getVisibility() == VISIBLE) {
            fadeOutThenIn();
        } else {
            fadeIn();
        }
    }

    /**
     * Fades the view out, then fades it back in with the current image.
     */
    private void fadeOutThenIn() {
        Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        startAnimation(a);
    }

    private void fadeIn() {
        // The image is chosen when fading in, so after fadeOutThenIn it shows the state current at
        // the end of the fade-out.
        setImageResource(mIsValid ? DRAWABLE_VALID : DRAWABLE_INVALID);
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setVisibility(VISIBLE);
    }

    private void fadeOut() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(INVISIBLE);
    }

    public interface ValidationListener {
        public void onValidate(boolean isVaild);
    }
}

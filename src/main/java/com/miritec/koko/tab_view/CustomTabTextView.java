/*
 * A single-line, horizontally centred tab label that can show an image above its text, with a
 * placeholder image shown when no bitmap is given. The constructor takes the text appearance, text
 * colour and placeholder resource as arguments. applyDefaults then resolves the placeholder
 * drawable and applies the styling once. setLabel and setImage return the view so calls can be
 * chained.
 */
package com.miritec.koko.tab_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;

public class CustomTabTextView extends AppCompatTextView {

    private ColorStateList textColor;
    private Drawable placeholderDrawable;
    private int placeholderRes;
    private int textAppearance;
    /**
     * Shared by every instance; applyDefaults passes it to setMaxLines, so each label is cut to
     * one line and ellipsized at its end.
     */
    private static int maxLines = 1;

    public CustomTabTextView(Context context, int placeholderRes, int textAppearance, ColorStateList textColor) {
        super(context);
        // With attrs null, readAttributes returns at once, so all styling comes from the
        // constructor arguments assigned next; they must be set before applyDefaults runs.
        readAttributes(context, null, 0);
        this.placeholderRes = placeholderRes;
        this.textAppearance = textAppearance;
        this.textColor = textColor;
        applyDefaults();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTabView, defStyle, 0);
            try {
                if (array.hasValue(R.styleable.CustomTabView_textAppearance)) {
                    textAppearance = array.getResourceId(R.styleable.CustomTabView_textAppearance, 0);
                }
                if (array.hasValue(R.styleable.CustomTabView_imagePlaceHolder)) {
                    placeholderRes = array.getResourceId(R.styleable.CustomTabView_imagePlaceHolder, 0);
                }
                if (array.hasValue(R.styleable.CustomTabView_customTabTextColor)) {
                    textColor = array.getColorStateList(R.styleable.CustomTabView_customTabTextColor);
                }

            } catch (Exception e) {
                L360Log.logError("CustomTabView", e.toString());
            } finally {
                array.recycle();
            }
        }
    }

    private void applyDefaults() {
        // The placeholder is resolved only here; a resource id of 0 means no placeholder, and
        // later changes to placeholderRes have no effect.
        this.placeholderDrawable = placeholderRes != 0 ? getResources().getDrawable(placeholderRes) : null;
        if (textAppearance != 0) {
            setTextAppearance(getContext(), textAppearance);
        }
        if (textColor != null) {
            setTextColor(textColor);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(maxLines);
    }

    public TextView setLabel(String label) {
        // A null label leaves the current text in place rather than clearing it.
        if (label != null) {
            super.setText(label);
        }
        return this;
    }

    public TextView setImage(Bitmap bitmap) {
        // The placeholder goes on top first and is replaced when a bitmap is given, so a null
        // bitmap shows the placeholder, and with neither the existing top drawable stays.
        if (placeholderDrawable != null) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, placeholderDrawable, null, null);
        }
        if (bitmap != null) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
        }
        return this;
    }
}

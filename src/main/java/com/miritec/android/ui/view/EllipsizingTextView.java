/*
 * A TextView that cuts its text to the line limit and appends one ellipsis character, measuring
 * candidate strings with StaticLayout instead of using the platform ellipsize setting. Text
 * changes and setMaxLines mark the view stale, and the next onDraw rebuilds the shown text from
 * the saved full text in resetText. The programmaticChange flag keeps that internal setText from
 * overwriting the saved full text, and listeners are called only when the ellipsized state flips.
 */
package com.miritec.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {
    private static final char ELLIPSIS = '\u2026';

    public static interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private boolean isEllipsized;
    private boolean isStale;
    private boolean programmaticChange;
    private String fullText;
    /**
     * -1 means no limit; resetText then shows the full text unchanged.
     */
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizingTextView.EllipsizeListener>();

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] a = new int[]{android.R.attr.maxLines};
        TypedArray arr = context.obtainStyledAttributes(attrs, a);

        // When the XML omits maxLines the limit defaults to 2, while the one-argument constructor
        // keeps no limit.
        setMaxLines(arr.getInt(0, 2));
        arr.recycle();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int[] a = new int[]{android.R.attr.maxLines};
        TypedArray arr = context.obtainStyledAttributes(attrs, a);

        setMaxLines(arr.getInt(0, 2));
        arr.recycle();
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            // Null is rejected here so the notification loop in resetText never calls a null
            // listener.
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        isStale = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Kept so the working layouts are measured with the same spacing as the drawn text.
        lineAdditionalVerticalPadding = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Only outside changes update fullText; otherwise the cut string written by resetText
        // would replace the original and later trims would start from already shortened text.
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // Platform ellipsizing is cleared through super because this class's setEllipsize
            // ignores every call.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        int maxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while ((createWorkingLayout(workingText + ELLIPSIS)).getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        // Skips setText when the text is unchanged, avoiding an extra relayout and redraw.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    /**
     * The width is the view width minus horizontal padding, so it reflects the laid-out size
     * available when onDraw runs.
     */
    private Layout createWorkingLayout(String workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        //nop
    }
}

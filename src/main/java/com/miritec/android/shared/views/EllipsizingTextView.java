package com.miritec.android.shared.views;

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

/**
 * TextView that auto-ellipsizes dynamically based on the specified max lines.
 */
public class EllipsizingTextView extends TextView {

    private static final char ELLIPSIS = '\u2026';

    /**
     * Interface definition for a callback to be invoked when an ellipsize event occurs.
     */
    public interface EllipsizeListener {
        /**
         * Called when an ellipsize event occurs on an EllipsizingTextView.
         * @param isEllipsized true if TextView is currently ellipsized;
         *                      false otherwise.
         */
        void ellipsizeStateChanged(boolean isEllipsized);
    }

    /**
     * Listeners are called in the order they were added, and only when the ellipsized state flips.
     */
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean isEllipsized;
    private boolean isStale;
    private boolean programmaticChange;
    private String fullText;
    /**
     * -1 means no line limit, and resetText then leaves the full text untouched.
     */
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes maxLines from the XML attributes, or 2 when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.maxLines});
        setMaxLines(a.getInt(0, 2));
        a.recycle();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.maxLines});
        setMaxLines(a.getInt(0, 2));
        a.recycle();
    }

    /**
     * Adds an EllipsizeListener to be notified when the ellipsize state changes.
     * @param listener Listener to receive callbacks. Cannot be null.
     */
    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }

        ellipsizeListeners.add(listener);
    }

    /**
     * Removes the specified EllipsizeListener. Does nothing if listener is not currently registered.
     * @param listener Listener to remove.
     */
    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    /**
     * Returns true if text is currently ellipsized; false otherwise.
     * @return true if text is currently ellipsized; false otherwise.
     */
    public boolean isEllipsized() {
        return isEllipsized;
    }


    @Override
    public void setMaxLines(int maxLines) {
        // Marks the text for truncation again on the next draw.
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        isStale = true;
    }


    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so the working layout breaks lines with the same spacing the view uses.
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Text set by resetText itself must not replace fullText, or the truncated copy would
        // become the new source text.
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Truncation waits until draw, when getWidth() reflects the laid-out width. Built-in
        // ellipsizing is cleared so it does not also cut the text.
        if (isStale) {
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
                // Keeps text up to the end of the last allowed line. With maxLines 2, it cuts at
                // the end offset of the second line.
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();

                // Make sure we're always ending the text with an ellipsis
                while (createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                    // Drops one trailing word per pass until the text plus the ellipsis fits. With
                    // no space left, the loop stops, and one long word may still exceed maxLines.
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    } else {
                        workingText = workingText.substring(0, lastSpace);
                    }
                }

                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }

        // Calls setText only on a real change, so an unchanged result causes no extra layout pass.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }

        isStale = false;

        // Listeners hear only transitions, not every recalculation.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    /**
     * Measures against the content width, excluding padding, with the view's paint and spacing, so
     * the line count matches what is drawn.
     */
    private Layout createWorkingLayout(String workingText) {
        return new StaticLayout(
                workingText,
                getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier,
                lineAdditionalVerticalPadding,
                false
        );
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }
}

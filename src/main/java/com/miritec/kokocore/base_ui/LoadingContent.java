/*
 * Wraps a single content view. Every addView overload checks the child count, adds the view, then
 * hides it with alpha 0 and adds a centered indeterminate spinner once. The spinner goes through
 * addView too, so setChild skips it by identity. showContent later cross-fades the content in over
 * the spinner once, and does nothing before content exists.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miritec.kokocore.R;
import com.miritec.kokocore.utils.ViewUtils;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * Shows a spinner once some content (view) is added and, when {@link #showContent()} is called,
 * displays the content by cross-fading it in over the spinner.
 *
 * <p>
 * Example:
 * <pre>
 * &lt;LoadingContent&gt;
 *    &lt;ContentView /&gt;
 * &lt;/LoadingContent&gt;
 * </pre>
 */
public class LoadingContent extends FrameLayout {

    /**
     * Content view; null until the first addView of a view that is not the spinner.
     */
    private View child = null;

    private ProgressBar spinner = null;

    /**
     * Set once the cross-fade starts, so showContent fades at most once.
     */
    private boolean contentShown = false;

    public LoadingContent(@NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingContent(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child) {
        checkChildCount();
        super.addView(child);
        setChild(child);
    }

    @Override
    public void addView(View child, int index) {
        checkChildCount();
        super.addView(child, index);
        setChild(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        checkChildCount();
        super.addView(child, width, height);
        setChild(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        checkChildCount();
        super.addView(child, params);
        setChild(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        checkChildCount();
        super.addView(child, index, params);
        setChild(child);
    }

    private void checkChildCount() {
        // Runs before each add: content at count 0 and the spinner at count 1 pass, while any
        // further add sees two children and is reported through Preconditions.fail.
        if (getChildCount() > 1) {
            Preconditions.fail("LoadingContent can only have one immediate child.");
        }
    }

    private void setChild(View child) {
        // Without this identity check the spinner would replace the content as child and be made
        // transparent. Example: adding view V sets child to V with alpha 0 and adds the spinner,
        // which reenters addView and arrives here as the spinner, so nothing more happens.
        if (child != spinner) {
            this.child = child;
            this.child.setAlpha(0f);
            addSpinner();
        }
    }

    private void addSpinner() {
        // Created only on the first content add; the null check keeps a second spinner from being
        // added.
        if (spinner == null) {
            spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
            spinner.setIndeterminate(true);

            // Sized in pixels from a dimension resource and centered in the frame.
            int size = getResources()
                    .getDimensionPixelSize(R.dimen.loading_content_spinner_size);
            LayoutParams params = new LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            spinner.setLayoutParams(params);
            addView(spinner);
        }
    }

    /**
     * Cross-fade the child view in over the spinner.
     */
    public void showContent() {

        // Needs both the content and its spinner; the flag keeps repeat calls from starting the
        // fade again.
        if (!contentShown && child != null && spinner != null) {
            ViewUtils.crossFade(child, spinner);
            contentShown = true;
        }
    }
}

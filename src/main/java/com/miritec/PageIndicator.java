/*
 * Draws a row of dots sized from the view's height, centred across its width. It reads the page
 * count and current page from the pager each time it draws. The pager and text view must be set
 * before refresh or onDraw show anything.
 */
package com.miritec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One dot per tour page, the shown page's dot filled; the text view below shows "page of pages".
 */
public class PageIndicator extends View {

    /**
     * One paint is shared by all the dots, and its colour is reset for each dot.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private TextView textView;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Redraws the dots and the text for the pager's current page.
     */
    public void refresh() {
        // The text changes only when pager, adapter and text view are all set; current item 2 of 5
        // pages gives "3 / 5".
        if (viewPager != null && viewPager.getAdapter() != null && textView != null) {
            textView.setText((viewPager.getCurrentItem() + 1) + " / " + viewPager.getAdapter().getCount());
        }
        // The view redraws even when the text is skipped, so the dots still move.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 12 dp, and resolveSize lets an exact or at-most parent spec
        // override it.
        int height = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // For a 36 px high view the radius is 12 px and the step is 36 px, leaving a 12 px gap
        // between dots.
        float radius = getHeight() / 3f;
        float step = radius * 3;
        // This centres the row: with 3 dots in a 300 px width, start = (300 − 72) / 2 = 114, so
        // the centres fall at 114, 150 and 186.
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}

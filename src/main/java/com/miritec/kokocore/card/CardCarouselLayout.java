/*
 * A carousel container that inflates card_carousel_layout, which holds a ViewPager, a dot
 * indicator below it and a text page counter above it. The constructors first read the styled
 * attributes into private fields and then call initViews, which inflates, binds and applies those
 * fields, so this order must be kept. setAdapterAtPage connects an adapter to the pager and the
 * dot indicator and writes the counter. From then on, the internal page change listener rewrites
 * the counter on each selection and passes the 0-based position to an optional
 * CardSelectedListener.
 */
package com.miritec.kokocore.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.kokocore.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class CardCarouselLayout extends ConstraintLayout {

    private static final String logTag = "CardCarouselLayout";
    @BindView(R.id.view_pager)
    protected ViewPager viewPager;
    @BindView(R.id.page_indicator_bottom)
    protected CirclePageIndicator pageIndicatorBottom;
    @BindView(R.id.page_indicator_top)
    protected TextView pageIndicatorTop;

    /**
     * Pixel values read from attributes. The height is applied only when it is positive, but the
     * paddings are always applied, so an unset padding becomes zero.
     */
    private int viewPagerHeight;
    private int viewPagerPaddingTop;
    private int viewPagerPaddingBottom;
    private int viewPagerPaddingStart;
    private int viewPagerPaddingEnd;
    /**
     * Resource ids, where 0 means unset and leaves the inflated layout's own value in place.
     */
    private int pageIndicatorTopTextAppearance;
    private int pageIndicatorTopBackground;
    private int pageIndicatorTopPaddingTop;
    private int pageIndicatorTopPaddingBottom;
    private int pageIndicatorTopPaddingStart;
    private int pageIndicatorTopPaddingEnd;
    private int pageIndicatorTopMinWidth;
    /**
     * Format resource that receives the 1-based page and then the page count; when it is 0 the
     * counter falls back to "%d/%d".
     */
    @StringRes
    private int pageIndicatorTopStringId;
    private CardCarouselLayout.CardSelectedListener onCardSelectedListener;
    /**
     * Registered on the pager by setAdapterAtPage; only page selection is handled.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pager positions start at 0 while the counter starts at 1, so selecting position 2 of
            // 5 shows "3/5".
            setPageIndicatorTopText(position + 1);
            if (onCardSelectedListener != null) {
                onCardSelectedListener.onCardSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CardCarouselLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before initViews, because initViews applies the fields that this
        // call fills.
        readAttributes(context, attrs, defStyleAttr);
        initViews();
    }

    public CardCarouselLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public CardCarouselLayout(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Requires the inflated layout to contain all three bound ids, because binding throws if any
     * of them is missing.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.card_carousel_layout, this);
        ButterKnife.bind(this);

        // A height of 0 or less keeps the height given in the inflated layout.
        if (viewPagerHeight > 0) {
            viewPager.getLayoutParams().height = viewPagerHeight;
        }

        viewPager.setPadding(viewPagerPaddingStart, viewPagerPaddingTop, viewPagerPaddingEnd, viewPagerPaddingBottom);

        if (pageIndicatorTopTextAppearance != 0) {
            TextViewCompat.setTextAppearance(pageIndicatorTop, pageIndicatorTopTextAppearance);
        }

        if (pageIndicatorTopBackground != 0) {
            pageIndicatorTop.setBackgroundResource(pageIndicatorTopBackground);
        }

        pageIndicatorTop.setPadding(pageIndicatorTopPaddingStart, pageIndicatorTopPaddingTop, pageIndicatorTopPaddingEnd, pageIndicatorTopPaddingBottom);

        // A positive value raises the minimum width; with 0 the counter keeps its default.
        if (pageIndicatorTopMinWidth > 0) {
            pageIndicatorTop.setMinimumWidth(pageIndicatorTopMinWidth);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnCardSelectedListener(CardCarouselLayout.CardSelectedListener listener) {
        onCardSelectedListener = listener;
    }

    /**
     * Takes effect at the next counter update, which happens in setAdapterAtPage or on a page
     * selection.
     */
    public void setPageIndicatorTopStringId(@StringRes int stringId) {
        pageIndicatorTopStringId = stringId;
    }

    public void setPageIndicatorBottomVisible(boolean visible) {
        pageIndicatorBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPageIndicatorTopVisible(boolean visible) {
        pageIndicatorTop.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(PagerAdapter adapter) {
        // Labels the counter as page 1; the page argument is 1-based.
        setAdapterAtPage(adapter, 1);
    }

    /**
     * The page argument sets only the counter text and does not move the pager to that page.
     */
    public void setAdapterAtPage(PagerAdapter adapter, int page) {
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        pageIndicatorBottom.setViewPager(viewPager);
        setPageIndicatorTopText(page);
        // Clearing first stops repeated calls from stacking copies of the listener; it also
        // removes any listener that other code added to this ViewPager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setPageIndicatorTopText(int page) {
        // Without an adapter there is no count, so the counter text is left unchanged.
        if (viewPager.getAdapter() != null) {
            String text;
            if (pageIndicatorTopStringId != 0) {
                // For page 2 of 5, passes 2 and 5 as the format arguments of the resource.
                text = getContext().getString(pageIndicatorTopStringId, page, viewPager.getAdapter().getCount());
            } else {
                // For page 2 of 5 this gives "2/5", with digits formatted for the default locale.
                text = String.format(Locale.getDefault(), "%d/%d",
                        page, viewPager.getAdapter().getCount());
            }

            pageIndicatorTop.setText(text);
        }
    }

    private void readAttributes(@NonNull Context context,
                                @Nullable AttributeSet attributes, int defStyle) {
        // With no attributes, for example when built from code, every field keeps its zero
        // default.
        if (attributes != null) {
            // defStyle is passed both as the default style attribute and as the default style
            // resource.
            final TypedArray typedArray = context.obtainStyledAttributes(attributes,
                    R.styleable.CardCarouselLayout, defStyle, defStyle);
            readTypedArray(typedArray);
        }
    }

    private void readTypedArray(TypedArray typedArray) {
        if (typedArray != null) {
            // An exception partway through is logged, and any fields not read by then stay 0;
            // recycle runs in every case.
            try {
                viewPagerHeight = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_viewPagerHeight, 0);
                viewPagerPaddingTop = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_viewPagerPaddingTop, 0);
                viewPagerPaddingBottom = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_viewPagerPaddingBottom, 0);
                viewPagerPaddingStart = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_viewPagerPaddingStart, 0);
                viewPagerPaddingEnd = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_viewPagerPaddingEnd, 0);
                pageIndicatorTopTextAppearance = typedArray.getResourceId(R.styleable.CardCarouselLayout_pageIndicatorTopTextAppearance, 0);
                pageIndicatorTopBackground = typedArray.getResourceId(R.styleable.CardCarouselLayout_pageIndicatorTopBackground, 0);
                pageIndicatorTopPaddingTop = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_pageIndicatorTopPaddingTop, 0);
                pageIndicatorTopPaddingBottom = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_pageIndicatorTopPaddingBottom, 0);
                pageIndicatorTopPaddingStart = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_pageIndicatorTopPaddingStart, 0);
                pageIndicatorTopPaddingEnd = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_pageIndicatorTopPaddingEnd, 0);
                pageIndicatorTopMinWidth = typedArray.getDimensionPixelOffset(R.styleable.CardCarouselLayout_pageIndicatorTopMinWidth, 0);
            } catch (Exception e) {
                L360Log.logError(logTag, e.toString());
            } finally {
                typedArray.recycle();
            }
        }
    }

    public interface CardSelectedListener {
        void onCardSelected(int position);
    }
}

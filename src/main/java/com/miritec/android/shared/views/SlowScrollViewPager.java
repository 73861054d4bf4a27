/*
 * Replaces ViewPager's private scroller with a ScrollerCustomDuration, using reflection, so
 * page-change scrolls can be stretched by a duration factor. The new scroller reuses the pager's
 * own interpolator. Reflection failures are only logged, and the stock scroller then stays in
 * place.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SlowScrollViewPager extends ViewPager {
    public static final String LOG_TAG = "SlowScrollViewPager";
    private ScrollerCustomDuration scroller = null;

    public SlowScrollViewPager(Context context) {
        super(context);
        setCustomScroller();
    }

    public SlowScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomScroller();
    }

    /**
     * Override the Scroller instance with our own object so we can change the
     * duration
     */
    private void setCustomScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            // The local Field shadows the member field, so the member is reached as this.scroller
            // below.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // sInterpolator is static, so it is read with a null receiver.
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            this.scroller = new ScrollerCustomDuration(this.getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "failed to find field : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Needs the custom scroller to have been installed; after a logged reflection failure this
        // field is still null.
        scroller.setScrollDurationFactor(scrollFactor);
    }
}

package com.miritec.android.shared.utils;

import androidx.viewpager.widget.ViewPager;

/**
 * Lets page listeners be declared under this name instead of ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}

package com.miritec.android.shared.utils;

import androidx.viewpager.widget.ViewPager;

/**
 * Lets page listeners be declared under this name instead of ViewPager.f.
 */
public interface PageChangeListener extends ViewPager.f {
}

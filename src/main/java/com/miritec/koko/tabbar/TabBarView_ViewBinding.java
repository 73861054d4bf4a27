/*
 * Binds TabBarView's four view fields to views found by id under a source view, and unbind clears
 * them again. The one-argument constructor uses the view as its own source.
 */
package com.miritec.koko.tabbar;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.card.CardCarouselLayout;
import com.roughike.bottombar.BottomBar;

public class TabBarView_ViewBinding implements Unbinder {
    private TabBarView target;

    public TabBarView_ViewBinding(TabBarView target) {
        this(target, target);
    }

    public TabBarView_ViewBinding(TabBarView target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing or the view has another
        // type, so the layout must contain all four views.
        target.tabBar = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'tabBar'", BottomBar.class);
        target.tabRoot = Utils.findRequiredViewAsType(source, R.id.tab_root, "field 'tabRoot'", ViewGroup.class);
        target.fullscreenRoot = Utils.findRequiredViewAsType(source, R.id.fullscreen_root, "field 'fullscreenRoot'", ViewGroup.class);
        target.midboardingCarousel = Utils.findRequiredViewAsType(source, R.id.midboarding_carousel, "field 'midboardingCarousel'", CardCarouselLayout.class);
    }

  @Override
  public void unbind() {
    TabBarView target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabBar = null;
    target.tabRoot = null;
    target.fullscreenRoot = null;
    target.midboardingCarousel = null;
  }
}

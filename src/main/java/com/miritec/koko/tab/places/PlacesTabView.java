/*
 * Places tab view built on the view_place_tab layout. Its addChild takes only a PlacesHomeView,
 * inserting it at the front of the container view with full width and content height; any other
 * child is ignored.
 */
package com.miritec.koko.tab.places;

import com.miritec.koko.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.places.home.PlacesHomeView;
import com.miritec.koko.tab.TabCoordinatorView;
import com.miritec.koko.tab.TabPresenter;
import com.miritec.kokocore.mvp.MvpView;

public class PlacesTabView extends TabCoordinatorView {

    public PlacesTabView(Context context, TabPresenter presenter) {
        super(context, presenter, R.layout.view_place_tab);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void addChild(MvpView childMvpView) {

        final View child = childMvpView.getView();
        final LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Other view types are not added anywhere, unlike the base class, which adds every child
        // filling the parent.
        if (childMvpView instanceof PlacesHomeView) {
            final ViewGroup container = findViewById(R.id.container_place_tab);
            child.setLayoutParams(layoutParams);
            // Index 0 places the home view before any children the container already has.
            container.addView(child, 0);
        }
    }
}

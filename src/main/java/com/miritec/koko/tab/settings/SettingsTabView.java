/*
 * Coordinator view for the settings tab, whose addChild places the home view into the
 * container_settings_tab layout; the lifecycle overrides only call super.
 */
package com.miritec.koko.tab.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.miritec.koko.R;
import com.miritec.koko.settings.home.HomeView;
import com.miritec.koko.tab.TabCoordinatorView;
import com.miritec.koko.tab.TabPresenter;
import com.miritec.kokocore.mvp.MvpView;

public class SettingsTabView extends TabCoordinatorView implements SettingsTabScreen {

    public SettingsTabView(Context context, TabPresenter presenter) {
        super(context, presenter, R.layout.view_settings_tab);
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
    public void addChild(MvpView child) {
        View view = child.getView();
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only HomeView children are added, at index 0 with full width and wrapped height; any
        // other child is ignored without error.
        if (child instanceof HomeView) {
            // The container is looked up on each call, so it must exist in view_settings_tab.
            ViewGroup contentView = findViewById(R.id.container_settings_tab);
            view.setLayoutParams(layoutParams);
            contentView.addView(view, 0);
        }
    }

}

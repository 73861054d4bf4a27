/*
 * View presenter for circle alert settings. On every attach it configures the empty state, and it
 * forwards navigation calls to the attached view.
 */
package com.miritec.koko.settings.circle_alerts;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

/**
 * View Layer.
 */
public class CircleAlertSettingsViewPresenter extends BaseListPresenter2 {

    @Override
    protected void onViewAttached(MvpView view) {
        // Attaching goes through dispatchPause, so the empty state is set up each time a view
        // attaches.
        dispatchPause((BaseListView2) view);
    }

    @Override
    protected void dispatchPause(BaseListView2 view) {
        super.dispatchPause(view);
        // Three drawables, followed by the title, message and button strings for the empty state.
        showEmptyState(R.drawable.ic_notifications_colored,
                R.drawable.ic_me_colored,
                R.drawable.ic_car_colored,
                R.string.empty_state_smart_notifications_title,
                R.string.empty_state_smart_notifications_message,
                R.string.button_add_a_new_member);
    }

    public void pushScreen(Router router, ViewState viewState) {
        if (getView() != null) ((CircleAlertSettingsViewContract) getView()).pushScreen(router, viewState);
    }

    /**
     * Calls goBack on the view, which pops the current controller; it does nothing when no view is
     * attached.
     */
    public void refreshList() {
        if (getView() != null) ((CircleAlertSettingsViewContract) getView()).goBack();
    }

}

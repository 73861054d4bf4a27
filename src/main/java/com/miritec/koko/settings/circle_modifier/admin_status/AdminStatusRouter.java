/*
 * List presenter for the admin status view. It shows the empty state whenever a view attaches, and
 * it forwards screen pushes to the attached AdminStatusView.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import com.miritec.koko.R;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class AdminStatusRouter extends BaseListPresenter2 {

    @Override
    protected void onViewAttached(MvpView view) {
        BaseListView2 listView = (BaseListView2) view;

        // Attaching is routed through dispatchPause so that the empty state setup below is applied
        // at attach time.
        dispatchPause(listView);
    }

    @Override
    protected void dispatchPause(BaseListView2 listView) {
        super.dispatchPause(listView);

        // Three icons, a title, a message and a button label, all given as resource ids.
        showEmptyState(R.drawable.ic_notifications_colored,
                R.drawable.ic_me_colored,
                R.drawable.ic_car_colored,
                R.string.empty_state_smart_notifications_title,
                R.string.empty_state_admin_status_message,
                R.string.button_add_a_new_member);
    }

    public void pushScreen(Router router, ViewState viewState) {
        // With no view attached the request is dropped, not queued.
        if (getView() != null) {
            ((AdminStatusView) getView()).pushScreen(router, viewState);
        }
    }
}

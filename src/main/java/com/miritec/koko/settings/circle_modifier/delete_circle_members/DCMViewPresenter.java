/*
 * Sits between the presenters and DCMView. It holds the menu-click subject that the view pushes
 * into and configures the empty state when a view attaches. It forwards close, toast,
 * selection-count and push requests to the view, and drops each one while no view is attached.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.view.MenuItem;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.subjects.PublishSubject;

public class DCMViewPresenter extends BaseListPresenter2 {

    private PublishSubject<MenuItem> menuItemSubject;

    public PublishSubject<MenuItem> getMenuItemSubject() {
        return menuItemSubject;
    }

    public DCMViewPresenter(PublishSubject<MenuItem> menuItemSubject) {
        this.menuItemSubject = menuItemSubject;
    }

    /**
     * Returns null when detached; every caller in this class checks for that first, so calls made
     * while no view is attached do nothing.
     */
    public DCMViewContract getDcmView() {
        if (getView() != null) {
            return (DCMViewContract) getView();
        } else {
            return null;
        }
    }

    @Override
    protected void onViewAttached(MvpView view) {
        // Attaching reuses dispatchPause, so the empty-state content (icons, title, message and
        // add-member button) is set up each time a view attaches.
        dispatchPause((BaseListView2) view);
    }

    @Override
    protected void dispatchPause(BaseListView2 view) {
        super.dispatchPause(view);
        showEmptyState(R.drawable.ic_notifications_colored, R.drawable.ic_me_colored,
                R.drawable.ic_car_colored, R.string.empty_state_smart_notifications_title,
                R.string.empty_state_delete_members_message,
                R.string.button_add_a_new_member);
    }

    public void pushScreen(Router router,
                           ViewState screen) {
        if (getView() != null) {
            ((DCMView) getView()).pushScreen(router, screen);
        }
    }

    public void closeScreen() {
        if (getDcmView() != null) {
            getDcmView().closeScreen();
        }
    }

    public void showToast(int stringResId) {
        if (getDcmView() != null) {
            getDcmView().showToast(stringResId);
        }
    }

    /**
     * The view's onScrollStateChanged uses this count to show or hide the save item.
     */
    public void updateSelectionCount(int selectedMemberCount) {
        if (getDcmView() != null) {
            getDcmView().onScrollStateChanged(selectedMemberCount);
        }
    }

}

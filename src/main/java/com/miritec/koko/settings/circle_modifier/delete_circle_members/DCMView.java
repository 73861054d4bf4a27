/*
 * Android view for the delete-members list. When attached, it sets up a toolbar with a hidden save
 * item and forwards clicks on that item into the view presenter's menu subject. The item is shown,
 * titled with the selection count, once at least one member is checked. Back navigation and
 * closeScreen pop the current controller and hide the keyboard, and the MvpView rendering hooks do
 * nothing.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bluelinelabs.conductor.Router;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class DCMView extends BaseListView implements DCMViewContract {

    private MenuItem saveMenuItem;
    /**
     * The toolbar's back navigation closes the screen in the same way a finished delete does.
     */
    private View.OnClickListener navigationClickListener = v -> closeScreen();

    public DCMView(Context context) {
        super(context);
    }

    public DCMView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The toolbar is set up on each attach, so the save item starts hidden again until the
        // next count update.
        initializeToolbar();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    private void initializeToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.delete_circle_members);
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        saveMenuItem = toolbar.getMenu().findItem(R.id.action_save);
        saveMenuItem.setVisible(false);
        saveMenuItem.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private boolean onMenuItemClick(MenuItem menuItem) {
        // The click becomes an item on the shared subject that DCMPresenter observes; returning
        // false leaves the click unconsumed, so the platform's own handling can still run.
        getDeleteCircleMembersPresenter().getMenuItemSubject().onNext(menuItem);
        return false;
    }

    protected DCMViewPresenter getDeleteCircleMembersPresenter() {
        return (DCMViewPresenter) presenter;
    }

    @Override
    public void onScrollStateChanged(int totalSelectedMembers) {
        // For example, a count of 3 shows the item titled with delete_x formatted with 3, and a
        // count of 0 hides it. saveMenuItem is set in initializeToolbar, so this must only be
        // called after the view is attached.
        if (totalSelectedMembers == 0) {
            saveMenuItem.setVisible(false);
        } else {
            saveMenuItem.setVisible(true);
            saveMenuItem.setTitle(getViewContext().getString(R.string.delete_x, totalSelectedMembers));
        }
    }

    @Override
    public void closeScreen() {
        // Pops the controller using the router found from this view, then hides the soft keyboard
        // for this window.
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

    @Override
    public void showToast(int stringResId) {
        AndroidUtils.makeCustomToast(getContext(), getContext().getString(stringResId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void render(ViewState viewState) {
    }

    @Override
    public void addChild(MvpView childView) {
    }

    @Override
    public void renderOverlay(ViewState viewState) {
    }

    @Override
    public void removeChild(MvpView childView) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public View getView() {
        return this;
    }

    public void pushScreen(Router router,
                           ViewState screen) {
        ConductorUtils.pushScreen(router, screen);
    }
}

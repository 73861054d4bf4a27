/*
 * Screen-level logic for admin status. It is built from the application and the router, and it
 * creates the list injector whose component supplies the queue of list managers that the presenter
 * renders into. It also opens the circle code invite screen through the router. The presenter is
 * attached later through addChild.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListController;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListInjector;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListManager;
import com.miritec.kokocore.conductor.BaseActivity;

import java.util.Queue;

public class AdminStatusInteractor extends BaseListScreenPresenter {

    private final AppComponent appComponent;
    private AdminStatusPresenter presenter;
    private final AdminStatusRouter router;

    AdminStatusListInjector listBuilder;

    /**
     * AdminStatusModule calls this right after building the presenter, because the presenter's
     * constructor already needs this interactor.
     */
    public void addChild(AdminStatusPresenter presenter) {
        this.presenter = presenter;
    }

    public AdminStatusInteractor(Application application,
                                 AdminStatusRouter router) {
        super(router);
        this.router = router;
        this.appComponent = (AppComponent) application;
        // Built in the constructor so that createInteractorQueue works as soon as the interactor
        // exists; AdminStatusModule calls it before the presenter is created.
        listBuilder = new AdminStatusListInjector(appComponent);
    }

    @Override
    protected Queue<AdminStatusListController> createItemQueue() {
        return null;
    }

    @Override
    public Queue<AdminStatusListManager> createInteractorQueue() {
        return listBuilder.getComponent().getQueue();
    }


    /**
     * The context must resolve to a BaseActivity. The invite controller is pushed through the
     * router, which silently drops the push when no view is attached.
     */
    public void showInviteScreen(Context context) {
        CircleCodeInviteBuilder builder = new CircleCodeInviteBuilder(appComponent);
        BaseActivity activity = (BaseActivity) ViewUtils.getActivity(context);
        router.pushScreen(activity.getRouter(), builder.createController(false));
    }
}

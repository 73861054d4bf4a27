/*
 * Connects the delete-members screen to its member-list section and to navigation. It builds a
 * MemberListInjector from the application, hands out that injector's cell queue as the presenter's
 * interactors, and pushes the circle-code invite screen on request.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListController;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListPresenter;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.MemberListInjector;
import com.miritec.kokocore.conductor.BaseActivity;

import java.util.Queue;

public class DCMScreenPresenter extends BaseListScreenPresenter {

    private final DCMViewPresenter viewPresenter;
    private final AppComponent injector;
    private DCMPresenter presenter;
    MemberListInjector memberListInjector;

    public void setPresenter(DCMPresenter presenter) {
        this.presenter = presenter;
    }

    public DCMScreenPresenter(Application application, DCMViewPresenter viewPresenter) {
        super(viewPresenter);

        this.viewPresenter = viewPresenter;
        // The Application passed in must implement AppComponent, or this cast throws a
        // ClassCastException.
        injector = ((AppComponent) application);
        memberListInjector = new MemberListInjector(injector);
    }

    @Override
    public Queue<DCMListPresenter> createInteractorQueue() {
        // Read by DCMModule when it builds DCMPresenter; the sections that the presenter scans for
        // the member list come from this queue.
        return memberListInjector.getController().getCellQueue();
    }

    public void openCircleCodeInvite(Context context) {
        CircleCodeInviteBuilder circleCodeInviteInjector = new CircleCodeInviteBuilder(injector);
        // The context must resolve to a BaseActivity, whose router receives the new screen;
        // DCMPresenter passes the list view's context here.
        BaseActivity baseActivity = (BaseActivity) ViewUtils.getActivity(context);
        viewPresenter.pushScreen(baseActivity.getRouter(), circleCodeInviteInjector.createController(false));
    }

    @Override
    protected Queue<DCMListController> createItemQueue() {
        // This screen has no item queue
        return null;
    }
}

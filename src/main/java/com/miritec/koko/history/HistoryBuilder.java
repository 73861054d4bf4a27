/*
 * Sets up the history feature's objects through the app component and hands the chosen member to
 * the router. The presenter is exposed to callers. createScreen wraps a new
 * HistoryBreadcrumbScreen in a controller screen and passes the member in its arguments under the
 * key "active_member".
 */
package com.miritec.koko.history;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.MemberEntity;

public class HistoryBuilder {

    HistoryScreenPresenter model;

    HistoryPresenter<HistoryView> presenter;

    HistoryInteractor router;

    public HistoryPresenter<HistoryView> getPresenter() {
        return presenter;
    }

   public HistoryBuilder(AppComponent component, MemberEntity member) {
       // Injection must come first; model, presenter and router are null until it runs.
       component.getRootSubcomponent().getHistoryComponent().inject(this);
       router.setMember(member);
    }

    /**
     * Uses the member passed here, which is independent of the one given to the constructor.
     */
    public ViewState createScreen(MemberEntity member) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("active_member", member);
        HistoryBreadcrumbScreen controller = new HistoryBreadcrumbScreen(bundle);
        return new ControllerScreen(controller);
    }
}

/*
 * Opens the history screen for a member: showHistory builds a HistoryBuilder from the app
 * component and that member, and hands the screen it creates to the presenter to render.
 */
package com.miritec.koko.history.button;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.history.HistoryBuilder;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.model_store.base.localstore.MemberEntity;

public class LaunchHistoryInteractor extends BaseRouter {

    private final AppComponent component;
    private final LaunchHistoryPresenter presenter;

    public LaunchHistoryInteractor(AppComponent component, LaunchHistoryPresenter presenter) {
        this.component = component;
        this.presenter = presenter;
    }

    public void showHistory(MemberEntity selectedMember) {
        // selectedMember can be null here, since the listener clears it when the default member is
        // selected and passes it on unchanged.
        HistoryBuilder modalBuilder = new HistoryBuilder(component, selectedMember);
        presenter.renderState(modalBuilder.createScreen(selectedMember));
    }
}

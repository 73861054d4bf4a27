/*
 * Overrides the delete-account module's router provider so the screen uses
 * KokoDeleteAccountInteractor instead of the base interactor.
 */
package com.miritec.android.koko.settings.deleteaccount;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.settings.delete_account.DeleteAccountModule;
import com.miritec.koko.settings.delete_account.DeleteAccountPresenter;
import com.miritec.koko.settings.delete_account.DeleteAccountRouter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

public class KokoDeleteAccountModule extends DeleteAccountModule {

    /**
     * The application and presenter go to the router, and the remaining injected values pass
     * straight to the interactor constructor.
     */
    @Override
    public DeleteAccountRouter provideRouter(Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            DeleteAccountPresenter presenter,
            MemberStore memberStore, Flowable<MemberEntity> memberObservable,
            Flowable<List<CircleEntity>> circleObservable,
            EventBus eventBus,
            AnalyticsTracker analytics) {

        DeleteAccountRouter router = new DeleteAccountRouter(application, presenter);
        // Kept in the inherited field. It must exist before the two setInteractor calls, which
        // give the router and the presenter the same instance.
        interactor = new KokoDeleteAccountInteractor(subscribeScheduler, observeScheduler, presenter,
                memberStore, memberObservable, circleObservable, eventBus, analytics);
        router.setInteractor(interactor);
        presenter.setInteractor(interactor);
        return router;
    }
}

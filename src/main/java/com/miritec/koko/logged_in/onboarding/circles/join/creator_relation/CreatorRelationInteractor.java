/*
 * Holds the creator-relation screen's router, presenter and join-screen handler, which the module
 * passes in when it builds the router. Its lifecycle follows the view: the presenter calls onStart
 * when the view attaches and onStop when it detaches.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class CreatorRelationInteractor extends BaseInteractor<CreatorRelationRouter> {

    private final CreatorRelationRouter router16;
    private final CreatorRelationPresenter presenter;
    private final JoinInteractor.JoinScreenHandler joinInteractor;

    /**
     * Protected, so CreatorRelationModule builds it from this package. The two schedulers go
     * straight to BaseInteractor.
     */
    protected CreatorRelationInteractor(Scheduler subscribeScheduler,
                                        Scheduler observeScheduler,
                                        CreatorRelationRouter router16,
                                        CreatorRelationPresenter presenter,
                                        JoinInteractor.JoinScreenHandler joinInteractor) {
        super(subscribeScheduler, observeScheduler);
        this.router16 = router16;
        this.presenter = presenter;
        this.joinInteractor = joinInteractor;
    }

    @Override
    public void onStart() {


    }

    /**
     * Reached from the presenter's onViewDetached; cleanup is left to BaseInteractor.dispose.
     */
    @Override
    public void onStop() {
        dispose();
    }
}

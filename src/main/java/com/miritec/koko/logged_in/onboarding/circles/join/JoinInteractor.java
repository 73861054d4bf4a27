/*
 * Coordinates the join flow: on start it asks JoinRouter to show the confirmation screen, and its
 * inner JoinScreenHandler turns a screen's result into the next navigation step. The constructor
 * registers the interactor with the router, so the two refer to each other. setView must run
 * before onStart, because the stored presenter is where the first screen is rendered and
 * renderState is called on it.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class JoinInteractor extends BaseInteractor {
    private final JoinRouter router;
    LifecyclePresenter view;

    public void setView(LifecyclePresenter view) {
        this.view = view;
    }

    protected JoinInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, JoinRouter router, CirclesInteractor.ScreenListener screenListener) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.router.setInteractor(this);
    }

    @Override
    public void onStart() {
        router.showConfirmation(view);
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * This is an inner class so that each handler reaches its enclosing interactor's router;
     * JoinModule creates one with interactor.new JoinScreenHandler().
     */
    public class JoinScreenHandler {
        /**
         * Only a confirmed CONFIRMATION result moves on, to the creator-relation screen rendered
         * into the given presenter. A declined confirmation or a CREATOR_RELATION result leaves
         * the screen unchanged.
         */
        public void handleScreen(JoinScreenType joinScreenType, boolean confirmed, LifecyclePresenter presenter) {
            if (joinScreenType == JoinScreenType.CONFIRMATION) {
                if (confirmed) {
                    JoinInteractor.this.router.showCreatorRelation(presenter);
                }
            } else if (joinScreenType == JoinScreenType.CREATOR_RELATION){
                // no action for the creator relation screen
            }
        }
    }

    public enum JoinScreenType {
        CONFIRMATION, CREATOR_RELATION
    }
}

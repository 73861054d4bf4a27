/*
 * Turns the confirmation screen's two button results into calls on the join flow's
 * JoinScreenHandler. Both calls are tagged as the CONFIRMATION screen and pass this interactor's
 * presenter as the place to render the next screen. onStart does nothing, and onStop disposes.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class JoinConfirmationInteractor extends BaseInteractor<JoinConfirmationRouter> {

    private final JoinConfirmationRouter router;
    private final JoinConfirmationPresenter presenter;
    private final JoinInteractor.JoinScreenHandler handler;


    protected JoinConfirmationInteractor(Scheduler subscribeScheduler,
                                         Scheduler observeScheduler,
                                         JoinConfirmationRouter router,
                                         JoinConfirmationPresenter presenter,
                                         JoinInteractor.JoinScreenHandler handler) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.handler = handler;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Confirming makes JoinInteractor's router render the creator-relation screen into this
     * presenter.
     */
    public void confirm() {
        handler.handleScreen(JoinInteractor.JoinScreenType.CONFIRMATION, true, presenter);
    }

    /**
     * Declining reaches the handler with confirmed set to false, which shows no new screen.
     */
    public void decline() {
        handler.handleScreen(JoinInteractor.JoinScreenType.CONFIRMATION, false, presenter);
    }
}

/*
 * Drives the two-step create-circle flow. On start it routes to the naming screen. Its inner
 * ScreenNavigator moves from naming to the share-code screen and then hands control back to the
 * circles listener. The constructor gives the router a back-reference to this interactor, and the
 * presenter must be set before onStart runs.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class CreateInteractor extends BaseInteractor {
    private final CreateRouter router;
    /**
     * Package-private and set after construction; onStart passes it to the router, so if it is
     * still null the router's renderState call throws NullPointerException.
     */
    LifecyclePresenter presenter;
    private CirclesInteractor.ScreenListener listener;

    public void setPresenter(LifecyclePresenter presenter) {
        this.presenter = presenter;
    }

    public enum CreateScreenType {
        NAME, SHARE_CODE
    }

    protected CreateInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, CreateRouter router, CirclesInteractor.ScreenListener listener) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.router.setInteractor(this);
        this.listener = listener;
    }

    @Override
    public void onStart() {
        router.routeToNameCircle(presenter);
    }

    @Override
    public void onStop() {
        dispose();
    }

    // Moves the flow on once a create screen is done
    public class ScreenNavigator {
        public void navigate(CreateScreenType screenType, LifecyclePresenter presenter) {
            switch (screenType) {
                case NAME:
                    router.routeToShareCode(presenter);
                    break;
                case SHARE_CODE:
                    // After the share-code step the flow leaves this interactor, and the parent
                    // listener picks the next circles screen.
                    listener.onScreenSelected(CirclesInteractor.CirclesScreenType.CREATE, presenter);
                    break;
            }
        }
    }
}

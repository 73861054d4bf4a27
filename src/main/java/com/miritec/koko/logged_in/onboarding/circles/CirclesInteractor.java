package com.miritec.koko.logged_in.onboarding.circles;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class CirclesInteractor extends BaseInteractor {

//region fields
    private final CirclesRouter circlesRouter;

    private com.bluelinelabs.conductor.Router router;
//endregion

//region constructor
    protected CirclesInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, CirclesRouter circlesRouter) {
        super(subscribeScheduler, observeScheduler);
        this.circlesRouter = circlesRouter;
        // Registers itself with the router, so a router shared by two interactors keeps only the
        // later one.
        circlesRouter.setInteractor(this);
    }
//endregion

//region public methods
    public void setRouter(com.bluelinelabs.conductor.Router router) {
        this.router = router;
    }
//endregion

//region interactible methods
    @Override
    public void onStart() {
        // setRouter must run first. The router passed here is the one attachIntro checks with hasRootController().
        circlesRouter.attachIntro(router);
    }

    @Override
    public void onStop() {
        dispose();
    }
//endregion

//region enums
    public enum CirclesScreenType {INTRO, CIRCLE_CODE, CREATE, JOIN, FINISH}
//endregion

//region inline classes
    public class ScreenListener {

        public void onScreenSelected(CirclesScreenType screenType, LifecyclePresenter presenter) {
            switch (screenType) {
                // Leaving INTRO shows the circle code screen on the same presenter.
                case INTRO:
                    circlesRouter.showCircleCode(presenter);
                    break;
            }
        }

        public void onJoin(LifecyclePresenter presenter, String code) {
            circlesRouter.showJoin(presenter);
        }

        public void onCreate(LifecyclePresenter presenter) {
            circlesRouter.showCreate(presenter);
        }
    }
//endregion
}

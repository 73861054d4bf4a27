package com.miritec.koko.messaging;

import com.miritec.kokocore.mvp.BaseRouter;

/**
 * Router of the messaging launcher. It is built before its interactor, which is set afterwards.
 */
public class LaunchMessagingRouter extends BaseRouter {

    private final LaunchMessagingPresenter presenter;
    private MessagingInteractor interactor;

    public LaunchMessagingRouter(LaunchMessagingPresenter presenter) {
        this.presenter = presenter;
    }

    public void setInteractor(MessagingInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public MessagingInteractor getInteractor() {
        return interactor;
    }

    public LaunchMessagingPresenter getPresenter() {
        return presenter;
    }
}

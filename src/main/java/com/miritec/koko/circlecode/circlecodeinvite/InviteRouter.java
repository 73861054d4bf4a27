/*
 * Holds the invite presenter, fixed at construction, and an interactor set later through
 * setRouter; it has no behaviour beyond keeping these references.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

public class InviteRouter {
    private final InvitePresenter     presenter;
    private CircleCodeInviteInteractor interactor;

    public InviteRouter(InvitePresenter presenter) {
        this.presenter = presenter;
    }

    public void setRouter(CircleCodeInviteInteractor interactor) {
        this.interactor = interactor;
    }
}

/*
 * Holds the presenter given at construction and the interactor set later by the module, exposing
 * the interactor to callers; getInteractor returns null until setInteractor runs.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

public class CircleCodeConfirmRouter {
    private final CircleCodeConfirmPresenter presenter;
    private CircleCodeConfirmInteractor2 interactor;

    public CircleCodeConfirmRouter(CircleCodeConfirmPresenter presenter) {
        this.presenter = presenter;
    }

    public void setInteractor(CircleCodeConfirmInteractor2 interactor) {
        this.interactor = interactor;
    }

    public CircleCodeConfirmInteractor2 getInteractor() {
        return this.interactor;
    }
}

/*
 * Connects the naming view to its interactor. Attaching starts the interactor and detaching stops
 * it, while a behavior subject records the current view so that save clicks can be taken from it.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.utils360.Optional;

import io.reactivex.Observable;

public class NameCirclePresenter<V extends NameCircleView2> extends LifecyclePresenter<V> {
    private NameCircleInteractor interactor;
    /**
     * A BehaviorSubject replays its last value, so a saveClicks subscription made after attach
     * still finds the view; an empty Optional marks detachment.
     */
    private final io.reactivex.subjects.Subject<Optional<V>> viewSubject = io.reactivex.subjects.BehaviorSubject.create();

    public void setInteractor(NameCircleInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        // Published before onStart, so the save-click stream built during onStart sees this view.
        viewSubject.onNext(Optional.of(view));
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        viewSubject.onNext(Optional.empty());
        interactor.onStop();
    }

    boolean isNameLengthValid(int length) {
        return interactor.hasNameLength(length);
    }

    void showSuggestions(String name) {
        // With no view attached the call is skipped, so suggestions that arrive late are dropped.
        if (getView() != null) {
            getView().setFamilyNameSelection(name);
        }
    }

    public String getCircleName() {
        if (getView() != null) {
            return getView().getCircleNameText();
        }

        // Null is returned while no view is attached.
        return null;
    }

    Observable<Object> saveClicks() {
        // Takes the first value passed by the Optional transformer and switches to that view's
        // save clicks, so a later view does not replace it within one subscription.
        return viewSubject.compose(Optional.OptionalTransformer.create())
                .firstElement()
                .flatMapObservable(NameCircleView2::getSaveClick)
                .hide();
    }
}

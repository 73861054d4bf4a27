/*
 * Opens an add-place screen seeded with the given place, renders it through the screen's list
 * presenter, and returns the subject that screen reports its chosen place on. release pops that
 * screen's controller when the rendered state is controller-backed.
 */
package com.miritec.koko.places.edit.place_details;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.add.AddPlaceComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PlaceDetailsInteractor extends ListItemPresenter<EditPlacePresenter> {
    private ViewState activeWorkflow;

    public PlaceDetailsInteractor(AppComponent appComponent, EditPlacePresenter viewModel) {
        super(appComponent, viewModel);
    }

    public Observable<PlaceEntity> launchAddPlace(PlaceEntity currentPlace) {
        // A PublishSubject does not replay, so a place emitted before the caller subscribes is
        // lost.
        PublishSubject<PlaceEntity> resultObservable = PublishSubject.create();
        AddPlaceComponent addPlaceComponent = new AddPlaceComponent(getViewModel(), 3, currentPlace);
        activeWorkflow = addPlaceComponent.createView(resultObservable);
        getScreen().getListPresenter().renderState(activeWorkflow);
        return resultObservable;
    }

    /**
     * The stored state is not cleared, so a second call pops the router's current controller
     * again.
     */
    public void release() {
        if (activeWorkflow!=null && activeWorkflow instanceof ControllerScreen) {
            ((ControllerScreen) activeWorkflow).getController().getRouter().popCurrentController();
        }
    }
}

/*
 * Builds the edit-place object graph and the screen that shows it. The constructor asks the root
 * subcomponent for an edit-place component keyed by the place id, geofence count and selection
 * subject, then injects the three fields. buildController packs the same id and count into a
 * Bundle for a new EditPlaceController.
 */
package com.miritec.koko.places.edit;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.conductor.ControllerScreen;

import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Inject;

public class EditPlaceRouter {

    @Inject EditPlaceModel interactor;
    @Inject EditPlaceController2 presenter;
    @Inject EditPlacePresenter navigator;

    private String placeId;
    private int numGeoFences;

    public EditPlaceController2 getPresenter() {
        return presenter;
    }

    public EditPlacePresenter getNavigator() {
        return navigator;
    }

    public EditPlaceRouter(@NonNull AppComponent appComponent, String placeId, int numGeoFences,
                           BehaviorSubject<String> placeIdSelectedSubject) {
        this.placeId = placeId;
        this.numGeoFences = numGeoFences;
        // Injection runs inside the constructor, so the getters return injected objects as soon as
        // the router exists.
        appComponent
                .getRootSubcomponent()
                .getEditPlaceComponent(placeId, numGeoFences, placeIdSelectedSubject)
                .inject(this);
    }

    public ViewState buildController() {
        Bundle args = new Bundle();
        args.putString("placeIdKey", placeId);
        args.putInt("numGeoFencesKey", numGeoFences);
        return new ControllerScreen(new EditPlaceController(args));
    }
}

/*
 * Screen controller for adding a place. initialize builds an AddPlaceComponent from the place id
 * and place, takes its navigator as the view's presenter, and passes the place subject on to the
 * nearby presenter. onCreateView makes sure that setup has run before it inflates AddPlaceView and
 * wires the presenter and an empty adapter. onDestroy releases the related scopes.
 */
package com.miritec.koko.places.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;

public class AddPlaceController extends KokoBaseController {

    /**
     * Set in initialize and handed to the view in onCreateView.
     */
    AddPlaceNavigator presenter;
    private int placeId;
    private PlaceEntity place;
    private PublishSubject<PlaceEntity> placeSubject;

    /**
     * Must be called before initialize runs, since initialize forwards the current value to the
     * nearby presenter.
     */
    public void setPlaceSubject(PublishSubject<PlaceEntity> placeSubject) {
        this.placeSubject = placeSubject;
    }

    /**
     * Leaves placeId at 0 and place and placeSubject at null, because only the other constructor
     * sets them.
     */
    public AddPlaceController(Bundle bundle) {
        super(bundle);
    }

    public AddPlaceController(int placeId, PlaceEntity place) {
        super();
        this.placeId = placeId;
        this.place = place;
    }

    /**
     * Each call creates a new AddPlaceComponent and takes its presenters from it.
     */
    @Override
    protected void initialize(BaseActivity context) {
        final AppComponent appComponent = ((AppComponent) context.getApplication());
        final AddPlaceComponent component = new AddPlaceComponent(appComponent, placeId, place);
        this.presenter = component.getAddPlacePresenter();
        component.getNearbyPresenter().setPlaceSubject(placeSubject);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Runs before inflation so presenter is already set when it is passed to the view.
        initializeOnce((BaseActivity)container.getContext());
        AddPlaceView view = (AddPlaceView) inflater.inflate(R2.layout.add_place_view, container, false);
        view.setPresenter(presenter);

        //Provide adapter, list items will be added from presenter
        view.setAdapter(new FlexibleAdapter<>(null));

        setListView(view);
        return view;
    }

    /**
     * After the base teardown, the locate-on-map, place-name and nearby scopes are released on
     * the root subcomponent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent)getActivity().getApplication()).getRootSubcomponent().releaseLocateOnMapScope();
        ((AppComponent)getActivity().getApplication()).getRootSubcomponent().releasePlaceNameScope();
        ((AppComponent)getActivity().getApplication()).getRootSubcomponent().releaseNearbyScope();
    }

}

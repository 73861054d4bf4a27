/*
 * Controller for naming a new place. On first initialization it builds a PlaceNameComponent with
 * NAME_NEW_PLACE, keeps its router and gives the interactor the search subject. The view is
 * inflated, bound to that router with an empty FlexibleAdapter and set as the list view; on
 * destroy both naming injectors are released from the root subcomponent.
 */
package com.miritec.koko.places.add.naming;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;

public class PlaceNameScreen extends KokoBaseController {

    PlaceNameRouter router;
    PublishSubject<String> searchSubject;

    public void setSearchSubject(PublishSubject<String> searchSubject) {
        this.searchSubject = searchSubject;
    }
    @Override
    protected void initialize(BaseActivity context) {
        AppComponent application = (AppComponent) context.getApplication();
        PlaceNameComponent injector = new PlaceNameComponent(application, PlaceNameInteractor.NamePlaceScreenType.NAME_NEW_PLACE);
        router = injector.getPresenter();
        // setSearchSubject must be called before initialize runs, or the interactor receives null.
        injector.getInteractor().setSearchSubject(searchSubject);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Initialization runs before the router is used, so setPresenter below gets the router
        // built by the component.
        initializeOnce((BaseActivity)container.getContext());
        PlaceNameView placeNameView = (PlaceNameView) inflater.inflate(R2.layout.place_naming_view, container, false);
        placeNameView.setPresenter(router);
        // The adapter starts with no items.
        FlexibleAdapter adapter = new FlexibleAdapter<>(null);
        placeNameView.setAdapter(adapter);
        setListView(placeNameView);
        return placeNameView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releasePlaceNameInjector();
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releasePlaceNameSuggestionInjector();
    }

}

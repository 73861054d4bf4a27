/*
 * Builds and wires the sections of the place edit list. The constructor creates a map card, place
 * details, alerts and delete section for one place id and mode. createItemQueue links the map card
 * and place details streams and caches the three list sections. createInteractorQueue turns those
 * sections into the queue the presenter receives. The map card and map options are not list items:
 * updateMap and loadMapOptions add their views as children of the list presenter once a view
 * exists.
 */
package com.miritec.koko.places.edit;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.koko.places.edit.alerts_section.AlertsSectionHolder;
import com.miritec.koko.places.edit.delete.DeletePlaceBuilder;
import com.miritec.koko.places.edit.map_card.MapCardBuilder;
import com.miritec.koko.places.edit.map_card.MapCardPresenter;
import com.miritec.koko.places.edit.map_card.MapCardRouter;
import com.miritec.koko.places.edit.place_details.PlaceDetailsInjector;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class EditPlaceModel extends BaseListScreenPresenter {

    private MapCardBuilder mapCardSection;
    private PlaceDetailsInjector placeDetailsSection;
    private AlertsSectionHolder alertsSection;
    private DeletePlaceBuilder deleteSection;
    private EditPlacePresenter presenter12;
    private MapOptionsRouter mapOptions;
    /**
     * Holds the application cast to AppComponent; the constructor's casts throw ClassCastException
     * if the application does not implement it.
     */
    private final AppComponent application;
    /**
     * Built once by createItemQueue and reused, so every interactor queue wraps the same section
     * objects.
     */
    private LinkedList<ListItemPresenter> sections;

    public EditPlaceModel(Application application, EditPlaceController2 controller,
            String placeId, int mode) {
        super(controller);

        this.application = (AppComponent) application;
        mapCardSection = new MapCardBuilder((AppComponent) application, placeId, mode);
        placeDetailsSection = new PlaceDetailsInjector((AppComponent) application, placeId, mode);
        alertsSection = new AlertsSectionHolder((AppComponent) application, placeId, mode);
        deleteSection = new DeletePlaceBuilder((AppComponent) application, placeId, mode);
    }

    public void addChild(EditPlacePresenter presenter) {
        presenter12 = presenter;
    }

    public void loadMapOptions() {
        // Requires an attached view, because getView() is cast and used without the null check
        // updateMap has.
        applyMapOptions(((BaseListView2) getListPresenter().getView()).getViewContext());
    }

    /**
     * Each call builds a fresh MapOptionsScreen, replaces the stored router and adds another child
     * view, so two calls add two views.
     */
    private void applyMapOptions(Context context) {
        MapOptionsScreen mapOptionsScreen = new MapOptionsScreen(application);
        mapOptions = mapOptionsScreen.getRouter();
        addChild(mapOptions);
        getListPresenter().addChild(mapOptionsScreen.createView(context));
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> items = createItemQueue();
        // Capacity equals the item count, three here, so every add below fits; a fourth add would
        // throw IllegalStateException.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactors =
                new ArrayBlockingQueue<BaseListInteractor<ViewHolderModel, ListItemWrapper>>(
                        items.size());
        for (ListItemPresenter item : items) {
            interactors.add(item.getInteractor2());
        }
        return interactors;
    }

    @Override protected Queue<ListItemPresenter> createItemQueue() {
        // Lazy creation makes the cross wiring and setScreen run only once, however many times the
        // queue is requested.
        if (sections == null) {
            sections = new LinkedList<>();
            // The map card and the place details section observe each other's changes.
            mapCardSection.getPresenter()
                    .setPlaceObservable(placeDetailsSection
                            .getInteractor()
                            .getInteractor2().getPlaceSubject());

            placeDetailsSection
                    .getInteractor()
                    .getInteractor2().setLocationObservable(mapCardSection.getPresenter().events());
            placeDetailsSection.getInteractor().setScreen(this);
            // The add order is the list order: place details, then alerts, then delete.
            sections.add(placeDetailsSection.getInteractor());
            sections.add(alertsSection.getRouter());
            sections.add(deleteSection.getRouter());
        }

        return sections;
    }


    public void showPremiumNotifications(String trigger) {
        // trigger may be null, as when the premium dialog is dismissed without starting a trial.
        PremiumBenefitsHelper.showPremiumBenefits(application, CircleFeatures.PremiumFeature.UNLIMITED_NOTIFICATIONS
                , getListPresenter(), false, trigger);
    }

    public void updateMap() {
        BaseListPresenter2 listPresenter = getListPresenter();
        Context context =
            getListPresenter().getView() != null
                ? ((BaseListView2) listPresenter.getView()).getViewContext()
                : null;

        // With no view, or no context from it, the map card is not added at all and the call can
        // simply be repeated later.
        if (context == null) {
            return;
        }
        listPresenter.addChild(mapCardSection.createView(context));
    }

    /**
     * Gives the screen presenter the map card presenter, whose radius is read when saving and when
     * checking for unsaved changes.
     */
    MapCardPresenter<MapCardRouter> getMapCard() {
        return mapCardSection.getPresenter();
    }
}

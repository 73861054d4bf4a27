/*
 * Builds and routes the add-place list screen. The constructor creates a nearby-place loader and a
 * search input builder. createItemQueue feeds the search input's text stream into the loader and
 * makes the loader's presenter the only list section. AddPlacePresenter calls this object through
 * getRouter() to open a naming screen or a locate-on-map screen; each is rendered through the list
 * presenter, returns an Observable of the user's choice, and is popped later by the matching
 * dismiss method. getPresenter and getInteractor return null until addChild has run, which
 * AddPlaceModule does right after construction.
 */
package com.miritec.koko.places.add;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapBuilder;
import com.miritec.koko.places.add.naming.PlaceNameComponent;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoader;
import com.miritec.koko.places.search_input.SearchInputBuilder;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AddPlaceInteractor extends BaseListScreenPresenter {

    /**
     * The Application cast to AppComponent in the constructor, and handed to every builder and
     * component this class creates.
     */
    private final AppComponent application;
    /**
     * Set only by addChild, so it stays null until that call.
     */
    private AddPlacePresenter presenter;
    private NearbyPlaceLoader nearbyInteractor;
    /**
     * Built once by createItemQueue and returned again on every later call.
     */
    private LinkedList<ListItemPresenter> itemQueue;
    private SearchInputBuilder searchInputInteractor;
    /**
     * The last naming screen rendered; dismissNamingScreen pops only this one, and each new
     * nameNewPlace call replaces it.
     */
    private ViewState namingController;
    /**
     * The last locate-on-map screen rendered; a later observeLocateOnMap call replaces it, so
     * dismissLocateOnMap pops only the newest one.
     */
    private ViewState locateOnMapController;

    /**
     * Returns the presenter given to addChild, so it is null before that call.
     */
    @Override
    public BaseInteractor getInteractor() {
        return getPresenter();
    }

    /**
     * The application must implement AppComponent or the cast throws ClassCastException. A null
     * presenter fails at requireNonNull before any field is set. mode and place go both to the
     * loader's constructor and to its interactor's setters.
     */
    public AddPlaceInteractor(Application application,
                              AddPlaceNavigator navigator,
                              AddPlacePresenter presenter,
                              int mode,
                              PlaceEntity place) {
        super(Objects.requireNonNull(presenter), navigator);
        this.application = (AppComponent) application;
        nearbyInteractor = new NearbyPlaceLoader(this.application, mode, place);
        nearbyInteractor.getPresenter().getInteractor2().setEditedPlace(place);
        nearbyInteractor.getPresenter().getInteractor2().setMode(mode);
        // Only the search input's builder is created here; its view is added later by
        // attachSearchInput, once the list view can supply a Context.
        searchInputInteractor = new SearchInputBuilder(this.application,
                R2.drawable.ic_assistance,
                R2.string.search_address_or_location_name,
                null);
    }

    public void addChild(AddPlacePresenter presenter) {
        this.presenter = presenter;
    }

    public AddPlacePresenter getPresenter() {
        return presenter;
    }

    /**
     * Maps each item presenter to its interactor, keeping queue order.
     */
    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> retPresenters = createItemQueue();
        // The capacity equals the item count, so the loop fills the queue exactly and never hits
        // the full-queue exception of add.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactors = new ArrayBlockingQueue<>(retPresenters.size());
        for (ListItemPresenter presenter : retPresenters) {
            interactors.add(presenter.getInteractor2());
        }
        return interactors;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Because of the lazy check, the search text stream is wired into the loader only once,
        // however often the base class asks for the queue.
        if (itemQueue == null) {
            itemQueue = new LinkedList<>();
            nearbyInteractor.getPresenter().getInteractor2().setSearchInput(searchInputInteractor.getInteractor().getTextObservable());
            itemQueue.add(nearbyInteractor.getPresenter());
        }
        return itemQueue;
    }

    /**
     * Each call builds a new naming component and a new subject. hide() lets callers observe the
     * chosen name without being able to push one. A value arrives only when the naming view emits
     * into placeName.
     */
    public Observable<String> nameNewPlace(PlaceSearchResult searchResult) {
        PublishSubject<String> placeName = PublishSubject.create();
        PlaceNameComponent nameComponent = new PlaceNameComponent(application, PlaceNameInteractor.NamePlaceScreenType.NAME_NEW_PLACE);
        nameComponent.getInteractor().setSelectedResult(searchResult);
        namingController = nameComponent.createView(placeName);

        getListPresenter().renderState(namingController);

        return placeName.hide();
    }

    /**
     * Does nothing when no naming screen was opened or when it is not a ControllerScreen;
     * otherwise it pops the screen from its own controller's router.
     */
    public void dismissNamingScreen() {
        if (namingController != null
                && namingController instanceof ControllerScreen) {
            ConductorUtils.popScreen(((ControllerScreen) namingController).getController().getRouter(), namingController);
        }
    }

    /**
     * Returns without adding anything when the list view or its context is missing. The view is
     * cast to BaseListView2, so any other view type throws.
     */
    public void attachSearchInput() {
        BaseListPresenter2 listPresenter = getListPresenter();
        Context context = null;
        if (getListPresenter().getView() != null) {
            context = ((BaseListView2) listPresenter.getView())
                    .getViewContext();
        }
        if (context == null) {
            return;
        }
        listPresenter.addChild(searchInputInteractor.createView(context));
    }

    public void setSearchText(String searchText) {
        searchInputInteractor.getInteractor().setText(searchText);
    }

    /**
     * This is the same text stream that createItemQueue hands to the nearby loader.
     */
    public Observable<String> observeSearchText() {
        return searchInputInteractor.getInteractor().getTextObservable();
    }

    /**
     * Each call builds and renders a new locate-on-map screen and returns the new builder's event
     * stream, so a subscriber to an earlier call keeps listening to the old screen.
     */
    public Observable<PlaceEntity> observeLocateOnMap() {
        LocateOnMapBuilder locateOnMapBuilder = new LocateOnMapBuilder(application);
        locateOnMapController = locateOnMapBuilder.buildScreen();

        getListPresenter().renderState(locateOnMapController);

        return locateOnMapBuilder.getInteractor().events();
    }

    /**
     * Mirrors dismissNamingScreen: it skips when nothing was opened or when the state is not a
     * ControllerScreen.
     */
    public void dismissLocateOnMap() {
        if (locateOnMapController != null
                && locateOnMapController instanceof ControllerScreen) {
            ConductorUtils.popScreen(((ControllerScreen) locateOnMapController).getController().getRouter(), locateOnMapController);
        }
    }


}

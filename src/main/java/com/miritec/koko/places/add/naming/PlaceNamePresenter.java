/*
 * Sets up the naming screen's search input and its suggestions section, and links them so typed
 * text feeds the suggestion query while the suggestions' refresh signal updates the input. The
 * constructor releases the root subcomponent's suggestion injector before making a new
 * PlaceNameSuggestionInjector, and picks the input's icon, hint and address by screen type.
 * createInteractorQueue turns the one-item queue into the queue PlaceNameModule hands to the
 * interactor; showSearchInput, setSearchText, getNameObservable and observeEditorActions all work
 * on the same input.
 */
package com.miritec.koko.places.add.naming;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionInjector;
import com.miritec.koko.places.search_input.SearchInputBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class PlaceNamePresenter extends BaseListScreenPresenter {

  private final AppComponent application;
  private final PlaceNameRouter router;
  /**
   * Built lazily on the first createItemQueue call and reused after that.
   */
  private LinkedList<ListItemPresenter> suggestionQueue;

  private PlaceNameInteractor interactor;
  private PlaceNameInteractor.NamePlaceScreenType screenType;
  private PlaceNameSuggestionInjector suggestionsPresenter;
  private SearchInputBuilder searchInputPresenter;

  public PlaceNamePresenter(Application application,
      PlaceNameRouter router,
      PlaceNameInteractor.NamePlaceScreenType screenType,
      String placeName,
      String address,
      LatLng coordinate) {
    super(router);
    this.application = (AppComponent) application;
    this.router = router;
    this.screenType = screenType;
    this.application.getRootSubcomponent().releasePlaceNameSuggestionInjector();

    suggestionsPresenter = new PlaceNameSuggestionInjector(this.application,
        screenType,
        placeName,
        address,
        coordinate);

    // Example: NAME_EXISTING_ADDRESS with address "12 Main St" gives name_this_address with that
    // address; the same type with a null or empty address, or NAME_NEW_PLACE with any address,
    // gives name_this_place and no address.
    if (screenType.equals(PlaceNameInteractor.NamePlaceScreenType.NAME_EXISTING_ADDRESS) && !TextUtils.isEmpty(address)) {
      searchInputPresenter = new SearchInputBuilder(this.application,
          R2.drawable.ic_bookmark_black, R2.string.name_this_address, address);
    } else {
      searchInputPresenter = new SearchInputBuilder(this.application,
          R2.drawable.ic_bookmark_black, R2.string.name_this_place, null);
    }
  }

  public void setInteractor(PlaceNameInteractor interactor) {
    this.interactor = interactor;
  }

  @Override
  public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
    Queue<ListItemPresenter> itemPresenterQueue = createItemQueue();
    // Capacity equals the item count, so the queue holds exactly one interactor per item and add
    // would throw IllegalStateException past that.
    Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactorQueue = new ArrayBlockingQueue<>(itemPresenterQueue.size());

    for (ListItemPresenter itemPresenter : itemPresenterQueue) {
      // The cast is unchecked; a wrong interactor type would only fail later, where an element is
      // used.
      interactorQueue.add((BaseListInteractor<ViewHolderModel, ListItemWrapper>) itemPresenter.getInteractor2());
    }

    return interactorQueue;
  }

  @Override
  protected Queue<ListItemPresenter> createItemQueue() {
    // The links below are made only once; later calls return the same queue, so the streams are
    // not connected twice.
    if (suggestionQueue == null) {
      suggestionQueue = new LinkedList<>();

      // Typed text becomes the suggestion query, and the suggestions' refresh signal is handed
      // back to the input.
      suggestionsPresenter.getItem().getInteractor2().setSearchQuery(searchInputPresenter.getInteractor().getTextObservable());
      searchInputPresenter.getInteractor().setUpdates(suggestionsPresenter.getItem().getInteractor2().getRefreshSignal());
      suggestionQueue.add(suggestionsPresenter.getItem());
    }

    return suggestionQueue;
  }

  public void showSearchInput(){

    BaseListPresenter2 listPresenter = getListPresenter();
    Context context = null;
    // With no view, or a view whose context is null, nothing is added and the call returns
    // quietly; it has to be called again once a view exists.
    if (getListPresenter().getView() != null) {
      context = ((BaseListView2) listPresenter.getView()).getViewContext();
    }
    if (context == null) return;

    // A new input view is built from the current context on every call.
    listPresenter.addChild(searchInputPresenter.createView(context));
  }

  public void setSearchText(String searchText) {
    searchInputPresenter.getInteractor().setText(searchText);
  }

  public Observable<String> getNameObservable() {
    return searchInputPresenter.getInteractor().getTextObservable();
  }

  public Observable<Integer> observeEditorActions() {
    // The input's editor actions are watched from the main thread only, whichever thread subscribes.
    return searchInputPresenter.getInteractor().getActionObservable().subscribeOn(AndroidSchedulers.mainThread());
  }




}

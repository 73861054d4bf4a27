/*
 * Drives the naming screen's list. On start it pushes the selected search result into the
 * suggestion section and the input text, then waits for the first bundle from the event bus to
 * decide whether to fill in a default home name instead. Once subscribed it forwards text from
 * suggestion sections, and the typed name whenever the Done action fires, into searchSubject,
 * which must be set before any such event arrives. The constructor adds the interactor as a child
 * of the presenter it receives.
 */
package com.miritec.koko.places.add.naming;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Pair;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionPresenter;
import com.miritec.koko.R2;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.Queue;

public class PlaceNameInteractor
    extends
    BaseListPresenter<PlaceNamePresenter, ViewHolderModel, ListItemWrapper, BaseListInteractor<ViewHolderModel, ListItemWrapper>> {

  /**
   * Kept in its own field as well as passed to super, because onBundleReceived needs the router's
   * view for its context.
   */
  private final PlaceNameRouter router;
  /**
   * May stay null; then the suggestion section receives null and showPlaceName leaves the input
   * untouched.
   */
  private PlaceSearchResult selectedResult;

  public enum NamePlaceScreenType {
    NAME_NEW_PLACE, NAME_EXISTING_ADDRESS
  }

  private NamePlaceScreenType screenType;
  private PublishSubject<String> searchSubject;
  private final EventBus analytics;

  public void setSearchSubject(PublishSubject<String> searchSubject) {
    this.searchSubject = searchSubject;
  }

  public void setSelectedResult(PlaceSearchResult selectedSearchResult) {
    selectedResult = selectedSearchResult;
  }

  public NamePlaceScreenType getScreenType() {
    return screenType;
  }

  protected PlaceNameInteractor(Scheduler subscribeScheduler,
      Scheduler observeScheduler,
      PlaceNamePresenter presenter,
      PlaceNameRouter router,
      Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactorQueue,
      NamePlaceScreenType screenType,
      EventBus analytics) {
    super(subscribeScheduler, observeScheduler, interactorQueue, router);

    this.router = router;
    this.analytics = analytics;
    this.screenType = screenType;
    // Registration happens during construction, before any lifecycle call reaches this interactor.
    presenter.addChild(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The search input is requested only after the base class has finished its own onCreate work.
    getRouter().showSearchInput();
  }

  @Override
  public void onStart() {
    // Order: the suggestion section gets the result, then the input text, then the bundle
    // subscription is made, all before super.onStart runs.
    applySelectedResult(selectedResult);
    showPlaceName(selectedResult);
    subscribeToBundle();
    super.onStart();
  }

  @Override
  protected void onSubscribed() {
    super.onSubscribed();
    // Each section that is a PlaceNameSuggestionPresenter has its search text forwarded; other
    // section types are skipped.
    for (BaseListInteractor interactor : sections) {
      if (interactor instanceof PlaceNameSuggestionPresenter) {
        addDisposable(((PlaceNameSuggestionPresenter) interactor).getSearchTextStream()
            .subscribeOn(getSubscribeScheduler())
            .observeOn(getObserveScheduler())
            .subscribe(this::emitSearchText));
      }
    }
    // The name and editor action streams both come from getRouter(), so they describe the same
    // search input.
    subscribeNameSuggestions(getRouter().getNameObservable(), getRouter().observeEditorActions());
  }

  private void emitSearchText(String text) throws Exception {
    // Needs setSearchSubject to have been called first; the text is passed on unchanged.
    searchSubject.onNext(text);
  }

  private void showPlaceName(PlaceSearchResult placeSearchResult) {
    // Example: a result named "Gym" that is not usable and not USER_CREATED leaves the input as
    // is; a null result or empty name is skipped before either check.
    if (placeSearchResult != null && !TextUtils.isEmpty(placeSearchResult.getName())) {
      if (placeSearchResult.isUsable()
          || placeSearchResult.getType() == PlaceSearchResult.PlaceSearchType.USER_CREATED) {
        getRouter().setSearchText(placeSearchResult.getName());
      }
    }
  }

  private void applySelectedResult(PlaceSearchResult selectedResult) {
    // Only the first matching section receives the result because of the break, unlike
    // onSubscribed, which handles every match.
    for (BaseListInteractor interactor : sections) {
      if (interactor instanceof PlaceNameSuggestionPresenter) {
        ((PlaceNameSuggestionPresenter) interactor).setSearchResult(selectedResult);
        break;
      }
    }
  }

  private void subscribeToBundle() {
    // firstElement ends the subscription after one bundle; each onStart call adds a fresh
    // subscription, so each start handles one more bundle.
    addDisposable(analytics.observe(14)
        .firstElement()
        .subscribe(this::onBundleReceived));
  }

  private void onBundleReceived(Bundle bundle) throws Exception {
    applySelectedResult(selectedResult);

    // A Bundle without this key returns false, so the usual place name is shown; with the flag
    // set, the default home name comes from the view's context, or null is set when no view is
    // attached.
    if (bundle.getBoolean("KEY_MAP_TOUR_WORKFLOW")) {
      getRouter().setSearchText(router.getView() != null ? ((BaseListView2) router.getView())
          .getViewContext()
          .getString(R2.string.add_home_home_name) : null);
    } else {
      showPlaceName(selectedResult);
    }
  }

  /**
   * Combines the place name with the input's Done actions and forwards the name
   * to the search subject once the user confirms it.
   *
   * @param nameObservable name of location as returned by PlaceNamePresenter.getNameObservable()
   */
  private void subscribeNameSuggestions(Observable<String> nameObservable,
      Observable<Integer> editorActionObservable) {
    // withLatestFrom drops any action that arrives before the first name. Example: the user types
    // "Home" and presses Done, so ("Home", IME_ACTION_DONE) passes the filter and "Home" is
    // emitted; the same text with a Next action is dropped.
    addDisposable(editorActionObservable.withLatestFrom(nameObservable,
        (action, name) -> Pair.create(name, action))
        .filter(pair -> extractSecond(pair) == EditorInfo.IME_ACTION_DONE)
        .subscribeOn(getSubscribeScheduler())
        .observeOn(getObserveScheduler())
        .subscribe(this::emitFirst));
  }

  /**
   * The boxed Integer is unboxed when compared with the int constant, so the filter compares
   * values, not references.
   */
  private static Integer extractSecond(Pair<String, Integer> pair) throws Exception {
    return pair.second;
  }

  /**
   * Only the name half of the pair is forwarded; the action half is dropped here.
   */
  private void emitFirst(Pair<String, Integer> pair) throws Exception {
    searchSubject.onNext(pair.first);
  }

}

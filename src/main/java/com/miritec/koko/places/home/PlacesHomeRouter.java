/*
 * Routes the places home screen between its list and the add, edit and upsell flows. It supplies
 * the list's single item presenter, turns it into a queue of interactors, and shows each flow by
 * passing its view state to the list presenter. It remembers the latest add-place state so that
 * flow can later be popped off its controller router.
 */
package com.miritec.koko.places.home;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.places.add.AddPlaceComponent;
import com.miritec.koko.places.add.AddPlaceInteractor;
import com.miritec.koko.places.add_home_fue.AddHomeFueComponent;
import com.miritec.koko.places.edit.EditPlaceRouter;
import com.miritec.koko.places.home.places_list.PlacesListHolder;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class PlacesHomeRouter extends BaseListScreenPresenter {
  private final AppComponent app;
  private PlacesListHolder placesListAdapter;
  private AddPlaceInteractor placeAddFlow;
  private LinkedList<ListItemPresenter> items;
  private ViewState placeAddAction;
  private PlacesHomeInteractor interactor;

    public PlacesHomeRouter(Application app, PlacesHomePresenter presenter) {
        super(presenter);
        // The Application must implement AppComponent; any other Application throws
        // ClassCastException here.
        this.app = (AppComponent) app;
        placesListAdapter = new PlacesListHolder(this.app);
    }

    public void setInteractor(PlacesHomeInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        // Copies each item presenter's interactor into a queue sized exactly to the item count, so
        // add never runs out of room; ArrayBlockingQueue rejects null, so a null from
        // getInteractor2 throws NullPointerException.
        Queue<ListItemPresenter> oldQueue = createItemQueue();
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> newQueue = new ArrayBlockingQueue<>(oldQueue.size());
        for (ListItemPresenter itemPresenter : oldQueue) {
            newQueue.add(itemPresenter.getInteractor2());
        }
        return newQueue;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Built once and cached: the list holds only the places list controller, so later calls
        // return the same one-item list.
        if (items == null) {
            items = new LinkedList<>();
            items.add(placesListAdapter.getController());
        }
        return items;
    }

  public Observable<PlaceEntity> addPlaceManually() {
    // The caller gets this subject back and receives whatever place the add view emits into it; a
    // PublishSubject only delivers to subscribers present at the time of emission.
    final PublishSubject<PlaceEntity> callback = PublishSubject.create();
    final AddPlaceComponent addPlaceComponent = new AddPlaceComponent(app, 1, null);
    placeAddFlow = addPlaceComponent.getLocateOnMapPresenter();
    placeAddAction = addPlaceComponent.createView(callback);
    getListPresenter().renderState(placeAddAction);
    return callback;
  }

  public Observable<PlaceEntity> addHomePlace(String memberId) {
      final PublishSubject<PlaceEntity> callback = PublishSubject.create();
      AddHomeFueComponent addHomeFueComponent = new AddHomeFueComponent(app, memberId);
      // Unlike addPlaceManually, this leaves placeAddFlow unchanged, so getPlaceAddFlow still
      // returns whatever the last manual add stored, or null.
      placeAddAction = addHomeFueComponent.createController(callback);
      getListPresenter().renderState(placeAddAction);
      return callback;
  }

    public void dismissAddFlow() {
      // Only a ControllerScreen state can be closed; the call pops whatever controller is current
      // on that controller's router.
      if (placeAddAction != null && placeAddAction instanceof ControllerScreen) {
        ControllerScreen editPlaceController = (ControllerScreen) placeAddAction;
        editPlaceController.getController().getRouter().popCurrentController();
      }
    }

    public void editPlace(String placeId, int totalMembers, io.reactivex.subjects.BehaviorSubject<String> overrideSubject) {
        // The edit screen is not stored in placeAddAction, so dismissAddFlow does not close it.
        EditPlaceRouter editPlaceRouter = new EditPlaceRouter(app, placeId, totalMembers, overrideSubject);
        getListPresenter().renderState(editPlaceRouter.buildController());
    }

  public void showPremiumUpsell(String eventProperty) {
    PremiumBenefitsHelper.showPremiumBenefits(app, CircleFeatures.PremiumFeature.UNLIMITED_NOTIFICATIONS,
            getListPresenter(), false, eventProperty);
  }

    public AddPlaceInteractor getPlaceAddFlow() {
        return placeAddFlow;
    }
}

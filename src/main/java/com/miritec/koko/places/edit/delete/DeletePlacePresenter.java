/*
 * Drives the one-cell delete-place list. loadPlace looks up the place by id and stores it. onStart
 * takes the first circle emitted and builds a cell that either lets the user delete or explains
 * why not, based on the circle's members and the place's owner. The rebuilt list goes out through
 * observeDeselected. When an allowed user clicks, a metrics event is tracked and the place id is
 * emitted from getDeleteSubject; onStop tears down the subscriptions.
 */
package com.miritec.koko.places.edit.delete;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.R2;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class DeletePlacePresenter extends BaseListInteractor<ViewHolderModel<DeletePlaceCell>, ListItemWrapper<DeletePlaceHeader>> {

    private static final String TAG = "d";
    /**
     * Holds the current list; buildItems replaces its contents as a whole, and getItems returns
     * this same list object.
     */
    private final List<ViewHolderModel<DeletePlaceCell>> items;
    private final ListItemWrapper<DeletePlaceHeader> header;
    /**
     * Emits each rebuilt list; being a PublishSubject, it doesn't replay an update sent before a
     * listener subscribed.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<DeletePlaceCell>, ListItemWrapper<DeletePlaceHeader>>> stateSubject;
    private Context context;

    String userId;
    PlaceEntity place;
    String placeId;
    String circleId;
    Observable<CircleEntity> circleObservable;
    PlaceRepository placeStore;
    MemberRepository dataStore;
    private PublishSubject<String> deleteSubject;

    protected DeletePlacePresenter(Scheduler subscribeScheduler, Scheduler observeScheduler, Context appContext, KokoNetworkApi api,
                                   Observable<CircleEntity> circleObservable, String userId, PlaceRepository placeStore, MemberRepository dataStore) {
        super(subscribeScheduler, observeScheduler);
        this.context = appContext;
        this.stateSubject = PublishSubject.create();
        this.header = new ListItemWrapper<>(new DeletePlaceHeader());
        this.circleObservable = circleObservable;
        this.placeStore = placeStore;
        this.dataStore = dataStore;
        this.userId = userId;
        this.items = new ArrayList<>();
        this.deleteSubject = PublishSubject.create();
    }

    public void loadPlace(String placeId) {
        this.placeId = placeId;
        if (!TextUtils.isEmpty(placeId)) {
            // A null or empty id skips the lookup, which leaves place null, so buildItems treats
            // the creator as unknown.
            addDisposable(placeStore.getFirstPlace(placeId).subscribe(this::setPlace));
        }
    }

    /**
     * Declared to throw Exception so it fits as a method reference for RxJava's Consumer.
     */
    private void setPlace(PlaceEntity place) throws Exception {
        this.place = place;
    }

    public Observable<String> getDeleteSubject() {
        return deleteSubject;
    }

    @Override
    public ListItemWrapper<DeletePlaceHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<DeletePlaceCell>> getItems() {
        return items;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {

    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<DeletePlaceCell>, ListItemWrapper<DeletePlaceHeader>>> observeSelected() {
        // This list has no selection, so the selection streams complete at once without emitting.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<DeletePlaceCell>, ListItemWrapper<DeletePlaceHeader>>> observeDeselected() {
        return stateSubject;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<DeletePlaceCell>, ListItemWrapper<DeletePlaceHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public void onStart() {
        // Only the first circle is used, so later circle emissions don't rebuild the list; the
        // build runs on the observe scheduler.
        addDisposable(circleObservable
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(this::buildItems));
    }

    private void buildItems(CircleEntity circle) throws Exception {
        circleId = circle.getId().toString();
        String error = "";

        String creatorFirstName = "";
        boolean isAdmin = false;
        String creatorId = "";

        // Without a loaded place, creatorId stays empty and the owner check below can't pass.
        if (place != null) {
            creatorId = place.getOwnerId();
        }

        // Circle admins and the member who created the place may delete it
        for (MemberEntity memberEntity : circle.getMembers()) {
            if (memberEntity.getId().getValue().equals(userId)) {
                isAdmin = memberEntity.isAdmin();
            }
            if (memberEntity.getId().getValue().equals(creatorId)) {
                creatorFirstName = memberEntity.getFirstName();
            }
            // The loop stops once both facts are known. For example, once the user is found to be
            // an admin and the creator has already been matched, the remaining members are
            // skipped.
            if (isAdmin && !TextUtils.isEmpty(creatorFirstName)) {
                break;
            }
        }

        // A member who isn't an admin but owns the place is also allowed; for example, userId "u1"
        // and creatorId "u1" set isAdmin to true.
        if (!isAdmin
                && !TextUtils.isEmpty(creatorId)
                && userId != null
                && userId.equals(creatorId)) {
            isAdmin = true;
        }

        // When the creator was found in the circle, the message names the creator, with the first
        // name filling two format slots; otherwise a generic text is used.
        if (!isAdmin) {
            if (TextUtils.isEmpty(creatorFirstName)) error = context.getString(R2.string.non_admin_edit_place_msg2);
            else error = context.getString(R2.string.non_admin_edit_place_msg, place.getName(), circle.getName(), creatorFirstName, creatorFirstName);
        }

        List<ViewHolderModel<DeletePlaceCell>> newItems = new ArrayList<>();

        DeletePlaceCell item = new DeletePlaceCell(header, placeId, isAdmin, error);
        // Only allowed users get a click subscription; otherwise the cell's subject has no
        // listener.
        if (isAdmin)
            addDisposable(item.getDeleteClicks().subscribe(this::onPlaceDeleted));
        newItems.add(new ViewHolderModel<>(item));

        items.clear();
        items.addAll(newItems);

        // Sends the rebuilt one-item list at position 0 together with the header.
        stateSubject.onNext(new ListUpdate(0, newItems, getHeader()));
    }

    private void onPlaceDeleted(Boolean deleted) throws Exception {
        // The emitted Boolean is ignored. Every click tracks the event and emits the current
        // placeId, so repeated clicks emit repeatedly.
        MetricsApi.trackEvent(context, "place-delete");
        deleteSubject.onNext(placeId);
    }

    @Override
    public void onStop() {
        // Tears down through the base interactor's dispose; the subscriptions this class registers
        // are the place load, the circle lookup and the click stream.
        dispose();
    }
}

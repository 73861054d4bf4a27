/*
 * Drives the composer screen through its mediator. On start it loads the first saved place unless
 * one was already set, listens for preview clicks to close the composer and pass a preview of the
 * message to the screen handler, and turns circle updates into the member list shown in the user
 * picker. Place and user choices come back through the selector listener callbacks and are kept in
 * placeModel and selectedUserId. Subscriptions are collected with addDisposable and disposed on
 * stop.
 */
package com.miritec.koko.love_note.love_note_composer;

import com.miritec.koko.R;
import com.miritec.koko.love_note.LoveNoteInteractor;
import com.miritec.koko.love_note.love_note_composer.place_selector.PlaceSelectorListener;
import com.miritec.koko.love_note.ui.LoveNoteMapper;
import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUser;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUserAdapter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LoveNoteComposerPresenter extends BaseInteractor implements PlaceSelectorListener,
        LoveNoteUserAdapter.OnUserSelectedListener {
    /**
     * Each emission replaces the member list shown in the picker.
     */
    private Observable<CircleEntity> circleEntities;
    /**
     * Starts null, takes the first member's id from the first non-empty member list, and after
     * that changes only through onUserSelected.
     */
    private String selectedUserId;
    /**
     * Read when a preview is built, to pass on its place id.
     */
    private PlaceCellUiModel placeModel = null;
    private ComposerController controller;
    private ComposerScreenPresenter mediator;
    Observable<ActivityEvent> activityEvents;
    LoveNoteInteractor.ScreenHandler screenHandler;
    PlaceRepository circleManager;

    public LoveNoteComposerPresenter(Scheduler subscribeScheduler,
                                     Scheduler observeScheduler,
                                     ComposerScreenPresenter mediator,
                                     ComposerController controller,
                                     Observable<ActivityEvent> activityEvents,
                                     LoveNoteInteractor.ScreenHandler screenHandler,
                                     PlaceRepository circleManager,
                                     Observable<CircleEntity> circleEntities) {
        super(subscribeScheduler, observeScheduler);
        this.controller = controller;
        this.mediator = mediator;
        this.activityEvents = activityEvents;
        this.screenHandler = screenHandler;
        this.circleManager = circleManager;
        this.circleEntities = circleEntities;
    }

    /**
     * Setting a model before onStart skips loading the default place; LoveNoteRouter.showComposer
     * passes null here.
     */
    public void setPlaceModel(PlaceCellUiModel model) {
        placeModel = model;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default place loads only when no place model has been set.
        if (placeModel == null) {
        // Places are fetched on the subscribe scheduler and the mapped result is applied on the
        // observe scheduler.
        addDisposable(circleManager.getAllPlaces()
                .subscribeOn(getSubscribeScheduler())
                .map(places -> {
                    // Only the first place is used: for places [A, B], A is mapped and shown; an
                    // empty list gives a PlaceCellUiModel built with no arguments.
                    if (places.size() > 0) {
                        return LoveNoteMapper.toPlaceItem(places.get(0));
                    } else {
                        return new PlaceCellUiModel();
                    }
                })
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<PlaceCellUiModel>() {
                    @Override
                    public void accept(PlaceCellUiModel model) throws Exception {
                        applyPlaceModel(model);
                    }
                }));
        }
        // Each preview click closes the composer, then builds view data from the current message
        // and place id and sends it as a COMPOSER PREVIEW action, which ScreenHandler turns into
        // the viewer.
        addDisposable(mediator.getPreviewObservable2()
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        mediator.closeView();
                        ViewLoveNotesData viewData = new ViewLoveNotesData("", "",
                                mediator.getMessage2(),
                                R.string.love_note_send,
                                R.string.edit,
                                placeModel.getPlaceId());
                        screenHandler.handleAction(LoveNoteInteractor.LoveNoteScreenType.COMPOSER,
                                LoveNoteInteractor.LoveNoteActionType.PREVIEW, viewData);
                    }
                }));
        // Each circle emission maps its members in order to LoveNoteUser items and sends the list
        // to the mediator.
        addDisposable(circleEntities.observeOn(getObserveScheduler())
                .map(CircleEntity::getMembers)
                .map(memberEntities -> {
                    List<LoveNoteUser> members = new ArrayList<>();
                    for (MemberEntity member : memberEntities) {
                        members.add(LoveNoteMapper.toMemberItem(member));
                    }
                    // The default is set only once: members [u1, u2] with no prior choice set
                    // selectedUserId to u1's id, and later emissions leave it unchanged.
                    if (selectedUserId == null && members.size() > 0) {
                        selectedUserId = members.get(0).getUserId();
                    }
                    return members;
                })
                .observeOn(getObserveScheduler())
                .subscribe(mediator::setUsers2));
        // Registers this presenter so taps in the user picker reach onUserSelected.
        mediator.setUserSelectedListener2((LoveNoteUserAdapter.OnUserSelectedListener) this);
    }

    /**
     * Shows the model before storing it; runs on the observe scheduler.
     */
    private void applyPlaceModel(PlaceCellUiModel model) throws Exception {
        mediator.setPlaceCellUi2(model);
        placeModel = model;
    }

    public void dismiss() {
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing the collected subscriptions stops place, preview and circle updates after
        // stop.
        dispose();
    }

    @Override
    public void onPlaceSelected(PlaceEntity model) {
        PlaceCellUiModel placeItem = LoveNoteMapper.toPlaceItem(model);
        placeModel = placeItem;
        mediator.setPlaceCellUi2(placeItem);
    }

    @Override
    public void onUserSelected(String userId) {
        selectedUserId = userId;
    }
}

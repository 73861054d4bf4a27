/*
 * Loads the current circle's places and name for the place selector and reports which place the
 * user picks. onStart subscribes to the place repository and the circle stream and pushes UI
 * models and the circle name to ComposerPresenter. It keeps the raw place list so selectPlace can
 * map a tapped row back to its PlaceEntity. onStop disposes both subscriptions.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import com.miritec.koko.love_note.ui.LoveNoteMapper;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

public class ComposerInteractor extends BaseInteractor<ComposerRouter> {
    private final ComposerPresenter<PlaceSelectorMvpView> presenter;
    private final PlaceSelectionListener listener;
    private final PlaceRepository placeRepository;
    private final Observable<CircleEntity> circles;
    /**
     * Latest list the repository emitted. It is null until the first emission and is kept after
     * onStop.
     */
    private List<PlaceEntity> places;

    public ComposerInteractor(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            ComposerPresenter<PlaceSelectorMvpView> presenter,
            PlaceSelectionListener listener,
            PlaceRepository placeRepository,
            Observable<CircleEntity> circles) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.listener = listener;
        this.placeRepository = placeRepository;
        this.circles = circles;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        addDisposable(
                placeRepository.getAllPlaces()
                        .subscribeOn(getSubscribeScheduler())
                        .distinctUntilChanged()
                        .map(this::storePlaces)
                        .map(LoveNoteMapper::toPlaceItems)
                        .observeOn(getObserveScheduler())
                        .subscribe(presenter::setPlacesUIData)
        );

        addDisposable(
                circles.distinctUntilChanged()
                        .observeOn(getObserveScheduler())
                        .map(CircleEntity::getName)
                        .subscribe(presenter::setCircleName)
        );
    }

    @Override
    public void onStop() {
        dispose();
    }

    private List<PlaceEntity> storePlaces(List<PlaceEntity> placeEntities) throws Exception {
        places = placeEntities;
        return places;
    }

    /**
     * Requires places to have loaded and index to be in range. Example: with stored places [A, B,
     * C], index 1 passes B to the listener.
     */
    public void selectPlace(int index) {
        listener.onPlaceSelected(places.get(index));
    }
}

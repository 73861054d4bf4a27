/*
 * Reacts to circle ids pushed into its subject. For each id it broadcasts a
 * circle-settings-selected event on the event bus, loads the circle from CircleRepository and has
 * the router show the circle's name. It subscribes in its constructor, and onStop disposes through
 * the inherited dispose.
 */
package com.miritec.koko.settings.circle;

import android.os.Bundle;
import android.util.Log;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.circle_setting_store.CircleSettingEventEntity;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

public class CircleSettingsPresenter extends BaseInteractor {

    private final String tag = CircleSettingsPresenter.class.getSimpleName();
    private final CircleSettingsRouter router;
    private final io.reactivex.subjects.Subject<String> circleIdSubject;
    private final CircleRepository circleStore;
    private final EventBus tracker;

    public CircleSettingsPresenter(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            CircleSettingsRouter router,
            io.reactivex.subjects.Subject<String> circleIdSubject,
            CircleRepository circleStore,
            EventBus tracker) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.circleIdSubject = circleIdSubject;
        this.circleStore = circleStore;
        this.tracker = tracker;
        // Subscribes during construction, so ids pushed right after the module builds the
        // presenter are handled. Calling onStart again would add a second subscription.
        onStart();
    }

    public io.reactivex.subjects.Subject<String> getCircleIdSubject() {
        return circleIdSubject;
    }

    @Override
    public void onStart() {
        // No scheduler is set on this outer subscription, so the handler runs on whichever thread
        // calls onNext. Only the circle load is moved to the given schedulers.
        addDisposable(circleIdSubject
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String circleId) throws Exception {
                        // The event carries only the id and the selection type; the second
                        // argument is left null.
                        CircleSettingEventEntity event = new CircleSettingEventEntity(circleId, null, CircleSettingEventEntity.SettingType.CIRCLE_SETTINGS_SELECTED);
                        Bundle data = new Bundle();
                        data.putParcelable("circle_setting_event_entity_key", event);
                        // broadcast the circle settings selection
                        tracker.emit(9, data);
                        //fetch the circle object and show the name
                        addDisposable(circleStore.getCircle(new Identifier<String>(circleId))
                                .firstElement()
                                .observeOn(getObserveScheduler())
                                .subscribeOn(getSubscribeScheduler())
                                .subscribe(circleEntity -> onCircleLoaded(circleEntity),
                                        throwable -> Log.e(tag, "Failed to load circle", throwable)));
                    }

                    // Because of firstElement, only the first circle emitted for each id gets
                    // here. A failed load is only logged, and no name is shown.
                    private void onCircleLoaded(CircleEntity circleEntity) throws Exception {
                        String circleName = circleEntity.getName();
                        router.showCircleName(circleName);
                    }

                }));
    }

    @Override
    public void onStop() {
        dispose();
    }
}

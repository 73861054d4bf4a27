/*
 * Keeps circle settings in step between a remote store and a local Realm store. On activation it
 * subscribes to the remote stream and merges each incoming setting into the matching local record.
 * Local writes go through syncSetting, which pushes to the remote side first and updates the local
 * copy only when the push succeeds. Reads are served from the local store alone. Merging mutates
 * the existing local entity and copies only the field named by the incoming entity's change kind.
 */
package com.miritec.model_store.circle_setting_store;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.results.Result;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public class CircleSettingStore extends AbstractEntityStore {

    private final String TAG = CircleSettingStore.class.getSimpleName();

    /**
     * Holds the remote subscription made in activate; deactivate disposes it.
     */
    private io.reactivex.disposables.Disposable subscription;

    private CircleSettingLocalStore localStore;

    private CircleSettingRemoteStore fetcher;

    @Override
    public Observable update(Entity entity) {
        // The cast throws ClassCastException for any entity that is not a CircleSettingEntity.
        return syncSetting((CircleSettingEntity) entity);
    }

    public CircleSettingStore(CircleSettingLocalStore localStore, CircleSettingRemoteStore fetcher) {
        super(CircleSettingEntity.class);
        this.localStore = localStore;
        this.fetcher = fetcher;
    }

    /**
     * The base store, then the local store, then the fetcher are activated before subscribing, so
     * the remote stream only feeds a ready local store. Each emitted list is flattened into single
     * entities for handleChange. The error consumer is empty, so a remote error ends the
     * subscription without further action.
     */
    @Override
    public void activate(Context context) {
        super.activate(context);
        localStore.activate(context);
        fetcher.activate(context);

        subscription = fetcher.getAllObservable()
                .flatMap(list -> listToObservable(list))
                .subscribe((Consumer<CircleSettingEntity>) entity -> handleChange(entity),
                        (Consumer<Throwable>) throwable -> { });
    }

    private static org.reactivestreams.Publisher listToObservable(List list) throws Exception {
        return Flowable.fromIterable(list);
    }

    private void handleChange(CircleSettingEntity entity) throws Exception {
        // The default value is computed eagerly. mergeSettings(null, entity) returns entity
        // itself, so with no local record the incoming entity is merged with itself and then
        // stored. firstElement takes only the current local value and ignores later changes.
        CircleSettingEntity defaultEntity = null;
        localStore.getObservable(entity.getId())
                .defaultIfEmpty(mergeSettings(defaultEntity, entity))
                .firstElement().flatMapObservable(existingEntity -> mergeAndUpdate(entity, existingEntity))
                .subscribe((Consumer<Result>) result -> logUpdate(result));
    }

    private ObservableSource mergeAndUpdate(CircleSettingEntity changedEntity, CircleSettingEntity existingEntity) throws Exception {
        CircleSettingEntity mergedCircleSetting = mergeSettings(existingEntity, changedEntity);
        return localStore.update(mergedCircleSetting);
    }

    private void logUpdate(Result result) throws Exception {
        String log = "updating settings from server :" + result.getOldEntity();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        fetcher.deactivate();
        localStore.deactivate();
    }

    @Override
    public Flowable<List<CircleSettingEntity>> getAllObservable() {
        return localStore.getAllObservable();
    }

    @Override
    public Flowable<CircleSettingEntity> getObservable(Identifier id) {
        return localStore.getObservable(id);
    }

    public Observable<Result<CircleSettingEntity>> syncSetting(final CircleSettingEntity entity) {

        // Any remote error is turned into a Result with state ERROR that carries the requested
        // entity, so the returned stream emits a result instead of failing.
        return fetcher.update(entity)
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Result<CircleSettingEntity>>>() {
                    @Override
                    public ObservableSource<? extends Result<CircleSettingEntity>> apply(Throwable throwable) throws Exception {
                        return Observable.just(new Result<CircleSettingEntity>(Result.State.ERROR, null, entity));
                    }
                })
                .flatMap(new Function<Result<CircleSettingEntity>, ObservableSource<Result<CircleSettingEntity>>>() {
                    @Override
                    public ObservableSource<Result<CircleSettingEntity>> apply(Result<CircleSettingEntity> result) throws Exception {
                        // On SUCCESS the current local record is read once, or the requested
                        // entity is used if there is none, and the merge of the two is written
                        // locally. Any other state is passed through and the local store is not
                        // touched.
                        if (result.getState().equals(Result.State.SUCCESS)) {
                            return localStore.getObservable(entity.getId())
                                    .firstElement()
                                    .defaultIfEmpty(entity)
                                    .toObservable()
                                    .flatMap(new Function<CircleSettingEntity, Observable<Result<CircleSettingEntity>>>() {
                                        @Override
                                        public Observable<Result<CircleSettingEntity>> apply(CircleSettingEntity circleSettingEntity) throws Exception {
                                            return localStore.update(mergeSettings(circleSettingEntity, entity));
                                        }
                                    });
                        } else {
                            return Observable.just(result);
                        }
                    }
                });
    }

    /**
     * A null old entity returns the new one unchanged. Otherwise only the field named by
     * getWhatChanged is copied onto the old entity, which is mutated and returned. For example,
     * MEMBER_DRIVE_ALERT copies just the completed-drive flag and leaves the battery and
     * location-sharing flags as stored. Any other kind returns the old entity unchanged.
     */
    private CircleSettingEntity mergeSettings(CircleSettingEntity oldEntity, CircleSettingEntity newEntity) {
        if (oldEntity == null) {
            return newEntity;
        }

        switch (newEntity.getWhatChanged()) {
            case MEMBER_BATTERY_ALERT:
                oldEntity.setIsLowBatteryAlerts(newEntity.getIsLowBatteryAlerts());
                break;
            case MEMBER_DRIVE_ALERT:
                oldEntity.setIsCompletedDriveAlerts(newEntity.getIsCompletedDriveAlerts());
                break;
            case CIRCLE_LOCATION_SHARING:
                oldEntity.setIsLocationSharingOn(newEntity.getIsLocationSharingOn());
                break;
            default:
                break;
        }

        return oldEntity;
    }

    @Override
    public void deleteAll(Context context) {
        // Only the local copy is cleared, and only when a local store was supplied.
        if (localStore != null) {
            localStore.deleteAll(context);
        }
    }
}

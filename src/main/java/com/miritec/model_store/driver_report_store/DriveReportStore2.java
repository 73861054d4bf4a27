/*
 * Entity store for drive reports that passes reads by id and updates to a DriveReportRemoteStore
 * and ties that store's lifecycle to its own.
 */
package com.miritec.model_store.driver_report_store;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.Flowable;
import io.reactivex.Observable;

public class DriveReportStore2 extends AbstractEntityStore {

    private final DriveReportStore localStore;
    private final DriveReportRemoteStore remoteStore;

    public DriveReportStore2(DriveReportStore localStore, DriveReportRemoteStore remoteStore) {
        super(DriveReportEntity.class);
        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }

    @Override
    public void activate(Context context) {
        super.activate(context);
        // The parent store activates first and the remote store second; deactivate below runs in
        // the reverse order, stopping remote fetches before the parent shuts down.
        remoteStore.activate(context);
    }

    @Override
    public void deactivate() {
        remoteStore.deactivate();
        super.deactivate();
    }

    @Override
    public Flowable<DriveReportEntity> getObservable(Identifier id) {
        return remoteStore.getObservable(id);
    }

    @Override
    public Observable update(Entity entity) {
        return updateDriveReport((DriveReportEntity) entity);
    }

    public Observable<Result<DriveReportEntity>> updateDriveReport(DriveReportEntity oldEntity) {
        // Only drive-mode updates produce a remote call; the returned Observable starts with a
        // PENDING result.
        return remoteStore.updateDriveReport(oldEntity);
    }
}

/*
 * Gives the local-store contract for drive reports: the constructor hands the entity class to
 * LocalStore, and the generic create, update and delete(Entity) overrides narrow their argument to
 * DriveReportEntity and forward it to createReport, updateReport and deleteReport. A caller going
 * through the LocalStore base type and a caller already holding a DriveReportEntity therefore end
 * up in the same typed method.
 */
package com.miritec.model_store.driver_report_store;

import android.content.Context;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public class DriveReportStore extends LocalStore {
    /**
     * entityClass goes to LocalStore unchanged; this class keeps no state of its own.
     */
    public DriveReportStore(Class entityClass) {
        super(entityClass);
    }

    @Override
    public void activate(Context context) {
        Preconditions.fail("Not Implemented");
    }

    @Override
    public void deactivate() {
        Preconditions.fail("Not Implemented");
    }

    @Override
    public Observable<Result<DriveReportEntity>> create(Entity entity) {
        // The cast throws ClassCastException for any Entity that is not a DriveReportEntity,
        // before createReport runs; a null entity passes the cast and reaches createReport as
        // null.
        return createReport((DriveReportEntity) entity);
    }

    public Observable<Result<DriveReportEntity>> createReport(DriveReportEntity entity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable<Result<DriveReportEntity>> update(Entity entity) {
        // Same narrowing as create: a wrong Entity subclass fails at the cast, and null is
        // forwarded as null.
        return updateReport((DriveReportEntity) entity);
    }

    public Observable<Result<DriveReportEntity>> updateReport(DriveReportEntity entity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable<Result<DriveReportEntity>> delete(Entity entity) {
        // Only the Entity overload narrows and forwards; delete(Identifier) does not go through
        // deleteReport.
        return deleteReport((DriveReportEntity) entity);
    }

    @Override
    public Observable<Result<DriveReportEntity>> delete(Identifier identifier) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    public Observable<Result<DriveReportEntity>> deleteReport(DriveReportEntity entity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Flowable<List<DriveReportEntity>> getAllObservable() {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Flowable<DriveReportEntity> getObservable(Identifier identifier) {
        Preconditions.fail("Not Implemented");
        return null;
    }
}

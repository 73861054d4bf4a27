/*
 * Turns drive report requests into store lookups. Each method builds the id object for one kind of
 * report (personal weekly, circle or sub-circle weekly aggregate, event, or drive detail) and
 * passes it to getById, which streams the matching DriveReportEntity.
 */
package com.miritec.model_store.repository;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.driver_report_store.DriveDetailEntity;
import com.miritec.model_store.driver_report_store.DriveReportEntity;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.driver_report_store.WeeklyDriveReportEntity;

import io.reactivex.Flowable;

public class DriveReportRepository {

    private final ModelStore store;

    public DriveReportRepository(ModelStore store) {
        this.store = store;
    }

    /**
     * @param userId    target userId
     * @param circleId  target circleId
     * @param weeksBack target week
     * @return Driver report of this user for this circle in the week.
     */

    public Flowable<DriveReportEntity> getWeeklyReport(String userId, String circleId, int weeksBack) {
        // The id bundles user, circle and weeksBack, so each combination is a separate store key.
        return store.getById(DriveReportEntity.class, new WeeklyDriveReportEntity.WeeklyDriveReportId(userId, circleId, weeksBack));
    }

    public Flowable<DriveReportEntity> getCircleWeeklyAggregateReport(String circleId, int weeksBack) {
        // The whole-circle aggregate uses the same id type as the sub-circle one with an empty
        // subCircleId, so the two lookups differ only by that argument.
        return store.getById(DriveReportEntity.class, new WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId(circleId, "", weeksBack));
    }

    public Flowable<DriveReportEntity> getSubCircleWeeklyAggregateReport(String circleId, String subCircleId, int weeksBack) {
        return store.getById(DriveReportEntity.class, new WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId(circleId, subCircleId, weeksBack));
    }


    public Flowable<DriveReportEntity> getEventReport(String userId, String circleId, EventReportEntity.DriveEventType eventType,
                                                 long startMillis, long endMillis) {
        // The event type and the startMillis to endMillis window are part of the id, so a
        // different window is a different lookup.
        return store.getById(DriveReportEntity.class, new EventReportEntity.EventReportEntityId(userId, circleId, eventType,
                startMillis, endMillis));
    }

    public Flowable<DriveReportEntity> getDriveDetailReport(String userId, String circleId, String reportId) {
        return store.getById(DriveReportEntity.class, new DriveDetailEntity.DriveDetailEntityId(userId, circleId, reportId));
    }
}

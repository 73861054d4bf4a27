/*
 * Holds the screen arguments and assembles the drive-event detail objects. provideRouter builds
 * the router from the activity event subject. createPresenter builds the presenter, then an
 * interactor that uses that presenter as its data source and the presenter's interactor queue as
 * its list sections. It registers that interactor as the router's listener, adds it as the
 * presenter's child and keeps it in a field.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.DriveReportRepository;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class DriveEventDetailModule {
    /**
     * The interactor built in createPresenter, which stays null until that method runs.
     */
    private DriveEventDetailInteractor interactor;
    private static String tag = "f";
    private final String activeCircleId;
    private final String premiumSku;
    private final CompoundCircleId selectedMemberId;
    private final EventReportEntity.DriveEventType eventType;
    private final long startTime;
    private final long endTime;

    public DriveEventDetailModule(String activeCircleId, String premiumSku, CompoundCircleId selectedMemberId, EventReportEntity.DriveEventType eventType, long startTime, long endTime) {
        this.activeCircleId = activeCircleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
        this.eventType = eventType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    DriveEventDetailInteractor2 provideRouter(PublishSubject<ActivityEvent> activitySubject) {
        return new DriveEventDetailInteractor2(activitySubject);
    }

    DriveEventDetailPresenter2 createPresenter(Application app, Scheduler io, Scheduler main, DriveReportRepository repository, DriveEventDetailInteractor2 interactor, AnalyticsTracker analytics) {
        DriveEventDetailPresenter2 presenter = new DriveEventDetailPresenter2(app, interactor, this.activeCircleId,
                this.premiumSku, eventType, selectedMemberId, startTime, endTime);
        this.interactor = new DriveEventDetailInteractor(app,
                io,
                main, presenter, interactor, presenter.createInteractorQueue(), repository, selectedMemberId, premiumSku, eventType, startTime, endTime, analytics);
        // The parameter named interactor is the router and shadows the field. This line therefore
        // registers the new DriveEventDetailInteractor (this.interactor) as the router's listener.
        // The field must be assigned above before this line runs.
        interactor.setListener(this.interactor);

        // The new interactor becomes a child of the presenter that is returned.
        presenter.addChild(this.interactor);
        return presenter;
    }
}

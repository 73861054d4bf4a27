/*
 * Holds the screen's arguments and builds its presenter and interactors for injection.
 * provideListInteractor first creates the list interactor, then a FamilyDriveReportInteractor that
 * takes the list interactor's interactor queue. It then registers that interactor as the
 * presenter's listener and as the list interactor's child, and stores it. getInteractor therefore
 * returns null until provideListInteractor has run once.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class FamilyDriveReportModule {

    private static String logTag = "f";

    /**
     * Written by provideListInteractor and read by getInteractor; each later provideListInteractor
     * call overwrites it.
     */
    FamilyDriveReportInteractor interactor;

    ProfileRecord profileRecord;
    /**
     * Passed as activeCircleId to the list interactor and as the plain circle id string to the
     * interactor.
     */
    String circleId;
    String premiumSku;
    CompoundCircleId selectedMemberId;

    public FamilyDriveReportModule(ProfileRecord profileRecord, String circleId, String premiumSku, CompoundCircleId selectedMemberId) {
        this.profileRecord = profileRecord;
        this.circleId = circleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
    }

    /*package*/ FamilyDriveReportInteractor getInteractor() {
        return interactor;
    }

    /*package*/ FamilyDriveReportPresenter providePresenter(PublishSubject<ActivityEvent> activityEvents) {
        // A new presenter is built on each call, holding the subject as a plain Observable of
        // activity events.
        return new FamilyDriveReportPresenter(profileRecord, activityEvents);
    }


    /*package*/ FamilyDriveReportListInteractor provideListInteractor(Application application,
                                                     Scheduler subscribeScheduler,
                                                     Scheduler observeScheduler,
                                                     DriveReportRepository reportRepository,
                                                     FamilyDriveReportPresenter presenter,
                                                     MemberRepository memberRepository,
                                                     CircleRepository circleRepository,
                                                     AnalyticsTracker tracker,
                                                     EventBus eventBus,
                                                     Observable<FeatureFlags> featureFlagsObservable) {
        // The list interactor must exist first, because its interactor queue, taken from the drive
        // stats list, is a constructor argument of the interactor below.
        FamilyDriveReportListInteractor listInteractor = new FamilyDriveReportListInteractor(application, presenter, profileRecord, circleId, premiumSku, selectedMemberId);
        interactor = new FamilyDriveReportInteractor(application,
                subscribeScheduler,
                observeScheduler,
                listInteractor,
                presenter,
                listInteractor.createInteractorQueue(),
                reportRepository,
                circleId,
                premiumSku,
                selectedMemberId,
                memberRepository,
                circleRepository,
                tracker,
                eventBus,
                featureFlagsObservable);
        // Wiring happens after both objects exist, so neither constructor can rely on the
        // presenter's listener or the list interactor's child being set.
        presenter.setListener(interactor);
        listInteractor.addChild(interactor);
        return listInteractor;
    }
}

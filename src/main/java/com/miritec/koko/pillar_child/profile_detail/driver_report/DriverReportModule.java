/*
 * Supplies the driver report's presenters from the four screen inputs it holds. provideInteractor
 * makes a DriverReportPresenter2 over the profile record and an ActivityEvent subject.
 * buildInteractor makes the DriverReportListPresenter, then a DriverReportPresenter combining it
 * with the report presenter, the interactor's section queue and both repositories, and wires them
 * together. providePresenter only returns the presenter stored by buildInteractor, so it yields
 * null until buildInteractor has run.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.app.Application;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class DriverReportModule
{
    private static String TAG = "f";
    ProfileRecord profileRecord;
    String activeCircleId;
    String premiumSku;
    CompoundCircleId selectedMemberId;

    /**
     * Set only inside buildInteractor, which makes buildInteractor a precondition for
     * providePresenter.
     */
    DriverReportPresenter presenter;

    DriverReportPresenter providePresenter() {return presenter;}

    DriverReportPresenter2 provideInteractor(PublishSubject<ActivityEvent> publishSubject) {
        return new DriverReportPresenter2(profileRecord, publishSubject);
    }

    DriverReportListPresenter buildInteractor(Application application, Scheduler subscribeScheduler,
                                              Scheduler observeScheduler,
                                              DriveReportRepository driveReportStore,
                                              DriverReportPresenter2 reportPresenter,
                                              MemberRepository memberStore)
    {
        DriverReportListPresenter interactor = new DriverReportListPresenter(application, reportPresenter, profileRecord,
                activeCircleId, premiumSku, selectedMemberId);
        // The interactor must exist first, because its createInteractorQueue supplies the section
        // queue the presenter's base class keeps.
        presenter = new DriverReportPresenter(application, subscribeScheduler, observeScheduler, interactor, reportPresenter,
                interactor.createInteractorQueue(), driveReportStore,
                profileRecord, activeCircleId, premiumSku, selectedMemberId, memberStore);
        // The new presenter is registered on the report presenter and added as the interactor's
        // child, so both ends see the same instance.
        reportPresenter.setListener(presenter);
        interactor.addChild(presenter);
        return interactor;
    }

    public DriverReportModule(ProfileRecord profileRecord, String activeCircleId, String premiumSku, CompoundCircleId selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
    }
}

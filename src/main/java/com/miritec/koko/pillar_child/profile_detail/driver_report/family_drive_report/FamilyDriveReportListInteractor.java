/*
 * Drives the family drive report list. It owns the drive stats list and the lead-gen events
 * holder, both built in the constructor from the same profile record, circle, SKU and member id.
 * It exposes the stats card as the item queue and the stats interactors as the interactor queue.
 * It routes navigation to drive event detail and to the weekly premium gate through the presenter.
 * The FamilyDriveReportInteractor is attached afterwards via addChild.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.app.Application;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailScreen;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInjector;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInteractor;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolder;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPresenter;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.places.CompoundCircleId;

import java.util.LinkedList;
import java.util.Queue;

public class FamilyDriveReportListInteractor extends BaseListScreenPresenter {

    private static String logTag = "k";

    private final AppComponent application;

    private DriveStatsListInjector driveStatsList;
    private LeadGenPillarHolder eventsList;
    private CompoundCircleId circleId;

    private FamilyDriveReportPresenter presenter;
    private LinkedList<ListItemPresenter> cardQueue;

    private FamilyDriveReportInteractor interactor;

    /**
     * Called by the module after construction, because the interactor itself needs this object's
     * interactor queue first; until then the field is null.
     */
    public void addChild(FamilyDriveReportInteractor familyDriveReportInteractor) {
        interactor = familyDriveReportInteractor;
    }

    public FamilyDriveReportListInteractor(Application application,
                                           FamilyDriveReportPresenter presenter,
                                           ProfileRecord profileRecord,
                                           String activeCircleId,
                                           String premiumSku,
                                           CompoundCircleId circleId) {
        super(presenter);
        // The Application must implement AppComponent, otherwise this cast throws
        // ClassCastException before either child is built.
        this.application = (AppComponent) application;
        this.presenter = presenter;
        this.circleId = circleId;
        driveStatsList = new DriveStatsListInjector(this.application, profileRecord, activeCircleId, premiumSku, circleId);
        eventsList = new LeadGenPillarHolder(this.application, profileRecord, activeCircleId, premiumSku, circleId);
    }


    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Built once, holding only the drive stats list card
        if (cardQueue == null) {
            cardQueue = new LinkedList<>();
            cardQueue.add(driveStatsList.getPresenter());
        }
        // The same LinkedList is returned on every call, so any item a caller polls from it stays
        // removed on later calls.
        return cardQueue;
    }

    @Override
    public Queue<DriveStatsListInteractor> createInteractorQueue() {
        // Delegates to the stats list presenter each time instead of caching; the module passes
        // this queue to the new FamilyDriveReportInteractor.
        return driveStatsList.getPresenter().getInteractors();
    }

    public LeadGenPresenter getEventsPresenter() {
        // Creates the events view with the list view's context and adds it to the presenter before
        // returning the events interactor. The presenter's view must already be a BaseListView2 or
        // the cast fails, and each call creates and adds another view.
        presenter.addChild(eventsList.createView(((BaseListView2) presenter.getView()).getViewContext()));
        return eventsList.getInteractor();
    }

    public void openDriveEventDetail(String startTime, String selectedDate, CompoundCircleId circleId, EventReportEntity.DriveEventType type,
                                     long eventId, long deviceTime) {
        DriveEventDetailScreen detailScreen = new DriveEventDetailScreen(application, startTime, selectedDate, circleId, type, eventId, deviceTime);
        // Builds the detail screen from the event's start time, selected date, compound circle id,
        // type, event id and device time, then has the presenter render its controller.
        presenter.renderState(detailScreen.toController());
    }

    public void showWeeklyPremiumGate() {
        // Opens premium benefits for the weekly summary feature with the presenter as host; the
        // trailing string is passed through as-is.
        PremiumBenefitsHelper.showPremiumBenefits(application,
                CircleFeatures.PremiumFeature.WEEKLY_SUMMARY,
                presenter,
                false,
                "weekly-drive-summary-widget"
        );
    }

}

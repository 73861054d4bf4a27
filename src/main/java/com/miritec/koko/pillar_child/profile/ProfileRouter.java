package com.miritec.koko.pillar_child.profile;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailBuilder;
import com.miritec.koko.places.add.naming.PlaceNameComponent;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Opens the screens that the member profile leads to, through its presenter's view. The
 * Application must implement AppComponent.
 */
public class ProfileRouter {

    private final AppComponent appComponent;
    private final ProfilePresenter presenter;
    private PillarChildProfilePresenter navigator;
    /**
     * Kept from the last openNamePlace call so closeNamePlace can close it.
     */
    private ViewState placeNameView;

    public ProfileRouter(Application application, ProfilePresenter presenter) {
        this.appComponent = (AppComponent) application;
        this.presenter = presenter;
    }

    public void setNavigator(PillarChildProfilePresenter navigator) {
        this.navigator = navigator;
    }

    /**
     * Shows the name screen for a place made from a history cell.
     *
     * @return the name chosen there
     */
    public Observable<String> openNamePlace(PlaceSearchResult place, String memberId, String activeCircleId) {
        PublishSubject<String> nameSubject = PublishSubject.create();
        PlaceNameComponent component = new PlaceNameComponent(appComponent,
                PlaceNameInteractor.NamePlaceScreenType.NAME_EXISTING_ADDRESS, null, place.getAddress(),
                new LatLng(place.getLatitude(), place.getLongitude()));
        component.getInteractor().setSelectedResult(place);
        placeNameView = component.createView(nameSubject);
        presenter.renderState(placeNameView);
        return nameSubject.hide();
    }

    /**
     * A no-op before any name screen is shown.
     */
    public void closeNamePlace() {
        if (placeNameView instanceof ControllerScreen) {
            ((ControllerScreen) placeNameView).getController().getRouter().popCurrentController();
        }
        placeNameView = null;
    }

    public void openPremiumUpsell(CircleFeatures.PremiumFeature feature, String selectedSection) {
        PremiumBenefitsHelper.showPremiumBenefits(appComponent, feature, presenter, false, selectedSection);
    }

    /**
     * Shows the detail screen for a history record: a drive or trip (types 1, 4 and 9), the
     * driver report (type 10) or a place (any other type).
     *
     * @return the record as the detail screen hands it back
     */
    public Observable<ProfileRecord> openRecordDetail(ProfileRecord profileRecord, String activeCircleId, String selectedMemberId) {
        PublishSubject<ProfileRecord> recordSubject = PublishSubject.create();
        CompoundCircleId memberId = new CompoundCircleId(selectedMemberId, activeCircleId);
        ViewState screen;
        switch (profileRecord.getType()) {
            case ProfileRecord.RecordType.TYPE_INTRANSIT:
            case ProfileRecord.RecordType.TYPE_DRIVE:
            case ProfileRecord.RecordType.TYPE_PRE_DRIVE_FEATURE:
                screen = new TripDetailBuilder(appComponent, profileRecord, activeCircleId, "", memberId)
                        .createScreenAction();
                break;
            case 10:
                screen = new FamilyDriveReportScreen(appComponent, profileRecord, activeCircleId, selectedMemberId, memberId)
                        .createRoute();
                break;
            default:
                screen = new PlaceDetailModule(appComponent, profileRecord, activeCircleId, selectedMemberId)
                        .createScreen(recordSubject);
                break;
        }
        presenter.renderState(screen);
        return recordSubject.hide();
    }

    /**
     * Replaces this profile with the profile of another member.
     */
    public void switchToMember(CompoundCircleId memberId, String memberName) {
        presenter.renderState(new ProfileFlow(appComponent, memberId, memberName).createProfileController());
    }
}

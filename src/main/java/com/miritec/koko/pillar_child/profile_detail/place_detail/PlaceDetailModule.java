package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.os.Bundle;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.subjects.PublishSubject;

import lombok.Getter;

/**
 * Holds the arguments for one place detail screen. The constructor fills router, presenter and
 * interactor through the place detail component.
 */
public class PlaceDetailModule {

    private ProfileRecord profileRecord;
    private String activeCircleId;
    private String selectedMemberId;
    PlaceDetailRouter router;
    @Getter
    PlaceDetailPresenter presenter;
    @Getter
    PlaceDetailInteractor interactor;

    public PlaceDetailModule(AppComponent parentComponent, ProfileRecord profileRecord,
                             String activeCircleId, String selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.selectedMemberId = selectedMemberId;
        // A fresh component is created per module; PlaceDetailController calls
        // releasePlaceDetailComponent in its h() override.
        parentComponent.getRootSubcomponent().createPlaceDetailComponent(profileRecord, activeCircleId, selectedMemberId).injectMembers(this);
    }

    /**
     * The bundle keys must match the ones PlaceDetailController's constructor reads. The subject
     * is set on the controller directly and is not part of the bundle.
     */
    public ViewState createScreen(PublishSubject<ProfileRecord> namePlaceSubject) {
        Bundle args = new Bundle();
        args.putParcelable("profile_record", profileRecord);
        args.putString("active_circle_id", activeCircleId);
        args.putString("selected_member_id", selectedMemberId);
        PlaceDetailController controller = new PlaceDetailController(args);
        controller.setNamePlaceSubject(namePlaceSubject);
        return new ControllerScreen(controller);
    }

}

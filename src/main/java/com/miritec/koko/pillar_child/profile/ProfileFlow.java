/*
 * Injects the profile screen's router, presenter, interactor and member repository into itself,
 * then stores the selected member id and name on the interactor. createProfileController turns
 * that interactor state back into a Bundle for a new ProfileController, whose initialize builds a
 * fresh ProfileFlow from the same keys.
 */
package com.miritec.koko.pillar_child.profile;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

public class ProfileFlow {

    /**
     * Package-private so the members injector can assign these fields directly.
     */
    ProfileRouter router;
    ProfilePresenter presenter;
    MemberRepository modelStore;

    PillarChildProfilePresenter interactor;

    public PillarChildProfilePresenter getInteractor() {
        return interactor;
    }

    public ProfileFlow(AppComponent appComponent, CompoundCircleId memberId, String memberName) {
        // Must come first: every field, including interactor, is null until injection fills it.
        appComponent.getRootSubcomponent().profileComponent().injectProfileFlow(this);
        interactor.setSelectedMemberId(memberId);
        interactor.setPlaceName(memberName);
    }

    public ProfilePresenter getPresenter() {
        return presenter;
    }

    public ViewState createProfileController() {
        Bundle args = new Bundle();
        // Keys must match what ProfileController's constructor reads: the id's value, its circle
        // id, and the stored place name, which is written as the member name.
        args.putString("selected_member_id", interactor.getSelectedMemberId().getValue());
        args.putString("active_circle_id", interactor.getSelectedMemberId().getCircleId());
        args.putString("selected_member_name", interactor.getPlaceName());
        return new ControllerScreen(new ProfileController(args));
    }
}

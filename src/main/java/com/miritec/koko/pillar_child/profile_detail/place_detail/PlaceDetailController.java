/*
 * Conductor screen for a place's detail. It rebuilds its inputs from a Bundle, builds a
 * PlaceDetailModule on first view creation to obtain the presenter, and hands that presenter to
 * the inflated PlaceDetailView. The name-place subject must be set before initialization so that
 * it reaches the interactor. onDestroy releases the place-detail component from the root
 * subcomponent.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import io.reactivex.subjects.PublishSubject;

public class PlaceDetailController extends KokoBaseController {

    private ProfileRecord profileRecord;
    private PublishSubject<ProfileRecord> namePlaceSubject;
    private String activeCircleId;
    private String selectedMemberId;
    private PlaceDetailPresenter presenter;

    /**
     * Reads the same three keys that PlaceDetailModule.createScreen writes.
     */
    public PlaceDetailController(Bundle args) {
        super(args);
        profileRecord = args.getParcelable("profile_record");
        activeCircleId = args.getString("active_circle_id");
        selectedMemberId = args.getString("selected_member_id");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication())
                .getRootSubcomponent().releasePlaceDetailComponent();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Initialization has to come before setPresenter, otherwise the view would receive a null
        // presenter.
        initializeOnce((BaseActivity) container.getContext());
        PlaceDetailView view = (PlaceDetailView) inflater.inflate(R.layout.view_place_detail, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent applicationComponent = (AppComponent) activity.getApplication();
        PlaceDetailModule module = new PlaceDetailModule(applicationComponent, profileRecord, activeCircleId, selectedMemberId);
        presenter = module.getPresenter();
        // Passes whatever namePlaceSubject holds at this moment, so setNamePlaceSubject must run
        // first or the interactor gets null.
        module.getInteractor().setProfileRecordSubject(namePlaceSubject);
    }

    public void setNamePlaceSubject(PublishSubject<ProfileRecord> namePlaceSubject) {
        this.namePlaceSubject = namePlaceSubject;
    }
}

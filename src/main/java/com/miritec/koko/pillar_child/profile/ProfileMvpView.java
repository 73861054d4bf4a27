/*
 * Declares what a member profile view must offer its presenter. The view exposes two event streams
 * outward, one of Integer selections and one of Boolean events. It takes in observables, flowables
 * and PublishSubjects from the presenter, along with direct show and set calls for dialogs, names,
 * tabs and refresh state.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

public interface ProfileMvpView extends MvpView {

    io.reactivex.Observable<Integer> getActionBarSelectionObservable();

    io.reactivex.Observable<Boolean> getLearnMoreObservable();


    void dismissDialog();

    /**
     * Takes two callbacks typed on KokoDialog, so each receives the dialog instance rather than a
     * bare event.
     */
    void showDialog(Consumer<KokoDialog> primaryAction, Consumer<KokoDialog> secondaryAction, int cascade);

    void showNamePlaceDialog();

    void setNamePlacePublishSubject(PublishSubject<PlaceViewModel> placeSubject);

    void setMember(CompoundCircleId memberId);

    void setLocationShareOff();

    void showPlaceName(String name, int actionResId);

    void showDriveReports();

    void showTab(int cellId);

    void hideEmptyState();

    void setRefreshing(boolean refreshing);

    float getProfileCellHeight();

    void setPlaceName(String name);

    void setMemberName(String firstName);

    void setMemberEntityObservable(io.reactivex.Observable<MemberEntity> memberObservable);

    void setMemberViewModelObservable(Flowable<MemberViewModel> memberViewModelObservable);

    void setDirectionsCellViewModelObservable(io.reactivex.Observable<DirectionsCellViewModel> directionsCellViewModelObservable);

    /**
     * The view is handed subjects the presenter created, so it can emit clicks and record
     * selections into streams it does not own.
     */
    void setProfileCardActionSubject(PublishSubject<IntHolder> clickPublishSubject);

    void setProfileCardSelectionSubject(PublishSubject<ProfileRecord> recordSubject);

    void setIsVisibleObservable(io.reactivex.Observable<Boolean> isVisibleObservable);

    /**
     * Receives a Flowable of MemberProfileInfo, each carrying a first name and a location line.
     */
    void setToolBarMemberViewModel(Flowable<MemberProfileInfo> memberProfileInfoO);

}

/*
 * Declares what ProfilePresenter needs from the profile screen. Some methods return streams the
 * presenter reads back, some take streams and subjects it pushes in, and the rest are one-shot
 * commands.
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

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The member profile screen as ProfilePresenter drives it.
 */
public interface ProfileView2 extends MvpView {

    /**
     * Returned by ProfilePresenter.getEndOfHistoryEvents while a view is attached.
     */
    Observable<Boolean> getLearnMoreObservable();

    /**
     * Returned by ProfilePresenter.getWifiReminderActions while a view is attached.
     */
    Observable<Integer> getActionBarSelectionObservable();

    void setIsVisibleObservable(Observable<Boolean> visibleObservable);

    /**
     * Read by ProfilePresenter.getPillarHeight, which returns 0 instead when no view is attached.
     */
    float getProfileCellHeight();

    void setMember(CompoundCircleId memberId);

    void setAddress(String address, int pos);

    void notifyCellChanged(int position);

    void setDirectionsCellViewModelObservable(Observable<DirectionsCellViewModel> viewModelObservable);

    /**
     * Takes a Flowable, while setMemberEntityObservable takes an Observable. ProfilePresenter
     * derives both from the same selected-member stream.
     */
    void setMemberViewModelObservable(Flowable<MemberViewModel> memberViewModelObservable);

    void setMemberEntityObservable(Observable<MemberEntity> memberEntityObservable);

    void setToolBarMemberViewModel(Flowable<MemberProfileInfo> toolbarObservable);

    void disposeSubscriptions();

    /**
     * This setter and the next two are called on every attach, and the presenter passes the same
     * subject instances each time.
     */
    void setProfileCardSelectionSubject(PublishSubject<ProfileRecord> subject);

    void setNamePlacePublishSubject(PublishSubject<PlaceViewModel> subject);

    void setProfileCardActionSubject(PublishSubject<IntHolder> subject);

    void showDriveReportUpsell(Consumer<KokoDialog> onPrimaryClick, Consumer<KokoDialog> onSecondaryClick, int trialDays);

    void showLowBatteryDialog();

    void showWifiOffOtherUserBanner();

    void showWifiOffSelfUserBanner();

    void hideBanner();

    void restartHistory(String circleId);

    void setToolbarTitle(String title);

    void finishRefresh(boolean success);

    void dismiss();
}

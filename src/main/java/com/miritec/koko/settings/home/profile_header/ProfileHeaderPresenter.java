/*
 * Forwards view lifecycle events to the interactor and pushes member data to the attached view:
 * attach calls onCreate, start calls onStart and detach calls onPause.
 */
package com.miritec.koko.settings.home.profile_header;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.profile_cell.MemberViewModel;

public class ProfileHeaderPresenter<V extends ProfileHeaderMvpView> extends LifecyclePresenter<V> {

    private ProfileHeaderInteractor interactor;

    public ProfileHeaderPresenter() {
        super();
    }

    public void setInteractor(ProfileHeaderInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        // setInteractor must have run before the view attaches, or this throws a
        // NullPointerException.
        interactor.onCreate();
    }

    @Override
    protected void onViewDetached(V view) {
        super.onViewDetached(view);
        interactor.onPause();
    }

    @Override
    protected void onViewStart(V view) {
        super.onViewStart(view);
        interactor.onStart();
    }

    public void displayMember(MemberViewModel member) {
        // The member can arrive after the view has detached, in which case it is dropped.
        if (getView() != null) {
            getView().showProfile(member.getAvatarUrl(), member.getFirstName(), member.getPosition());
        }
    }
}

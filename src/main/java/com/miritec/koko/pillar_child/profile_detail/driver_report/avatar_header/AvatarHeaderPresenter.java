/*
 * Presenter for the avatar header. It routes the base lifecycle callbacks to typed overloads that
 * drive the interactor, and pushes loaded models into the view. The routing does not match by
 * name. onCreate leads to interactor.onCreate. The base onViewAttached leads to the super attach
 * plus interactor.onStart. onDestroy leads to the super destroy plus interactor.onDestroy.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import com.miritec.koko.R;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

public class AvatarHeaderPresenter<V extends AvatarView>
        extends LifecyclePresenter {

    /**
     * Set by AvatarHeaderModule.provideRouter; every typed lifecycle overload dereferences it, so
     * a callback before it is set throws NullPointerException.
     */
    private AvatarHeaderInteractor interactor;

    // The base lifecycle callbacks are forwarded to the typed overloads below.
    @Override
    protected void onViewAttached(MvpView view) {
        this.onViewStart((V) view);
    }

    @Override
    protected void onDestroy(MvpView view) {
        this.onViewDetached((V) view);
    }

    @Override
    protected void onCreate(MvpView view) {
        this.onViewAttached((V) view);
    }

    public void setInteractor(AvatarHeaderInteractor interactor) {
        this.interactor = interactor;
    }

    protected void onViewAttached(final V view) {
        interactor.onCreate();
    }

    protected void onViewDetached(final V view) {
        super.onDestroy(view);
        interactor.onDestroy();
    }

    protected void onViewStart(final V view) {
        super.onViewAttached(view);
        interactor.onStart();
    }

    public void showHeader(AvatarHeaderModel headerModel) {
        // With no view attached the model is dropped, not kept, so a member that loads before
        // attachment is never drawn by this call.
        if (getView() != null){
            ((AvatarView) getView())
                    .showMember(headerModel.getAvatarUrl(), headerModel.getName(), headerModel.getColorId());
            ((AvatarView) getView()).setBackgroundDrawable(R.color.fdr_purple);
        }

    }
}

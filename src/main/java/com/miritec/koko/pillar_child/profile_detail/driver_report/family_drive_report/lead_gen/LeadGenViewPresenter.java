/*
 * Relays view lifecycle to the presenter and forwards ads and callbacks to whichever view it
 * currently holds. The lifecycle hooks that take MvpView cast to V so the V overloads below are
 * chosen: attach starts the presenter, detach stops it, create calls its onCreate, and destroy
 * calls its onPause. setPresenter must be called before any hook runs. Each bind call is dropped
 * while getView returns null.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.model_store.base.localstore.AnswersAd;

public class LeadGenViewPresenter<V extends LeadGenView> extends LifecyclePresenter {
    private LeadGenPresenter presenter;

    @Override
    protected void onViewAttached(MvpView view) {
        onViewStart((V) view);
    }

    @Override
    protected void onViewDetached(MvpView view) {
        onViewStop((V) view);
    }

    @Override protected void onDestroy(MvpView view) {
        onViewDetached((V) view);
    }

    @Override protected void onCreate(MvpView view) {
        // The cast makes this resolve to the more specific onViewAttached(V), which calls
        // presenter.onCreate, rather than back into the MvpView overload, which would start the
        // presenter.
        onViewAttached((V) view);
    }

    public void setPresenter(LeadGenPresenter presenter){
        this.presenter = presenter;
    }

    protected void onViewAttached(V view) {
        presenter.onCreate();
    }

    protected void onViewDetached(V view) {
        presenter.onPause();
    }

    protected void onViewStart(V view) {
        presenter.onStart();
    }

    protected void onViewStop(V view) {
        presenter.onStop();
    }

    void bindHideOffersListener(LeadGenPillarView.HideOffersListener listener) {
        if (getView() != null) {
            ((LeadGenView) getView()).setHideOffersListener(listener);
        }
    }

    void bindAd(AnswersAd ad) {
        if (getView() != null) {
            ((LeadGenView) getView()).showAd(ad);
        }
    }

    void bindAdImageLoadedListener(LeadGenPillarView.AdImageLoadedListener listener){
        if (getView() != null){
            ((LeadGenView) getView()).setAdImageLoadedListener(listener);
        }
    }

    void bindAdImageClickedListener(LeadGenPillarView.AdImageClickedListener listener){
        if (getView() != null){
            ((LeadGenView) getView()).setAdImageClickedListener(listener);
        }
    }
}

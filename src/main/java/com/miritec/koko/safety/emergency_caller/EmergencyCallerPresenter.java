/*
 * Ties the interactor's lifetime to the attached view and forwards countdown and call-dialog
 * requests to that view. setInteractor must run before a view attaches or cancelEmergency is
 * called, because those paths use the field without a null check.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.koko.presenter.LifecyclePresenter;

/**
 * Starts the interactor when a view attaches and stops it when the view detaches.
 */
public class EmergencyCallerPresenter<V extends EmergencyCallerView2> extends LifecyclePresenter<V> {

    private EmergencyCallerInteractor interactor;

    public EmergencyCallerPresenter(){
        super();
    }

    public void setInteractor(EmergencyCallerInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    public void showCountdown(int remaining){
        // Calls made while no view is attached are dropped, not queued.
        if (getView() != null) {
            ((EmergencyCallerView2)getView()).showCountdown(remaining);
        }
    }

    public void showCallDialog(){
        if (getView() != null) {
            ((EmergencyCallerView2)getView()).showCallDialog();
        }
    }

    public void cancelEmergency(){
        interactor.cancelHelpAlert();
    }

}

/*
 * Sits between the emergency-contact-detail view and its interactor. Attaching a view starts the
 * interactor and detaching it stops the interactor. The other methods forward data, messages and
 * dialog callbacks to whichever view is attached, and they pass its button streams back.
 * setInteractor must be called before any view attaches, because onViewAttached calls
 * interactor.onStart() without a null check.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.app.Activity;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety.emergency_contacts.model.EmergencyContactData;

import io.reactivex.Observable;

import lombok.NonNull;

/**
 * The view-facing methods tolerate a missing view: when getView() is null they do nothing or
 * return a fallback.
 */
public class EmergencyContactDetailPresenter<V extends EmergencyContactDetailView2> extends LifecyclePresenter<V> {
    /**
     * Null until setInteractor runs; attach and detach dereference it directly.
     */
    private EmergencyContactDetailInteractor interactor;

    public void setInteractor(EmergencyContactDetailInteractor interator) {
        this.interactor = interator;
    }

    @Override
    protected void onViewAttached(V view){
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view){
        // Pairs with onViewAttached, so each attach or detach cycle starts or stops the same
        // interactor instance.
        interactor.onStop();
    }

    /**
     * With no view attached, the Observable.empty() fallback is returned instead of reaching into a null view.
     */
    public Observable<Object> getDeleteButtonObservable2() {
        if (getView()!= null) {
            return getView().getDeleteButtonObservable();
        }
        return Observable.empty();
    }

    /**
     * An empty Observable completes at once, so a subscription made while no view is attached
     * never receives later resend clicks.
     */
    public Observable<Object> getResendButtonObservable2() {
        if (getView()!= null) {
            return getView().getResendButtonObservable();
        }
        return Observable.empty();
    }

    /**
     * Resolves the hosting Activity from the attached view's Android context through ViewUtils.
     * With no view attached it returns null, so callers must check.
     */
    public Activity getActivity() {
        if (getView()!=null) {
            return ViewUtils.getActivity(getView().getView().getContext());
        }else{
            return null;
        }
    }

    public void setEmergencyContactData(@NonNull EmergencyContactData emergencyContactData) {
        // The null check runs before the view check, so a null argument throws even when no view
        // is attached and the call would otherwise do nothing.
        if (emergencyContactData == null) {
            throw new NullPointerException("emergencyContactData");
        } else {

            if (getView() != null) {
                getView().setEmergencyContactData(emergencyContactData);
            }
        }
    }

    public void showMessage(int resId) {
        if (getView() != null) {
            getView().showMessage(resId);
        }
    }

    public void setDialogActions(io.reactivex.functions.Consumer<KokoDialog> onPrimaryButtonClicked, io.reactivex.functions.Consumer<KokoDialog> onSecondaryButtonClicked) {
        if (getView() != null) {
            getView().setDialogActions(onPrimaryButtonClicked, onSecondaryButtonClicked);
        }
    }

    public void refreshView(){
        if(getView()!=null){
            getView().refreshView();
        }
    }
     public void setAdmin(boolean isAdmin){
        if (getView() != null) {
            getView().setIsAdmin(isAdmin);
        }
     }

     public void showMemberStatus(boolean isDriving, String address){
         if (getView() != null) {
            getView().showMemberStatus(isDriving, address);
         }
     }

}

/*
 * Presenter for the first-use emergency contacts screen. It meets EmergencyContactsPresenter's
 * view contract by forwarding each dialog, error and screen request to the attached
 * EmergencyContactsFueView2. With no view attached it does nothing, or returns null or an empty
 * stream. View attach and detach reach the listener as onStart and onStop, so setListener must be
 * called before any view attaches.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.app.Activity;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety.emergency_contacts.add_contact.EmergencyContactsPresenter;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class EmergencyContactsFuePresenter2<V extends EmergencyContactsFueView2> extends LifecyclePresenter<V> implements EmergencyContactsPresenter.EmergencyContactsView {
    /**
     * Receives the lifecycle callbacks. It is null until setListener runs, and onViewAttached and
     * onViewDetached use it without a check.
     */
    private EmergencyContactsFuePresenter listener;

    public void setListener(EmergencyContactsFuePresenter listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewAttached(V view) {
       listener.onStart();
    }

    @Override
    protected void onViewDetached(V view)
    {
       listener.onStop();
    }

    /**
     * With no view attached this returns Observable.d() instead of the view's stream, so callers never get
     * null.
     */
    public Observable<Object> getAddButtonObservable2()
    {
        if (getView() != null) {
            return getView().getAddButtonObservable();
        }
        return Observable.empty();
    }


    @Override
    public Activity getActivity() {
        if (getView() != null) {
            // The Activity is resolved from the inner Android view's Context through ViewUtils;
            // callers must handle the null returned when no view is attached.
            return ViewUtils.getActivity(getView().getView().getContext());
        }
        return null;
    }

    @Override
    public void showErrorMessage(int messageResId) {
        if(getView() != null)
        {
            // With no view attached the error is dropped and no dialog appears.
            getView().showErrorDialog(messageResId);
        }
    }

    @Override
    public void showContactAddedDialog(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick, Consumer<KokoDialog> cancelClick, String contactName) {
        if (getView() != null) {
            // All four arguments pass through unchanged, including the cancel callback that the
            // list presenter's version drops.
            getView().showContactAddedDialog(primaryClick, secondaryClick,cancelClick,contactName);
        }
    }

    @Override

    public void showAddContactChoiceDialog(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick) {
        if(getView() != null)
        {
            // Both callbacks keep their order when passed to the view's showAddContactOptions.
            getView().showAddContactOptions(primaryClick, secondaryClick );

        }
    }

    @Override
    public void showAddCircleMemberDialog(Consumer<KokoDialog> primaryClick) {
        if(getView()!=null) {
            getView().showAddCircleMemberDialog(primaryClick);
        }
    }

    public void showContact(ViewState screen)
    {
        if(getView() != null)
        {
            // The view swaps in the given screen; nothing happens when no view is attached.
            getView().showContact(screen);
        }
    }


}

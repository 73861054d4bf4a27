/*
 * Connects the form view and the interactor. onViewAttached starts the interactor and
 * onViewDetached stops it, so the interactor's subscriptions follow the view's attachment. Calls
 * from the interactor are forwarded to the current view and dropped when none is attached. The
 * exception is getContactInfo, which reports a failure and returns an empty, invalid placeholder.
 * It also exposes the menu-item subject that the view emits toolbar clicks into.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.view.MenuItem;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import lombok.NonNull;

public class ManualAddContactViewPresenter<V extends ManualAddContactMvpView> extends LifecyclePresenter<V> {
    /**
     * Null until the module calls setInteractor; attaching a view before then throws
     * NullPointerException in onViewAttached.
     */
    private ManualAddContactPresenter interactor;
    private PublishSubject<MenuItem> menuItemObservable;
    private final AnalyticsTracker analyticsTracker;

    public PublishSubject<MenuItem> getMenuItemObservable() {
        return this.menuItemObservable;
    }

    public ManualAddContactViewPresenter(PublishSubject<MenuItem> menuItemObservable, AnalyticsTracker analyticsTracker) {
        this.menuItemObservable = menuItemObservable;
        this.analyticsTracker = analyticsTracker;
    }

    public void setInteractor(ManualAddContactPresenter interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V mvpView) {
        this.interactor.onStart();
    }

    @Override
    protected void onViewDetached(V mvpView) {
        this.interactor.onStop();
    }

    @NonNull
    public ManualAddContactPresenter.EmergencyContactInfo getContactInfo() {
        if (getView() != null) {
            return getView().getEmergencyContactInfo();
        }
        // If fail returns, the placeholder has empty name and phone, country code -1 and valid
        // false. submitContact then picks the name-and-phone error, and showError drops it because
        // there is no view.
        Preconditions.fail("View should never be null when this is called.");
        return new ManualAddContactPresenter.EmergencyContactInfo("", "", "", -1, false);
    }

    public void showError(int resourceId) {
        // With no attached view, the error is dropped silently.
        if (getView() != null) {
            getView().showError(resourceId);
        }
    }

    public void dismiss() {
        // Without a view, nothing is popped and the screen stays as it is.
        if (getView() != null) {
            getView().dismiss();
        }
    }

    public void showContactDialog(Consumer<KokoDialog> clickListener) {
        if (getView() != null) {
            getView().showContactDialog(clickListener);
        }
    }
}

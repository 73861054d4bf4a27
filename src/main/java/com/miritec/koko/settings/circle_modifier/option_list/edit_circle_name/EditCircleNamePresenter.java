/*
 * Bridges the edit view and the interactor. It maps the view lifecycle onto the interactor (create
 * to onCreate, attach to onStart, detach to onStop, destroy to onPause) and forwards display calls
 * to the view, doing nothing when no view is attached. The menu-item subject it holds is where the
 * view pushes toolbar taps for the interactor to read.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.subjects.PublishSubject;

public class EditCircleNamePresenter<V extends EditCircleNameViewContract> extends LifecyclePresenter {

    private  PublishSubject<MenuItem> menuItemSubject;
    /**
     * Set by the module's createRouter; every lifecycle callback dereferences it, so it must be
     * set before the view is attached.
     */
    private EditCircleNameInteractor interactor;

    public PublishSubject<MenuItem> getMenuItemSubject() {
        return menuItemSubject;
    }

    public EditCircleNamePresenter(PublishSubject<MenuItem> menuItemSubject) {
        this.menuItemSubject = menuItemSubject;
    }

    public void setInteractor(EditCircleNameInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onAttach(MvpView mvpView) {
        onViewStart((V) mvpView);
    }

    @Override
    protected void onDetach(MvpView mvpView) {
        onViewStop((V) mvpView);
    }

    @Override
    protected void onDestroy(MvpView mvpView) {
        onViewDetached((V) mvpView);
    }

    @Override
    protected void onCreate(MvpView mvpView) {
        onViewAttached((V) mvpView);
    }

    /**
     * Reached from onCreate; this interactor's subscriptions are made only in onStart, which
     * arrives through onViewStart.
     */
    protected void onViewAttached(V view) {
        interactor.onCreate();
    }

    protected void onViewDetached(V view) {
        interactor.onPause();
    }

    protected void onViewStart(V view) {
        interactor.onStart();
    }

    protected void onViewStop(V view) {
        interactor.onStop();
    }

    public void showCircleName(String name) {
        if (getView() != null) {
            ((EditCircleNameViewContract) getView()).setEditCircleNameText(name);
        }
    }

    public void dismiss() {
        if (getView() != null) {
            ((EditCircleNameViewContract) getView()).dismiss();
        }
    }

    public void showErrorToast(int circleErrorToast) {
        if (getView() != null) {
            ((EditCircleNameViewContract) getView()).showErrorToast(circleErrorToast);
        }
    }

    /**
     * With no view attached this reports 0, which the interactor treats as an empty name.
     */
    public int getTextLength() {
        return getView() != null ? ((EditCircleNameViewContract) getView()).getEditCircleTextLength() : 0;
    }

    public void showErrorIcon(int errorStringResId) {
        if (getView() != null) {
            ((EditCircleNameViewContract) getView()).setErrorIconMessageVisibility(errorStringResId);
        }
    }

    public String getText() {
        return getView() != null ? ((EditCircleNameViewContract) getView()).getEditCircleText() : null;
    }
}

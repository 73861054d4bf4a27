package com.miritec.kokocore.mvp;

import androidx.annotation.CallSuper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * {@link BasePresenter} provides the common presenter needs, such as a weak reference to its
 * view, the handling of subscriptions, and the view attachment lifecycle.
 * <p>
 * It delegates to {@link #onViewAttached} upon {@link #attachView} and to {@link #onViewDetached}
 * upon {@link #detachView} so that the inheriting classes can react.
 *
 * @param <V> Defines the type of the View that the presenter will work with.
 */
public abstract class BasePresenter<V extends MvpView> implements Disposable {

    private final CompositeDisposable disposables;
    /**
     * Weak, so the presenter does not keep a view alive; getView may return null once the view is
     * collected.
     */
    protected WeakReference<V> viewRef;

    protected BasePresenter() {
        disposables = new CompositeDisposable();
    }

    /**
     * Adds the given disposable to the {@link #disposables}.
     *
     * @param disposable the disposable to attach to disposables.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Disposes the subscriptions held in {@link BasePresenter#disposables}.
     */
    @Override
    public final void dispose() {
        disposables.clear();
    }

    /**
     * Returns true when no subscriptions are held.
     */
    @Override
    public final boolean isDisposed() {
        return disposables.size() == 0;
    }

    /**
     * Attach the view to the presenter
     *
     * @param view The view that will be used and updated by the presenter
     */
    @CallSuper
    public void attachView(V view) {
        // Attaching the view that is already attached does nothing, so onViewAttached runs once
        // per distinct view.
        V oldView = getView();
        if (oldView != view) {
            // The previous view is detached first, so its onViewDetached runs before
            // onViewAttached for the new view.
            if (oldView != null) {
                detachView(oldView);
            }
            viewRef = new WeakReference<>(view);
            onViewAttached(view);
        }
    }

    /**
     * This gets called when a new view has been attached. This is where you can do view specific
     * initialization.
     */
    protected void onViewAttached(V view) {}

    /**
     * Detaches the given view if it is the one currently attached.
     *
     * @param view The view to be detached
     */
    @CallSuper
    public void detachView(V view) {
        // A view that is not the current one is ignored, so a late detach from an old view cannot
        // clear the current one.
        if (getView() == view) {
            onViewDetached(view);
            // Clears the referent but leaves viewRef non-null; getView then returns null.
            viewRef.clear();
        }
    }

    /**
     * This gets called when the attached view is detached, right before its reference is cleared.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onViewDetached(V view) {}

    protected void onViewStart(V view) {}

    /**
     * Returns the attached view, or null if there is none.
     */
    public final V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * While no view is attached, children are dropped, not queued.
     */
    public void addChild(MvpView mvpView) {
        if (getView() != null) {
            getView().addChild(mvpView);
        }
    }

    public void removeChild(MvpView mvpView) {
        if (getView() != null) {
            getView().removeChild(mvpView);
        }
    }

    public void refresh() {
        if (getView() == null) {
            return;
        }

        getView().refresh();
    }

    /**
     * While no view is attached, states are dropped, not replayed later.
     */
    public void renderState(ViewState state) {
        if (getView() == null) {
            return;
        }

        getView().render(state);
    }

    protected void onViewStop(V view) {}

}

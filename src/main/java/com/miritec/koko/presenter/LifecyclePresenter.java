package com.miritec.koko.presenter;

import android.content.Context;
import android.widget.Toast;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.mvp.BasePresenter;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * MVP presenter which can act as a model for a single view.
 */
public abstract class LifecyclePresenter<V extends MvpView> extends BasePresenter<V> {
    /**
     * True from the first attach until onDestroy runs. An attach after that calls onCreate again.
     */
    private boolean attached = false;
    private Disposable activitySubscription;

    /**
     * The first time a view is attached, calls onCreate before onAttach. Attaching a different
     * view first detaches the current one. Also listens to the activity's events so that
     * onDestroy is called once the activity is destroyed.
     *
     * @param view The view to attach.
     */
    @Override
    public final void attachView(final V view) {
        V currentView = getView();
        // Re-attaching the view already held does nothing. Only a different view triggers detach
        // and onAttach.
        if (!attached && currentView == null) {
            attached = true;
            viewRef = new WeakReference<>(view);
            onCreate(view);
            onAttach(view);
        } else if (currentView != view) {
            if (currentView != null) {
                detachView(currentView);
            }
            viewRef = new WeakReference<>(view);
            onAttach(view);
        }

        // Subscribes again only when no subscription exists or b() reports true, so repeated
        // attaches share one listener.
        if (activitySubscription == null || activitySubscription.isDisposed()) {
            // The view's activity must be a RootActivity. If none is found, no destroy listener is
            // set.
            RootActivity activity = (RootActivity) ViewUtils.getActivity(view.getViewContext());
            if (activity != null && activity.getEventSubject() != null) {
                activitySubscription = activity.getEventSubject()
                        .subscribe(new Consumer<ActivityEvent>() {
                            @Override
                            public void accept(ActivityEvent activityEvent) throws Exception {
                                // onDestroy receives the view captured when this subscription was
                                // made, which may no longer be the current view.
                                if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_DESTROY) {
                                    attached = false;
                                    onDestroy(view);
                                    dispose();
                                }
                            }
                        });
                addDisposable(activitySubscription);
            }
        }
    }

    /**
     * Detaches and releases the view. Also calls onDestroy when the activity is no longer
     * in a visible state.
     *
     * @param view The view to detach from this presenter.
     */
    @Override
    public final void detachView(V view) {
        RootActivity activity = (RootActivity) ViewUtils.getActivity(view.getViewContext());
        if (getView() == view) {
            onDetach(view);
            viewRef.clear();
        }
        if (activity != null) {
            // ON_PAUSE counts as visible, so onDestroy runs here only from states such as ON_STOP
            // or ON_DESTROY, and only once while attached.
            if (!isVisibleState(activity.getActivityState())) {
                if (attached) {
                    attached = false;
                    onDestroy(view);
                }
            }
        }
    }

    protected void onCreate(V view) {}

    protected void onAttach(V view) {
        onViewAttached(view);
        onViewStart(view);
    }

    protected void onDetach(V view) {
        onViewStop(view);
        onViewDetached(view);
    }

    protected void onDestroy(V view) {}

    private boolean isVisibleState(ActivityEvent.ActivityState activityState) {
        return activityState == ActivityEvent.ActivityState.ON_RESUME ||
               activityState == ActivityEvent.ActivityState.ON_START ||
               activityState == ActivityEvent.ActivityState.ON_PAUSE;
    }

    public void showToast(String message, boolean longDuration) {
        V view = getView();
        // Without a view no toast is shown.
        if (view != null) {
            AndroidUtils.makeCustomToast(view.getViewContext(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }

    }

    public void showToastResource(int resId, boolean longDuration) {
        V view = getView();
        if (view != null) {
            Context context = view.getViewContext();
            String message = context.getString(resId);
            AndroidUtils.makeCustomToast(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }

    }
}

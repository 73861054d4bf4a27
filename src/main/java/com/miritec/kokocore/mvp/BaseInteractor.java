package com.miritec.kokocore.mvp;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Scheduler;

import org.reactivestreams.Publisher;

/**
 * {@link BaseInteractor} provides the common Interactor needs, which are lifecycle methods to handle activity/fragment events, a
 * getter for the RX subscribe and observe schedulers, methods to add/dispose subscriptions, and realization of router properties.
 * <p>
 * <b>Note:</b> The Router is set once through {@link #setRouter(BaseRouter)}, which the {@link BaseRouter} constructor calls
 * when it is given this Interactor.
 */
public abstract class BaseInteractor<R extends BaseRouter> implements Disposable {

    /**
     * Collects every disposable passed to addDisposable; dispose and isDisposed both act on this
     * one container.
     */
    private final CompositeDisposable disposables;
    @NonNull
    private final Scheduler subscribeScheduler;
    @NonNull
    private final Scheduler observeScheduler;
    /**
     * Null until a BaseRouter built with this interactor calls setRouter; after that it never
     * changes, because setRouter rejects a second call.
     */
    private R router;

    /**
     * Constructs a {@link BaseInteractor} instance using the given Subscribe and Observe schedulers.
     *
     * @param subscribeScheduler Subscribe Scheduler
     * @param observeScheduler Observe Scheduler
     */
    protected BaseInteractor(@NonNull Scheduler subscribeScheduler, @NonNull Scheduler observeScheduler) {
        // The schedulers are fixed at construction, and subclasses read them through the getters.
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        disposables = new CompositeDisposable();
    }


    /**
     * Disposes the subscriptions held in {@link BaseInteractor#disposables}.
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
     * Add a new disposable to be disposed together with the others
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Convenience method to retrieve the Subscribe Scheduler used within the Interactor.
     *
     * @return Subscribe Scheduler
     */
    @NonNull
    public Scheduler getSubscribeScheduler() {
        return subscribeScheduler;
    }

    /**
     * Convenience method to retrieve the Observe Scheduler used within the Interactor.
     *
     * @return Observe Scheduler
     */
    @NonNull
    public Scheduler getObserveScheduler() {
        return observeScheduler;
    }

    /**
     * Transformer for an Observable or a Flowable that subscribes on the Subscribe Scheduler and
     * observes on the Observe Scheduler.
     */
    protected <T> SchedulersTransformer<T> applySchedulers() {
        return new SchedulersTransformer<>(subscribeScheduler, observeScheduler);
    }

    public static final class SchedulersTransformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T> {
        private final Scheduler subscribeScheduler;
        private final Scheduler observeScheduler;

        SchedulersTransformer(Scheduler subscribeScheduler, Scheduler observeScheduler) {
            this.subscribeScheduler = subscribeScheduler;
            this.observeScheduler = observeScheduler;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
        }
    }

    /**
     * Retrieves the Router for the MVP cycle associated with the {@link BaseInteractor}.
     *
     * @return Router.
     */
    public R getRouter() {
        // Fails fast instead of returning null, so a call made before the router's constructor has
        // run throws IllegalStateException.
        if (router == null) {
            throw new IllegalStateException("Attempting to get interactor's router before being set.");
        }

        return router;
    }

    /**
     * Sets the Router for the MVP cycle associated with the {@link BaseInteractor}.
     *
     * @param router Router to set.
     */
    protected void setRouter(@NonNull R router) {
        // Write-once: a second call throws, even with the same router, so one interactor cannot be
        // tied to two routers.
        if (this.router != null) {
            throw new IllegalStateException("Attempting to set interactor's router after it has been set.");
        }

        this.router = router;
    }

    /**
     * Lifecycle callback for when the {@link BaseInteractor} starts.
     */
    public void onStart() {
        // NOOP
    }

    /**
     * Lifecycle callback for when the {@link BaseInteractor} stops.
     */
    public void onStop() {
        // NOOP
    }

    /**
     * Lifecycle callback for when the {@link BaseInteractor} has been created.
     */
    public void onCreate() {
        // NOOP
    }

    /**
     * Lifecycle callback to let the {@link BaseInteractor} know that it is no longer active.
     */
    public void onPause() {
        // NOOP
    }

    /**
     * Lifecycle callback for when the {@link BaseInteractor} is about to be destroyed.
     */
    public void onDestroy() {
        // NOOP
    }

}

package com.miritec.kokocore.workflow;

import com.miritec.utils360.Optional;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

/**
 * A workflow allows chaining of events, and preserves their relationship
 * by pairing any object with an {@linkplain Interactor}. In order to keep the workflow active,
 * the interactor must be active for any events to be emitted.
 *
 * @param <T> The type of value related to the Interactor,
 * @param <A> The type of Interactor related to the value
 */
public class Workflow<T, A extends Interactor> {

    /**
     * An empty value means there is no current item. Later stages answer it with an empty value of
     * their own types instead of skipping it.
     */
    private final Single<Optional<Item<T, A>>> stateSource;

    /**
     * Creates a new workflow to start observing state changes for this interactor
     *
     * @param stateSource The {@linkplain y} of nullable {@linkplain Item}s
     */
    protected Workflow(Single<Optional<Item<T, A>>> stateSource) {
        this.stateSource = stateSource;
    }

    /**
     * Creates a workflow for the specified interactor that always activates. This is primarily for root level workflows
     * namely when the first worklow in the chain is not backed by another.
     *
     * @param itemSource The {@linkplain y} of nullable {@linkplain Item}s
     *
     * @return A new {@linkplain Workflow}
     */
    public static <T, A extends Interactor> Workflow<T, A> of(Single<Item<T, A>> itemSource) {
        // Every item is wrapped as present, so the root of such a workflow never carries an empty
        // state.
        return new Workflow<>(itemSource.map(Optional::of));
    }

    /**
     * Creates a workflow for the specified optionals source. This is useful for using when the
     * root workflow in the chain needs to react to upstream signals
     *
     * @param stateSource The {@linkplain y} of nullable {@linkplain Item}s
     *
     * @return A new {@linkplain Workflow}
     */
    public static <T, A extends Interactor> Workflow<T, A> fromOptionals(Single<Optional<Item<T, A>>> stateSource) {
        // Use this when the root must be able to go empty; the emptiness then passes through every
        // flatMap built on it.
        return new Workflow<T, A>(stateSource);
    }

    /**
     * Transforms the current value and interactor into a new value and next interactor and creates a workflow from them.
     *
     * @param transform  the mapping function
     * @param <TResult> the result value type
     * @param <TNextInteractor>    the result interactor.
     *
     * @return the new {@linkplain Workflow}.
     */
    public <TResult, TNextInteractor extends Interactor> Workflow<TResult, TNextInteractor> flatMap(
            io.reactivex.functions.BiFunction<T, A, Workflow<TResult, TNextInteractor>> transform
    ) {
        return new Workflow<>(this
                .items()
                .flatMap(item -> {
                    // An empty item skips transform entirely and is passed on as empty, so a
                    // missing step clears every later stage.
                    if (item.isPresent()) {
                        Workflow<TResult, TNextInteractor> nextWorkflow = transform.apply(item.get().value, item.get().actionable);
                        return nextWorkflow.items();
                    } else {
                        return Observable.just(Optional.<Item<TResult, TNextInteractor>>empty());
                    }
                })
                .singleOrError());
    }

    /**
     * The current {@linkplain Item}.
     * Any changes to the item (e.g. Interactor change) will emit via this feed.
     *
     * {@see items}
     *
     * @return {@linkplain Item} observable
     */
    public Observable<Optional<Item<T, A>>> items() {
        Observable stateEvents = stateSource.toObservable().cache();
        return stateEvents.flatMap((Function<Optional, ObservableSource>) item -> {
            if (item.isPresent()) {
                // Events come from the interactor paired with this very item. The event value
                // itself is dropped in favour of the latest state.
                A interactor = ((Item<T, A>) item.get()).actionable;
                return interactor
                    .events()
                    .filter(e -> e == InteractorEvent.ACTIVE)
                    // on each active event, emit the latest state
                    .zipWith(stateEvents, (x, it) -> it);
            }
            else {
                // if value is empty return empty for it
                return Observable.just(Optional.empty());
            }
        });
    }

    /**
     * The current value of the workflow
     *
     * @return The raw value (T) observable
     */
    public Observable<Optional<T>> values() {
        // Drops the interactor. An empty item stays empty, so callers can tell "no item" apart
        // from a present value.
        return items().map(item -> {
            if (item.isPresent()) {
                return Optional.of(item.get().getValue());
            }
            else {
                return Optional.empty();
            }
        });
    }

    /**
     * A item can be bound to an interactor or just a value. In this case where the
     * interactor needs to be bound
     *
     * @param <T> the type of value
     * @param <A> the type of interactor
     */
    public static class Item<T, A extends Interactor> {
        /**
         * Private, yet the enclosing Workflow reads value and actionable directly in flatMap.
         * getValue is package-private.
         */
        private final T value;
        private final A actionable;

        public Item(T value, A actionable) {
            this.value = value;
            this.actionable = actionable;
        }

        // creates an item for the purposes of just getting back the related interactor
        // the value will be an EMPTY holder and can be safely ignored in this case.
        public static <A extends Interactor> Item<NoValue, A> of(A item) {
            // Every item made this way shares the one NoValue instance.
            return new Item<>(EmptyHolder.EMPTY, item);
        }

        T getValue() {
            return value;
        }
    }

    public static class NoValue {
        /**
         * The constructor is private and only EmptyHolder creates an instance, so EMPTY is the
         * only NoValue.
         */
        private NoValue() {}
    }

    /**
     * Holder class: EMPTY is created when Item.of first touches it.
     */
    private static class EmptyHolder {
        private static final NoValue EMPTY = new NoValue();
    }
}

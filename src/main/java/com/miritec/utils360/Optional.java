package com.miritec.utils360;

import io.reactivex.Flowable;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.FlowableTransformer;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Holds either one non-null value or none. equals and hashCode are not overridden, so two
 * instances holding equal values are not equal.
 */
public class Optional<T>
{
    /**
     * Common instance for {@code empty()}.
     */
    private static final Optional<?> EMPTY = new Optional<>();


    /**
     * If non-null, the value; if null, indicates no value is present.
     */
    private final T value;


    /**
     * Constructs an empty instance.
     *
     * @implNote Generally only one empty instance, {@link Optional#EMPTY}, should exist per VM.
     */
    protected Optional()
    {
        // Protected, so subclasses can also create empty instances; test emptiness with isPresent,
        // not by identity.
        this.value = null;
    }


    /**
     * Returns an empty {@code Optional} instance. No value is present for this Optional.
     *
     * @apiNote Though it may be tempting to do so, avoid testing if an object is empty by comparing with {@code ==}
     *     against instances returned by {@code Optional.empty()}. There is no guarantee that it is a singleton. Instead,
     *     use {@link #isPresent()}.
     *
     * @param <T>
     *            Type of the non-existent value
     * @return an empty {@code Optional}
     */
    public static <T> Optional<T> empty()
    {
        // The unchecked cast never fails at runtime because EMPTY holds no value of any type.
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    /**
     * Constructs an instance with the value present.
     *
     * @param value
     *            the non-null value to be present
     * @throws NullPointerException
     *             if value is null
     */
    private Optional(T value)
    {
        // of(null) throws NullPointerException; use ofNullable when the value may be null.
        this.value = Objects.requireNonNull(value);
    }

    /**
     * Returns an {@code Optional} with the specified present non-null value.
     *
     * @param <T>
     *            the class of the value
     * @param value
     *            the value to be present, which must be non-null
     * @return an {@code Optional} with the value present
     * @throws NullPointerException
     *             if value is null
     */
    public static <T> Optional<T> of(T value)
    {
        return new Optional<>(value);
    }

    /**
     * Returns an {@code Optional} describing the specified value, if non-null, otherwise returns an empty
     * {@code Optional}.
     *
     * @param <T>
     *            the class of the value
     * @param value
     *            the possibly-null value to describe
     * @return an {@code Optional} with a present value if the specified value is non-null, otherwise an empty
     *     {@code Optional}
     */
    public static <T> Optional<T> ofNullable(T value)
    {
        return value == null ? empty() : of(value);
    }

    /**
     * If a value is present in this {@code Optional}, returns the value, otherwise throws {@code NoSuchElementException}
     * .
     *
     * @return the non-null value held by this {@code Optional}
     * @throws NoSuchElementException
     *             if there is no value present
     *
     * @see Optional#isPresent()
     */
    public T get()
    {
        if (value == null)
        {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * Return {@code true} if there is a value present, otherwise {@code false}.
     *
     * @return {@code true} if there is a value present, otherwise {@code false}
     */
    public boolean isPresent()
    {
        return value != null;
    }

    /**
     * Stream transformer that drops empty optionals and emits the values of present ones.
     */
    public static class OptionalTransformer<T> implements io.reactivex.ObservableTransformer<Optional<T>, T>,
    MaybeTransformer<Optional<T>, T>,
    FlowableTransformer<Optional<T>, T>
    {

        /**
         * A static factory, so the element type is inferred at the call site.
         */
        public static <O> OptionalTransformer<O> create()
        {
            return new OptionalTransformer<>();
        }

        @Override
        public ObservableSource<T> apply(Observable<Optional<T>> upstream)
        {
            // Each of the three overloads pairs isPresent with get. The filter must stay ahead of
            // the unwrap, since get throws on an empty instance.
            return upstream.filter((io.reactivex.functions.Predicate<Optional<T>>) Optional::isPresent).map((io.reactivex.functions.Function<Optional<T>, T>) Optional::get);
        }

        @Override
        public MaybeSource<T> apply(io.reactivex.Maybe<Optional<T>> upstream)
        {
            return upstream.filter((io.reactivex.functions.Predicate<Optional<T>>) Optional::isPresent).map((io.reactivex.functions.Function<Optional<T>, T>) Optional::get);
        }

        @Override
        public org.reactivestreams.Publisher<T> apply(Flowable<Optional<T>> upstream)
        {
            return upstream.filter((io.reactivex.functions.Predicate<Optional<T>>) Optional::isPresent).map((io.reactivex.functions.Function<Optional<T>, T>) Optional::get);
        }
    }
}

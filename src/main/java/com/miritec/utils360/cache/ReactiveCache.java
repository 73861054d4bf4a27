package com.miritec.utils360.cache;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * A reactive cache that is observable. Subscribers can observe specific queries that will be satisfied whether an
 * object is exists in the cache already or added after the query is setup.
 *
 * @param <T> The class that objects in the cache are derived from.
 */
public abstract class ReactiveCache<T> {

    private static final String TAG = "";

    /**
     * Represents a collection of cache object identified by their key. This object is not synchronized and access to
     * it should be done in a synchronized context.
     */
    protected final LinkedHashMap<String, T> entries = new LinkedHashMap<>();

    /**
     * Subject for cache change events.
     */
    private final PublishSubject<Change<T>> changes = PublishSubject.create();

    /**
     * Construct an object cache.
     */
    protected ReactiveCache() {
        // Empty
    }

    /**
     * Puts an object into the cache. If the object already exists it will be replaced.
     *
     * @param obj   The object to save to the cache
     */
    public T save(T obj) {
        return put(keyOf(obj), obj);
    }

    /**
     * Puts an object into the cache with the specified key. If the object already exists it will be replaced.
     *
     * @param key   The key of the object to save
     * @param obj   The object
     */
    public T put(String key, T obj) {
        synchronized (entries) {
            T previous = entries.put(key, obj);
            changes.onNext(new Change<>(key, previous, obj));

            if (obj == null) {
                entries.remove(key);
            }

            return previous;
        }
    }

    /**
     * Check if an object is in the cache.
     *
     * @param key   The key of the object to check for
     * @return      True if the object is in the cache; false otherwise
     */
    public boolean contains(String key) {
        synchronized (entries) {
            return entries.containsKey(key);
        }
    }

    /**
     * Get an object from the cache without making an observable objects.
     *
     * @param key   The key of the object to get
     * @return      The cached object (null if the object isn't cached)
     */
    public T get(String key) {
        synchronized (entries) {
            return entries.get(key);
        }
    }

    /**
     * Remove an object from the cache. This should be done very cautiously.
     *
     * @param key   The key of the object to remove
     * @return      The object removed from the cache (null if the object wasn't cached)
     */
    public T remove(String key) {
        synchronized (this.entries) {
            return entries.remove(key);
        }
    }

    /**
     * Clears all objects from the cache. This should be done very cautiously.
     */
    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Get the specified object as a Rx Observable. If the object is already in the cache it will emit the object
     * immediately and then again if the object changes. Otherwise it will only emit if the object is cached to the
     * cache after the Rx subscription occurs.
     *
     * @param obj   The object to check for
     * @return      An Rx Observable that emits the specified objects if and when it is cached
     */
    public Observable<Change<T>> observe(T obj) {
        return observeKey(keyOf(obj));
    }

    /**
     * Get the specified object by key as a Rx Observable. If the object is already in the cache it will emit the object
     * immediately and then again if the object changes. Otherwise it will only emit if the object is cached to the
     * cache after the Rx subscription occurs.
     *
     * @param key   The object key to check for
     * @return      An Rx Observable that emits the specified objects if and when it is cached
     */
    public Observable<Change<T>> observeKey(String key) {
        return observeKeys(key, null);
    }

    /**
     * Get an Rx Observable for comparing the specified object with the object in the cache. If the cached objects does
     * not have the specified key then no value is emitted. If the cached object has the same value for the specified
     * field, then it is ignored. Otherwise the cached object is emitted.
     *
     * @param obj   The object to check for
     * @param field The name of the field to compare (if this is null/empty all values will match)
     * @return      An Rx Observable that emits the specified objects if and when it is cached
     */
    public Observable<Change<T>> observeFor(T obj, String field) {
        return observeWith(keyOf(obj), field);
    }

    /**
     * Get an Rx Observable for comparing the value in the cache for the given key to the object in the cache. If the
     * cached objects does not have the object then no value is emitted. If the specified field has the same value in
     * both the model objects, then it is ignored. Otherwise the cached object is emitted.
     *
     * @param key   The key of the model to check for
     * @param field The name of the field to compare in the model object
     * @return      An Rx Observable that emits the specified objects if and when it is cached
     */
    public Observable<Change<T>> observeWith(String key, String field) {
        String[] fields = null;
        if (!TextUtils.isEmpty(field)) {
            fields = new String[] {field};
        }
        return observeKeys(key, fields);
    }

    /**
     * Get an Rx Observable for comparing the value in the cache for the given key to the object in the cache. If the
     * cached objects does not have the object then no value is emitted. If the specified field has the same value in
     * both the model objects, then it is ignored. Otherwise the cached object is emitted.
     *
     * @param key    The key of the model to check for
     * @param fields A list of fields to compare (if this is null/empty all vales will match)
     * @return       An Rx Observable that emits the specified objects if and when it is cached
     */
    public Observable<Change<T>> observeKeys(String key, String[] fields) {
        return observeQuery(key, fields, null, Schedulers.computation(), AndroidSchedulers.mainThread());
    }

    /**
     * Make a cache query builder.
     *
     * @return A new query builder instance
     */
    public QueryBuilder edit2() {
        return new QueryBuilder();
    }

    public Observable<Change<T>> observeQuery(
        final String key,
        final String[] fields,
        final T compareTo,
        Scheduler subscribeScheduler,
        Scheduler observeScheduler) {

        Observable<Change<T>> observable = changes
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler);
        if (!TextUtils.isEmpty(key)) {
            T cachedValue = get(key);
            if (cachedValue != null) {
                observable = observable.startWith(new Change<>(key, compareTo, cachedValue));
            }
        }

        return (!TextUtils.isEmpty(key) || (fields != null && fields.length > 0)) ?
           observable.filter(new Predicate<Change<T>>() {
               @Override
               public boolean test (Change<T> change) throws Exception {
                   return (change.newValue != null) &&
                       (TextUtils.isEmpty(key) || TextUtils.equals(change.key, key)) &&
                       (fields == null || fields.length == 0 || !matchesAll(fields, change.oldValue, change.newValue));
               }
           }) :
           observable;
    }

    /**
     * Query builder that allows defining Rx Observables for events in the cache. This will define the observable, but
     * a subscription will need to be made to activate the query. Each search term adds another predicate that must be
     * true in order for the object to be emitted by the query.
     */
    public class QueryBuilder {
        private String      key;
        private T           value;
        private String[]    keys;

        /**
         * Create a new cache query builder.
         */
        private QueryBuilder() {
            this.key = null;
            this.value = null;
            this.keys = null;
        }

        /**
         * Add a search term for the key from the cache.
         *
         * @param key   The key of the object to search for
         * @return      This query builder instance
         */
        public QueryBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * Add a search term for the object using the objects key that will be retrieved from the cache.
         *
         * @param object    The object to get key from
         * @return          This query builder instance
         */
        public QueryBuilder setObject(T object) {
            return setKey(keyOf(object));
        }

        /**
         * Search for matching fields in the object through reflection. If the object is given, then the fields of the
         * value will be compared with the fields of the actual object in the cache to determine if the value has
         * changed.
         *
         * @param value         The object to compare reflections fields with
         * @return              This query instance
         */
        public QueryBuilder setValue(T value) {
            this.value = value;
            return this;
        }

        /**
         * Search for matching fields in the object through reflection.
         *
         * @param keys          The fields to compare object reflection fields with
         * @return              This query instance
         */
        public QueryBuilder setKeys(String[] keys) {
            this.keys = keys;
            return this;
        }

        /**
         * Search for a matching field in the object through reflection.
         *
         * @param key   The object field to compare object reflection fields with
         * @return      This query instance
         */
        public QueryBuilder setSingleKey(String key) {
            this.keys = new String[]{ key };
            return this;
        }

        /**
         * Execute the query builders event criteria retrieval from the cache and return the generated Observable.
         *
         * @return The observable for this query
         */
        public Observable<Change<T>> execute() {
            return observeQuery(this.key, this.keys, this.value, Schedulers.computation(), AndroidSchedulers.mainThread());
        }
    }

    /**
     * Check to see if the cached value contains matches the value of the same field in this value. If they match then
     * this value is ignored. Otherwise the cached value is emitted.
     *
     * @param fields    The fields of object to compare (if this is null/empty all vales will match)
     * @param oldValue  The old value of the cache object to compare with
     * @param newValue  The new value of the cache object in the cache
     * @return          If the reflection fields comparison matched
     */
    private boolean matchesAll(String[] fields, T oldValue, T newValue) {
        if (oldValue == null || newValue == null) {
            return false;
        }

        if (fields != null && fields.length > 0) {
            for (String field : fields) {
                if (!matchesField(field, oldValue, newValue)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Check to see if the cached value contains matches the value of the same field in this value. If they match then
     * this value is ignored. Otherwise the cached value is emitted.
     *
     * @param field    The field of object to compare (if this is null/empty all vales will match)
     * @param oldValue  The old value of the cache object to compare with
     * @param newValue  The new value of the cache object in the cache
     * @return          If the reflection fields comparison matched
     */
    private boolean matchesField(String field, T oldValue, T newValue) {
        if (oldValue == null || newValue == null) {
            return false;
        }

        if (TextUtils.isEmpty(field)) {
            return true;
        }

        try {
            Class<?> valueClass = newValue.getClass();
            Field fieldObj = valueClass.getDeclaredField(field);
            fieldObj.setAccessible(true);

            Object oldValueField = fieldObj.get(oldValue);
            Object newValueField = fieldObj.get(newValue);

            return oldValueField == null ? newValueField == null : oldValueField.equals(newValueField);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Failed to compare model fields (NoSuchFieldException when using reflection)");
            return true;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to compare model fields (IllegalAccessException when using reflection)");
            return false;
        }
    }

    protected abstract String keyOf(T obj);

    /**
     * Changes to an object in the cache.
     */
    public static class Change<T> {
        private final String    key;
        private final T         oldValue;
        private final T         newValue;

        /**
         * Construct a new object change instance.
         *
         * @param key       The object key that changed
         * @param oldValue  The previous object value
         * @param newValue  The new object value
         */
        public Change(String key, T oldValue, T newValue) {
            this.key = key;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        /**
         * Get the value of the model before the update.
         *
         * @return The value of the model that is being updated in the cache
         */
        public T getOldValue() {
            return oldValue;
        }

        /**
         * Get the value that the model is gaining as a result of the update.
         *
         * @return The value of the model being updated in the cache
         */
        public T getNewValue() {
            return newValue;
        }
    }
}

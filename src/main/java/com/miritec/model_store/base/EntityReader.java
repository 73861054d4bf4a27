package com.miritec.model_store.base;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

/**
 * Read operations for instances that extend the Entity class.
 *
 * @param <DataType> data type that this interface will perform operations on
 */
public interface EntityReader<DataType extends Entity> {

    /**
     * Observable that notifies whenever data matching the provided parent id has changed in the local store
     *
     * @param parentIdentifier parent data identifier
     * @return observable that notifies whenever data has changed
     */
    Flowable<List<DataType>> getAllObservable(String parentIdentifier);

    /**
     * This is the counterpart of getAllObservable(String) with no parent id. AbstractEntityStore
     * returns null here unless a subclass overrides it, so callers must not assume a stream
     * exists.
     */
    Flowable<List<DataType>> getAllObservable();

    /**
     * Observable that notifies whenever data matching the provided identifier has changed in the local store
     *
     * @param identifier data identifier
     * @return observable that notifies whenever data has changed
     */
    Flowable<DataType> getObservable(Identifier identifier);

    /**
     * Only emits first item (if exists) in the observable/list of items matching with the id provided.
     * The resulted observable will be empty if no items that match the id were found
     *
     * @param identifier data identifier
     * @return  observable that will emit on data present, or just call onComplete when no items where found for the id
     */
    Maybe<DataType> getFirstElement(Identifier identifier);
}

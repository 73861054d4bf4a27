package com.miritec.model_store.base;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.Observable;

import java.util.List;

/**
 * Write operations (create, update, delete) for instances that extend the Entity class.
 *
 * @param <DataType> data type that this interface will perform operations on
 */
public interface EntityWriter<DataType extends Entity> {
    /**
     * Observable that notifies when a particular data has been created
     *
     * @param data data to be created
     * @return an observable that has result of the operation in it
     */
    Observable<Result<DataType>> create(DataType data);

    /**
     * Observable that notifies when a particular data has been updated
     *
     * @param data data to be updated
     * @return an observable that has result of the operation in it
     */
    Observable<Result<DataType>> update(DataType data);

    /**
     * Observable that notifies when a list of data has been updated
     *
     * @param data list of data to be updated
     * @return an observable that has result of the operation in it
     */
    Observable<List<Result<DataType>>> update(List<DataType> data);

    /**
     * Observable that notifies when a particular data has been deleted
     *
     * @param data to be deleted
     * @return an observable that has result of the operation in it
     */
    Observable<Result<DataType>> delete(DataType data);

    /**
     * Observable that notifies when a particular data has been deleted with provided identifier
     *
     * @param identifier data identifier
     * @return an observable that has result of the operation in it
     */
    Observable<Result<DataType>> delete(Identifier identifier);
}

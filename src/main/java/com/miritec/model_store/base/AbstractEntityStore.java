/*
 * Gives one entity type a base store holding its class, an optional parent-id observable set by
 * outside code, and an application Context that is present only between activate and deactivate.
 * Every read and write operation has a default body: getFirstElement returns an empty Maybe, the
 * other reads and all writes return null, and deleteAll does nothing. A caller of a method that a
 * subclass leaves alone therefore receives null rather than a stream.
 */
package com.miritec.model_store.base;

import android.content.Context;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

/**
 * Base store for entities of one type; every operation has an empty default implementation
 *
 * @param <DataType> the type of data contained
 */
public abstract class AbstractEntityStore<DataType extends Entity> implements EntityWriter<DataType>, EntityReader<DataType> {
    /**
     * Fixed at construction and exposed through the final getDataClass, so subclasses cannot
     * change the type it reports.
     */
    private final Class<DataType> dataClass;

    /**
     * Observable of the parent identifier
     */
    private Observable<Identifier<String>> parentIdObservable;
    /**
     * Keep a reference to the Context
     */
    private Context context;

    public AbstractEntityStore(Class<DataType> dataClass) {
        this.dataClass = dataClass;
    }

    public Context getContext() {
        return context;
    }

    public void setParentIdObservable(Observable<Identifier<String>> parentIdObservable) {
        this.parentIdObservable = parentIdObservable;
    }

    public Observable<Identifier<String>> getParentIdObservable() {
        return parentIdObservable;
    }

    /**
     * Keeps the application context rather than the one given, so the store does not hold on to
     * the caller's component; a null argument throws NullPointerException here.
     */
    public void activate(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * After this, getContext returns null until activate is called again.
     */
    public void deactivate() {
        this.context = null;
    }

    @Override
    public Maybe<DataType> getFirstElement(Identifier id) {
        return Maybe.empty();
    }

    public final Class<DataType> getDataClass() {
        return dataClass;
    }

    @Override
    public Flowable<List<DataType>> getAllObservable() {
        return null;
    }

    @Override
    public Flowable<List<DataType>> getAllObservable(String parentId) {
        return null;
    }

    @Override
    public Flowable<DataType> getObservable(Identifier id) {
        return null;
    }

    @Override
    public Observable<Result<DataType>> create(DataType data) {
        return null;
    }

    @Override
    public Observable<Result<DataType>> update(DataType data) {
        return null;
    }

    @Override
    public Observable<List<Result<DataType>>> update(List<DataType> datas) {
        return null;
    }

    @Override
    public Observable<Result<DataType>> delete(DataType data) {
        return null;
    }

    @Override
    public Observable<Result<DataType>> delete(Identifier key) {
        return null;
    }

    /**
     * Takes its own Context argument instead of the stored one; the default removes nothing.
     */
    public void deleteAll(Context context) {

    }
}

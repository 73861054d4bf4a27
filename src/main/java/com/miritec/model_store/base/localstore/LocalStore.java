/*
 * Abstract base for local entity stores that keeps the entity class and leaves activation and
 * deactivation to subclasses. Its default reader and writer methods yield no data: two return null
 * and getFirstElement returns an empty Maybe, so callers get results only where a subclass
 * overrides them.
 */
package com.miritec.model_store.base.localstore;

import android.content.Context;

import com.miritec.model_store.base.EntityWriter;
import com.miritec.model_store.base.EntityReader;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

public abstract class LocalStore<DataType extends Entity> implements EntityWriter<DataType> , EntityReader<DataType> {
    /**
     * Set once by the constructor and exposed through getDataClass.
     */
    protected final Class<DataType> dataClass;

    public Class<DataType> getDataClass() {
        return this.dataClass;
    }

    public LocalStore(Class<DataType> dataClass) {
        this.dataClass = dataClass;
    }

    public abstract void activate(Context context);

    public abstract void deactivate();

    @Override
    public Flowable<List<DataType>> getAllObservable(String id) {
        return null;
    }

    @Override
    public Maybe<DataType> getFirstElement(Identifier identifier) {
        // Returns Maybe.empty() for every identifier.
        return Maybe.empty();
    }

    @Override
    public Observable<List<Result<DataType>>> update(List<DataType> list) {
        return null;
    }
}

/*
 * Abstract base for stores that read and write entities remotely: it gives default answers for
 * three reader and writer methods and leaves the activate/deactivate lifecycle to each subclass.
 */
package com.miritec.model_store.base.remotestore;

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

public abstract class RemoteStore<DataType extends Entity> implements EntityWriter<DataType>, EntityReader<DataType> {

    @Override
    public Maybe<DataType> getFirstElement(Identifier id) {
        // An empty Maybe completes without a value, so callers see no element rather than an
        // error.
        return Maybe.empty();
    }

    @Override
    public Flowable<List<DataType>> getAllObservable(String storageKey) {
        // Returns null, as update does, unless a subclass overrides it.
        return null;
    }


    @Override
    public Observable<List<Result<DataType>>> update(List<DataType> entities) {
        return null;
    }

    public abstract void activate(Context context);
    public abstract void deactivate();


}

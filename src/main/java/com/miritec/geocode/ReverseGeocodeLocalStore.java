/*
 * Local-store counterpart for reverse-geocode entities. The generic create, update and delete
 * overrides narrow their Entity argument to ReverseGeocodeEntity and forward it to the typed
 * createGeocode, updateGeocode and deleteGeocode methods, so the typed methods are the single
 * place each operation lives.
 */
package com.miritec.geocode;

import android.content.Context;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public class ReverseGeocodeLocalStore extends LocalStore
{

    /**
     * The class argument is passed unchanged to LocalStore.
     */
    public ReverseGeocodeLocalStore(Class cls)
    {
        super(cls);
    }

    @Override
    public void activate(Context c)
    {
        Preconditions.fail("Not Implemented");
    }

    @Override
    public void deactivate()
    {
        Preconditions.fail("Not Implemented");
    }

    @Override
    public Flowable<List<ReverseGeocodeEntity>> getAllObservable()
    {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Flowable<ReverseGeocodeEntity> getObservable(Identifier id)
    {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable<Result<ReverseGeocodeEntity>> delete(Identifier id)
    {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable create(final Entity entity)
    {
        // The cast throws ClassCastException for any entity that is not a ReverseGeocodeEntity,
        // before the typed method is reached.
        return createGeocode((ReverseGeocodeEntity)entity);
    }

    @Override
    public Observable update(final Entity entity)
    {
        return updateGeocode((ReverseGeocodeEntity)entity);
    }

    @Override
    public Observable delete(final Entity entity)
    {
        // Two delete overloads exist, one taking an Identifier and this one taking an Entity. Java
        // picks between them by the argument's static type, so a caller holding an Identifier
        // never reaches this cast.
        return deleteGeocode((ReverseGeocodeEntity)entity);
    }

    public Observable<Result<ReverseGeocodeEntity>> createGeocode(final ReverseGeocodeEntity entity)
    {
        Preconditions.fail("Not Implemented");
        return null;
    }

    public Observable<Result<ReverseGeocodeEntity>> deleteGeocode(final ReverseGeocodeEntity entity)
    {
        Preconditions.fail("Not Implemented");
        return null;
    }

    public Observable<Result<ReverseGeocodeEntity>> updateGeocode(final ReverseGeocodeEntity entity)
    {
        Preconditions.fail("Not Implemented");
        return null;
    }
}

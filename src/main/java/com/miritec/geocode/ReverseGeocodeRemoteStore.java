/*
 * Reverse geocodes GeocodeId coordinates and publishes the resulting entities on one shared
 * BehaviorProcessor. getObservable schedules a delayed lookup that first consults an LRU cache
 * keyed by the id's value. A miss stores an IN_PROGRESS placeholder, asks the geocoder, and
 * replaces the placeholder with the built entity. Failures drop the cache entry and publish a
 * FAILED entity instead of an error. activate must run before any lookup, and deactivate cancels
 * lookups still running.
 */
package com.miritec.geocode;

import android.content.Context;
import android.location.Address;

import androidx.collection.LruCache;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.error_handling.Preconditions;

import geocoding.DefaultReverseGeocoder;
import geocoding.ReverseGeocoder;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;

import org.reactivestreams.Publisher;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReverseGeocodeRemoteStore extends RemoteStore
{
    private final static String TAG = "b";

    /**
     * Created in activate and nulled in deactivate, so getObservable works only between those two
     * calls.
     */
    private CompositeDisposable disposables;
    /**
     * Holds up to 1024 entries, both finished results and IN_PROGRESS placeholders. Every read and
     * write happens under this object's lock.
     */
    private final LruCache<String,ReverseGeocodeEntity> cache = new LruCache<>(1024);
    /**
     * Every lookup publishes here, so each subscriber sees results for all requested ids. A new
     * subscriber first receives the most recent entity.
     */
    private final BehaviorProcessor<ReverseGeocodeEntity> subject = BehaviorProcessor
            .create();
    private final ReverseGeocoder geocoder = new DefaultReverseGeocoder();
    private Context context;

    public ReverseGeocodeRemoteStore()
    {
    }

    @Override
    public void activate(Context context)
    {
        this.context = context;
        disposables = new CompositeDisposable();
    }

    @Override
    public void deactivate()
    {
        // Disposing cancels pending lookups, which lets doOnCancel remove their placeholders.
        disposables.dispose();
        disposables = null;
    }

    @Override
    public Flowable<List<ReverseGeocodeEntity>> getAllObservable()
    {
        Preconditions.fail("Not Implemented");
        return null;
    }

    /**
     * Reverse geocodes a {@link GeocodeId}; results and failures are published on the returned processor.
     */
    @Override
    public Flowable<ReverseGeocodeEntity> getObservable(final Identifier id)
    {
        // The 200 ms delay runs on RxJava's default computation scheduler, so the lookup and its
        // results arrive off the calling thread.
        disposables.add(Flowable.just(id)
                .delay(200L, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Identifier,Publisher<ReverseGeocodeEntity>>()
                    {
                        public Publisher<ReverseGeocodeEntity> apply(Identifier value) throws Exception
                        {
                            // Both arguments are the same identifier, one captured and one passed
                            // through the stream.
                            return lookupAddress(id, value);
                        }
                    }).subscribe(new Consumer<ReverseGeocodeEntity>()
                        {
                            public void accept(ReverseGeocodeEntity entity) throws Exception
                            {
                                subject.onNext(entity);
                            }
                        },
                        new Consumer<Throwable>()
                        {
                            public void accept(Throwable ex) throws Exception
                            {
                                // Errors become a FAILED entity on the processor, so the processor
                                // itself never terminates and later lookups can still publish.
                                onLookupError(id, ex);
                            }
                        }));
        return subject;
    }

    private Publisher<ReverseGeocodeEntity> lookupAddress(Identifier entity, Identifier id)
            throws Exception
    {
        if (!(entity instanceof com.miritec.model_store.base.localstore.GeocodeId))
        {
            // For a non-GeocodeId this error reaches onLookupError, which publishes nothing, so
            // the caller receives no entity at all.
            return Flowable.error(new Exception("Invalid location"));
        }

        final GeocodeId geo = (GeocodeId)entity;
        final ReverseGeocodeEntity placeholder;
        // The cache check and the placeholder put share one lock, so two concurrent requests for
        // the same value cannot both start geocoding.
        synchronized (this)
        {
            final ReverseGeocodeEntity cached = cache.get(geo.getValue());
            // A hit can be the IN_PROGRESS placeholder. A second request made while the first is
            // still geocoding receives that placeholder at once, and the finished entity follows
            // on the processor later.
            if (cached != null)
            {
                String s = "cache hit " + cached.toString();
                return Flowable.just(cached);
            }

            String s = geo.getValue() + " is not in cache";
            // Mark the lookup as running until the geocoder answers
            placeholder = new ReverseGeocodeEntity(context, geo.getLat(), geo.getLon(), ReverseGeocodeEntity.RGCState.IN_PROGRESS);
            cache.put(geo.getValue(), placeholder);
        }
        // The geocoder is called outside the lock, so other lookups are not blocked while it runs.
        return geocoder.reverseGeocode(context, geo.getLat(), geo.getLon())
            .map(new Function<Address,ReverseGeocodeEntity>()
            {
                public ReverseGeocodeEntity apply(Address address) throws Exception
                {
                    return buildEntity(geo, address);
                }
            }).toFlowable()
            .doOnCancel(new Action()
            {
                public void run() throws Exception
                {
                    synchronized (ReverseGeocodeRemoteStore.this)
                    {
                        // A cancelled lookup drops its own placeholder so a later request tries again.
                        if (cache.get(geo.getValue()) == placeholder)
                        {
                            cache.remove(geo.getValue());
                        }
                    }
                }
            });
    }

    private ReverseGeocodeEntity buildEntity(GeocodeId geo, Address address) throws Exception
    {
        // The requested coordinates overwrite those in the address, so the entity reports the
        // queried point.
        address.setLatitude(geo.getLat());
        address.setLongitude(geo.getLon());
        final ReverseGeocodeEntity entity = new ReverseGeocodeEntity(context, address, Locale.getDefault());
        String s = geo.toString() + " reverse geocoded as " + address;
        synchronized (this)
        {
            // Replaces the placeholder, so later requests for this value are served from the
            // cache.
            cache.put(geo.getValue(), entity);
            return entity;
        }
    }

    private void onLookupError(Identifier entity, Throwable ex) throws Exception
    {
        String s = ex.getMessage();
        if ((entity instanceof com.miritec.model_store.base.localstore.GeocodeId))
        {
            synchronized (this)
            {
                // Removing the entry lets a later request for the same value geocode again instead
                // of finding a stale placeholder.
                cache.remove(((GeocodeId)entity).getValue());
            }
            final GeocodeId geo = (GeocodeId)entity;
            subject.onNext(new ReverseGeocodeEntity(context, geo.getLat(), geo.getLon(), ReverseGeocodeEntity.RGCState.FAILED));
        }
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

/*
 * Reads and writes circle settings through a shared ModelStore. Reads are retried with a short
 * delay after errors, and writes narrow the generic store result to the circle-setting type. When
 * no store was given, fetchSetting and saveSetting return null instead of a stream.
 */
package com.miritec.model_store.repository;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.results.Result;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class CircleSettingFetcher
{

    private static final String     TAG = "f";
    private              ModelStore store;

    public CircleSettingFetcher(ModelStore store)
    {
        this.store = store;
    }

    /**
     * Drops everything the shared store holds; called at logout.
     */
    public void clear(Context context)
    {
        if (store != null)
        {
            store.deleteAll(context);
        }
    }

    public Flowable<CircleSettingEntity> fetchSetting(String circleId, String memberId)
    {
        if (store == null)
        {
            return null;
        }
        CircleSettingEntity.CircleSettingIdentifier circleSettingIdentifier;
        // An empty or null memberId builds an identifier with an empty member and the wildcard
        // flag set, so the lookup covers the whole circle rather than one member.
        if (TextUtils.isEmpty(memberId))
        {
            circleSettingIdentifier = new CircleSettingEntity.CircleSettingIdentifier(circleId, "");
            circleSettingIdentifier.setIsWildCard(true);
        } else
        {
            circleSettingIdentifier = new CircleSettingEntity.CircleSettingIdentifier(circleId, memberId);
        }
        return store.getById(CircleSettingEntity.class,
                new Identifier(circleSettingIdentifier))
                .retryWhen(flowable -> retryWithBackoff(flowable))
                .filter(entity -> isCircleSetting(entity))
                .cast(CircleSettingEntity.class);
    }

    /**
     * for retry logic
     */
    private static org.reactivestreams.Publisher retryWithBackoff(Flowable<Throwable> flowable) throws Exception
    {
        // Each upstream error is paired with the next number from 1 to 5 and waits that retry's
        // delay before resubscribing. After the fifth pairing the range is used up, so the zipped
        // stream completes. retryWhen then completes the fetch instead of retrying again.
        return flowable.zipWith(Flowable.range(1, 5), (o, retryCount) -> passThrough(o, retryCount)).flatMap(retryCount -> backoffDelay(retryCount));
    }

    private static org.reactivestreams.Publisher backoffDelay(Integer retryCount) throws Exception
    {
        // The delay grows by one millisecond per attempt: the first retry waits 301 ms and the
        // fifth waits 305 ms.
        return Flowable.timer(300 + retryCount, TimeUnit.MILLISECONDS);
    }

    private static Integer passThrough(Object o, Integer retryCount) throws Exception
    {
        return retryCount;
    }

    /**
     * Lets through only non-null entities, since instanceof is false for null.
     */
    private static boolean isCircleSetting(CircleSettingEntity entity) throws Exception
    {
        if (entity instanceof CircleSettingEntity)
        {
            return true;
        }
        return false;
    }


    /**
     * Saves the setting into the store
     */
    public Observable<Result<CircleSettingEntity>> saveSetting(final CircleSettingEntity entity)
    {
        if (store == null)
        {
            return null;
        }

        // The unchecked cast only relabels the result's type parameter; each result is passed on
        // as it is.
        return store.updateEntity(CircleSettingEntity.class, entity).map(new Function<Result<? extends Entity>, Result<CircleSettingEntity>>()
        {
            @Override
            public Result<CircleSettingEntity> apply(Result<? extends Entity> result) throws Exception
            {
                return (Result<CircleSettingEntity>) result;
            }
        });

    }

    /**
     * Activation empties the shared store with deleteAll. Unlike clear, it does not check whether
     * store is null.
     */
    public void activate(Context context)
    {
        store.deleteAll(context);
    }

}

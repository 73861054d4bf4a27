// Part of the legacy Places stand-in: a gms PendingResult worked out on a background thread, with callbacks on the main thread.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class PlacesPendingResult<R extends Result> extends PendingResult<R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Future<R> future;
    private final R failure;
    private volatile boolean canceled;

    PlacesPendingResult(Callable<R> work, R failure) {
        this.future = EXECUTOR.submit(work);
        this.failure = failure;
    }

    @Override
    public R await() {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failure;
        } catch (ExecutionException e) {
            return failure;
        }
    }

    @Override
    public R await(long time, TimeUnit unit) {
        try {
            return future.get(time, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failure;
        } catch (ExecutionException | TimeoutException e) {
            return failure;
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        future.cancel(true);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Nothing here marks the result consumed, so await and setResultCallback may each be
        // called any number of times; the gms PendingResult throws IllegalStateException once its
        // result has been consumed.
        deliver(callback, 0, null);
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        deliver(callback, time, unit);
    }

    private void deliver(final ResultCallback<? super R> callback, final long time, final TimeUnit unit) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        EXECUTOR.execute(() -> {
            final R result = unit == null ? await() : await(time, unit);
            handler.post(() -> {
                if (!canceled) {
                    callback.onResult(result);
                }
            });
        });
    }
}

/*
 * Keeps one object of type T in memory and mirrors it as Gson JSON in an internal file named by
 * storageKey. The constructor loads the file synchronously. setData and notifyWaiters write only
 * when the file is missing, flushToStorage rewrites the file, and clearData removes both the
 * memory and file copies. Subclasses implement refresh, and awaitRefresh blocks a caller until the
 * subclass calls notifyWaiters, which wakes every queued caller at once.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.FileUtils;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public abstract class PersistentDataManager<T> {

    private final String storageKey;

    protected final Context context;

    private final Class<T> dataClass;
    private final Type dataType; // nullable; used for serialization when dataClass is null

    protected T data; // nullable

    /**
     * Cleared in notifyWaiters after the waiters are released; nothing in this class sets it to
     * true.
     */
    protected final AtomicBoolean lockFlag = new AtomicBoolean(false);

    // Holds all awaiting refresh requests from different clients until the request has been finished
    private final List<AtomicBoolean> waiters = new ArrayList<AtomicBoolean>();

    /**
     * Keeps the application context instead of the given one, sets dataType to null so
     * serialization uses dataClass, and reads storage before returning, so construction blocks on
     * file I/O.
     */
    protected PersistentDataManager(Context context, String storageKey, Class<T> dataClass) {
        Preconditions.checkNotNull(context);
        Preconditions.checkArgument(!TextUtils.isEmpty(storageKey));
        Preconditions.checkNotNull(dataClass);

        this.context = context.getApplicationContext();
        this.storageKey = storageKey;

        this.dataClass = dataClass;
        this.dataType = null;
        initialize();
    }

    private void initialize() {
        data = loadFromStorage(); // blocks on internal storage I/O (files)

    }

    /**
     * @return Data loaded from storage, nullable.
     */
    public T loadFromStorage() {
        // Returns null when the file is absent or its JSON cannot be parsed; a parse failure also
        // clears data and deletes the file through handleLoadError.
        if (FileUtils.fileExists(context, storageKey)) {
            try {
                // dataClass takes priority; dataType is used only when dataClass is null.
                if (dataClass != null) {
                    return new Gson().fromJson(FileUtils.readInternalFile(context, storageKey),
                            dataClass);
                }
                return new Gson().fromJson(FileUtils.readInternalFile(context, storageKey),
                        dataType);
            } catch (AssertionError e) {
                handleLoadError(e);
            } catch (JsonSyntaxException e) {
                handleLoadError(e);
            }
        }
        return null;
    }

    public synchronized T getData() {
        return data;
    }

    /**
     * Writes only if no file exists yet. When a file is already present, the new value stays in
     * memory until flushToStorage or flushAsync runs.
     */
    protected synchronized void setData(T dataToSet) {
        data = dataToSet;
        flushIfMissing();
    }

    public void flushAsync() {
        // Runs on the shared application pool, so the write happens later on another thread.
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                flushToStorage();
            }
        });
    }

    public void flushIfMissing() {
        if (!FileUtils.fileExists(context, storageKey)) {
            flushAsync();
        }
    }

    public void flushToStorage() {
        // serializes flushes
        synchronized (this) {
            // The old file is deleted before serializing. If Gson throws AssertionError, no file
            // is left, and the next flushIfMissing will try again.
            FileUtils.deleteFile(context, storageKey);
            String dataString = null;
            Gson gson = new Gson();
            synchronized (this) {
                try {
                    dataString = dataClass == null ? gson.toJson(data, dataType) :
                            gson.toJson(data);
                } catch (AssertionError e) {
                    L360Log.logError("DataManager", "Gson AssertionError when flushing data object", e);
                }
            }
            if (dataString != null) {
                FileUtils.writeInternalFile(context, storageKey, dataString);
            }
        }
    }

    public synchronized void clearData() {
        data = null;
        FileUtils.deleteFile(context, storageKey);
    }

    /**
     * Implementations must finally call notifyWaiters to avoid deadlocking threads that called
     * awaitRefresh().
     */
    public abstract void refresh();

    private void handleLoadError(Throwable t) {
        L360Log.logError("DataManager", "Unable to load data from persistent storage", t);
        Life360SilentException.report(t);
        // Clearing after a load failure removes the unreadable file, so the next load returns null
        // instead of failing again.
        clearData();
    }

    /**
     * Queues the caller's flag and calls refresh while holding the waiters lock, so notifyWaiters
     * cannot clear the list between the add and the refresh. The get check before wait covers a
     * refresh that already finished, and an interrupt makes the method return early.
     */
    public void awaitRefresh() {
        AtomicBoolean result = new AtomicBoolean(false);
        synchronized (waiters) {
            waiters.add(result);
            refresh();
        }
        synchronized (result) {
            if (!result.get()) {
                try {
                    result.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Releases all threads waiting in awaitRefresh().
     */
    protected void notifyWaiters() {
        // Sets each flag under its own monitor before notifyAll, matching the check-then-wait in
        // awaitRefresh, and then empties the list so each call releases only the callers queued so
        // far.
        synchronized (waiters) {
            for (final AtomicBoolean waiter : waiters) {
                if (waiter != null) {
                    synchronized (waiter) {
                        waiter.set(true);
                        waiter.notifyAll();
                    }
                }
            }
            waiters.clear();
            synchronized (lockFlag) {
                lockFlag.set(false);
            }
        }
        // Persists the current data, asynchronously, if its file is missing.
        flushIfMissing();
    }

}

/*
 * Keeps the in-memory reactive cache mirrored in one private app file as Gson JSON. Writes happen
 * through flush, which replaces the file with the whole map serialized under the entries lock.
 * saveAsync runs flush on a new thread, and put ends with saveIfDirty, which writes only while the
 * dirty flag is false and no file exists yet. reload replaces memory with the file's content, and
 * any parse failure there clears both memory and the file. clear resets the dirty flag so the next
 * put can create the file again.
 */
package com.miritec.utils360.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miritec.utils360.FileUtils;
import com.miritec.utils360.HashMapType;

import java.util.HashMap;
import java.util.Locale;

/**
 * A reactive cache that is observable and using Gson to save and load data. Subscribers can observe specific queries
 * that will be satisfied whether an object is exists in the cache already or added after the query is setup.
 *
 * @param <T> The class that objects in the cache are derived from.
 */
public abstract class PersistentCache<T> extends ReactiveCache<T> {

    private static final String TAG_2 = "";

    /**
     * Construct an object cache.
     */
    public PersistentCache(Context context, Class<T> valueClass) {
        super();

        // A null context is kept as null; otherwise the application context is stored so a
        // long-lived cache does not keep the caller's component alive.
        this.context = context == null ? context : context.getApplicationContext();
        this.valueClass = valueClass;
        this.dirty = false;
    }

    protected final Context context;
    protected final Class<T> valueClass;
    /**
     * Set once a write has happened or a file was found; while it is true saveIfDirty does
     * nothing, and only clear sets it back to false.
     */
    private boolean dirty;

    @Override
    public T put(String key, T obj) {
        // The finally block runs saveIfDirty even if the base put throws; save also ends up here,
        // but remove in the base class does not.
        try {
            return super.put(key, obj);
        } finally {
            saveIfDirty();
        }
    }

    private String fileName() {
        return String.format(Locale.US, "", PersistentCache.class.getSimpleName(), cacheName());
    }

    public void reload() {
        // Memory is emptied first, so a missing, empty or unreadable file leaves the cache empty.
        entries.clear();

        HashMap<String, T> loadedEntries = loadFromDisk();
        if (loadedEntries != null) {
            entries.putAll(loadedEntries);
        }
    }

    public synchronized HashMap<String, T> loadFromDisk() {
        if (!FileUtils.fileExists(context, fileName())) {
            return null;
        }

        try {
            String json = FileUtils.readInternalFile(context, fileName());
            if (!TextUtils.isEmpty(json)) {
                return newGson().fromJson(json, new HashMapType(String.class, valueClass));
            }
        } catch (AssertionError error) {
            onLoadError(error);
        } catch (JsonSyntaxException error) {
            onLoadError(error);
        } catch (IllegalArgumentException error) {
            onLoadError(error);
        }

        return null;
    }

    protected Gson newGson() {
        return new Gson();
    }

    private void onLoadError(Throwable error) {
        Log.e(TAG_2, "Unable to load data from persistent storage", error);
        clear();
    }

    public void saveAsync() {
        new Thread() {
            @Override
            public void run() {
                flush();
            }
        }.start();
    }

    public synchronized void saveIfDirty() {
        if (!dirty) {
            new Thread() {
                @Override
                public void run() {
                    if (!FileUtils.fileExists(context, fileName())) {
                        flush();
                    } else {
                        dirty = true;
                    }
                }
            }.start();
        }
    }

    public synchronized void flush() {
        // The old file is deleted before serializing, so if Gson throws an AssertionError nothing
        // is written and no file remains.
        FileUtils.deleteFile(context, fileName());

        String json = null;
        Gson gson = newGson();
        synchronized (entries) {
            try {
                json = gson.toJson(entries);
            } catch (AssertionError error) {
                Log.e(TAG_2, "Gson AssertionError when flushing data object", error);
            }
        }

        if (json != null) {
            FileUtils.writeInternalFile(context, fileName(), json);
            dirty = true;
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();

        FileUtils.deleteFile(context, fileName());
        dirty = false;
    }

    protected abstract String cacheName();

}

/*
 * Holds per-event totals in a single JSON file under the app's files folder. Each call reads the
 * whole file through MonitorStorage, changes the object, and writes it back in full; synchronized
 * methods keep these read-modify-write steps from interleaving on one instance. record adds to the
 * totals, getEvents reads them and can reset them, and writeLogFile copies them out line by line
 * without clearing anything.
 */
package com.miritec.falx.monitor_store;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MonitorStore kept in the app's files folder (falx/events.json: one object whose keys are the
 * event names and whose values are their summed params), so aggregates survive restarts.
 */
public class MonitorStoreImpl implements MonitorStore {

    private static final String TAG = "MonitorStore";
    private static final String DIRECTORY = "falx";
    private static final String EVENTS_FILE = "events.json";

    private final MonitorStorage storage;
    private final Context context;

    public MonitorStoreImpl(MonitorStorage storage, Context context) {
        this.storage = storage;
        this.context = context;
    }

    @Override
    public synchronized void record(String eventName, long durationMs, Map<String, Double> dimensions) {
        try {
            JSONObject events = load();
            JSONObject params = events.optJSONObject(eventName);
            if (params == null) {
                params = new JSONObject();
            }
            // Missing totals count from zero. For example, 1500 ms on a new event gives count 1
            // and duration 1.5.
            params.put("count", params.optLong("count") + 1);
            params.put("duration", params.optDouble("duration", 0) + durationMs / 1000.0);
            if (dimensions != null) {
                for (Map.Entry<String, Double> dimension : dimensions.entrySet()) {
                    if (dimension.getValue() != null) {
                        // Dimensions share the params object with count and duration, so a
                        // dimension with either name is added into that total.
                        params.put(dimension.getKey(), params.optDouble(dimension.getKey(), 0) + dimension.getValue());
                    }
                }
            }
            events.put(eventName, params);
            storage.write(eventsFile(), events.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot record " + eventName, e);
        }
    }

    @Override
    public synchronized List<FalxEvent> getEvents(boolean clear) {
        JSONObject events;
        try {
            events = load();
        } catch (IOException | JSONException e) {
            // Unlike record, read failures propagate as an unchecked exception.
            throw new IllegalStateException("Cannot read the Falx events", e);
        }
        List<FalxEvent> result = new ArrayList<>();
        Iterator<String> names = events.keys();
        while (names.hasNext()) {
            String name = names.next();
            // String.valueOf turns the stored params into JSON text, which FalxEvent.getParams
            // parses back.
            result.add(new FalxEvent(name, String.valueOf(events.opt(name))));
        }
        // An empty store is not rewritten; a reset writes an empty object, which load reads back
        // as no events.
        if (clear && !result.isEmpty()) {
            try {
                storage.write(eventsFile(), new JSONObject().toString());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot clear the Falx events", e);
            }
        }
        return result;
    }

    @Override
    public synchronized File writeLogFile(String name) {
        try {
            JSONObject events = load();
            // Returns null without creating any file.
            if (events.length() == 0) {
                return null;
            }
            StringBuilder log = new StringBuilder();
            Iterator<String> names = events.keys();
            while (names.hasNext()) {
                String eventName = names.next();
                // Each line is {"event": name, "params": totals}.
                log.append(new JSONObject().put("event", eventName).put("params", events.get(eventName))).append('\n');
            }
            File file = new File(directory(), name);
            storage.write(file, log.toString());
            return file;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot write " + name, e);
            return null;
        }
    }

    private JSONObject load() throws IOException, JSONException {
        String text = storage.read(eventsFile());
        // A missing or empty file reads as no events.
        return text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private File directory() {
        return new File(context.getFilesDir(), DIRECTORY);
    }

    private File eventsFile() {
        return new File(directory(), EVENTS_FILE);
    }
}

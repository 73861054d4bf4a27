/*
 * Stores one activity sample as a Realm object: an integer type, a time and a confidence. toString
 * and toJson turn the type into a name through LocationUtils.getActivityName. toJson reports the
 * sample's age in seconds instead of its raw time.
 */
package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.RealmActivityRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import com.miritec.android.location.batching.LocationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmActivityRecord extends RealmObject implements RealmActivityRecordRealmProxyInterface {
    private int confidence;
    private long time;
    private int type;

    public RealmActivityRecord() {
        // This runs only when the instance is a generated Realm proxy subclass; a plain object
        // made with new skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setType(int type) {
        // Setters and getters go through the realmSet$ and realmGet$ accessors, so a proxy that
        // overrides them can read and write stored values; on a plain instance they just use the
        // fields.
        realmSet$type(type);
    }

    public long getTime() {
        return realmGet$time();
    }

    public void setTime(long time) {
        realmSet$time(time);
    }

    public void setConfidence(int confidence) {
        realmSet$confidence(confidence);
    }

    @Override
    public String toString() {
        return "Type " + LocationUtils.getActivityName(realmGet$type()) + " time " + realmGet$time() + " confidence " + realmGet$confidence();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The age is the current time minus time, divided by 1000 with integer division. For
            // example, a time 2500 ms in the past gives an age of 2.
            jsonObject.put("age", (System.currentTimeMillis() - realmGet$time()) / 1000);
            jsonObject.put("type", LocationUtils.getActivityName(realmGet$type()));
            jsonObject.put("confidence", realmGet$confidence());
        } catch (JSONException e) {
            // The whole object is dropped on a JSONException, so callers must handle null.
            return null;
        }
        return jsonObject;
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public long realmGet$time() {
        return this.time;
    }

    /**
     * realmGet$time() reads time and realmSet$confidence(int) writes confidence.
     */
    @Override
    public void realmSet$confidence(int confidence) {
        this.confidence = confidence;
    }

    @Override
    public int realmGet$confidence() {
        return this.confidence;
    }
}

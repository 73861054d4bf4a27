package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.ao;
import io.realm.internal.RealmObjectProxy;

import com.miritec.android.location.batching.LocationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmActivityRecord extends RealmObject implements ao {
    private int confidence;
    private long time;
    private int type;

    public RealmActivityRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setType(int type) {
        c(type);
    }

    public long getTime() {
        return d();
    }

    public void setTime(long time) {
        b(time);
    }

    public void setConfidence(int confidence) {
        d(confidence);
    }

    @Override
    public String toString() {
        return "Type " + LocationUtils.getActivityName(c()) + " time " + d() + " confidence " + e();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Age is in whole seconds by integer division: 2,999 ms since time gives 2. A time in
            // the future gives a negative age.
            jsonObject.put("age", (System.currentTimeMillis() - d()) / 1000);
            jsonObject.put("type", LocationUtils.getActivityName(c()));
            jsonObject.put("confidence", e());
        } catch (JSONException e) {
            // Callers get null rather than a partial object when any put fails.
            return null;
        }
        return jsonObject;
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public void b(long time) {
        this.time = time;
    }

    @Override
    public int c() {
        return this.type;
    }

    @Override
    public void c(int type) {
        this.type = type;
    }

    @Override
    public long d() {
        return this.time;
    }

    /**
     * d() reads time but d(int) writes confidence; the parameter type decides which one is called.
     */
    @Override
    public void d(int confidence) {
        this.confidence = confidence;
    }

    @Override
    public int e() {
        return this.confidence;
    }
}

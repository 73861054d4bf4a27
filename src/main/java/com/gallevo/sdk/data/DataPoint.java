/*
 * Base for time-stamped records: it holds the timestamp and bases equality and hashing on it
 * alone. It also turns the fields of the runtime class into a name-to-value map by reflection for
 * upload, and leaves each subclass to report its upload size.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.utilities.ReflectionUtils;
import com.gallevo.sdk.utilities.GallevoParcelable;
import com.gallevo.sdk.utilities.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all data points. A DataPoint is anything that one can correlate to a point in
 * time.
 */
public abstract class DataPoint extends GallevoParcelable
        implements HasTimestamp {

    public long timestamp;

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Copy constructor.
     */
    public DataPoint(DataPoint other) {
        this.timestamp = other.timestamp;
    }

    public DataPoint() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        if (!(o instanceof DataPoint)) {return false;}
        DataPoint dataPoint = (DataPoint) o;
        return timestamp == dataPoint.timestamp;
    }

    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    /**
     * Walks the fields that ReflectionUtils.getFields returns for the runtime class. Strings and
     * primitives go in as their boxed values and enums as their constant name; fields of any other
     * type are left out. HashMap gives no key order.
     */
    public Map<String, Object> asMapForUpload() {
        Map<String,Object> json = new HashMap<String,Object>();
        Field[] fields = ReflectionUtils.getFields(getClass());
        try {
            for (Field field : fields) {
                if (String.class.isAssignableFrom(field.getType()) ||
                        field.getType().isPrimitive()) {
                    json.put(field.getName(), field.get(DataPoint.this));
                } else if (field.getType().isEnum()) {
                    json
                        .put(field.getName(), ((Enum) field.get(DataPoint.this)).name());
                }
            }
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is caught. It is logged, and the map filled so far is
            // returned, so the result may hold only some of the fields.
            Logger.error(e.toString());
        }
        return json;
    }

    /**
     * Subclasses here return fixed sizes: ClientSnapshot returns 216 and Geofence returns 32.
     */
    public abstract int uploadSizeBytes();

}

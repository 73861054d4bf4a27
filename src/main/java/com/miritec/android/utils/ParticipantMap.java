package com.miritec.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of a thread's participants whose clone() copies the values too: the keys are shared, each
 * non-null value is cloned, null values stay null.
 */
public class ParticipantMap<K, V extends Copyable> extends HashMap<K, V> implements Copyable {

    @Override
    @SuppressWarnings("unchecked")
    public ParticipantMap<K, V> clone() {
        ParticipantMap<K, V> copy = new ParticipantMap<K, V>();
        for (Map.Entry<K, V> entry : entrySet()) {
            copy.put(entry.getKey(), entry.getValue() != null ? (V) entry.getValue().clone() : null);
        }
        return copy;
    }
}

/*
 * Persists a PlaceSource value in a Realm object by storing its constant name as a string next to
 * an id. getEnum rebuilds the enum from that name with valueOf.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;

import lombok.NonNull;

public class PlaceSourceRealm extends RealmObject {
    private String id;
    private String source;

    public String getId() {
        return id;
    }

    public PlaceSourceRealm() {}

    public PlaceSourceRealm(@NonNull String id, PlaceSource source) {
        this.id = id;
        this.source = source.name();
    }

    public void saveEnum(PlaceSource source) {
        this.source = source.name();
    }

    public PlaceSource getEnum() {
        return PlaceSource.valueOf(source);
    }
}

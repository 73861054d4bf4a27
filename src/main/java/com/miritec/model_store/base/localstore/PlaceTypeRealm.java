/*
 * Stores a PlaceType as its integer id in a Realm object. getEnum maps the id back by linear
 * search and returns null for unknown ids, such as the default 0.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;

public class PlaceTypeRealm extends RealmObject {
    int type;

    public PlaceTypeRealm() {}

    public PlaceTypeRealm(int type) {
        this.type = type;
    }

    public PlaceType getEnum() {
        for (PlaceType placeType : PlaceType.values()) {
            if (type == placeType.id) {
                return placeType;
            }
        }
        return null;
    }
}

// Stands in for Realm's io.realm.RealmObject, the base class of the models. An object is managed
// once a Realm stores it; deleting it from the Realm makes it invalid.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {

    transient Realm.Store store;
    transient boolean deleted;
    final transient List<Object> listeners = new ArrayList<>();

    /**
     * Only the store and the deleted flag are read here; Realm's isValid also gives false once the
     * object's Realm is closed, which this stub does not check.
     */
    public final boolean isValid() {
        return store == null || !deleted;
    }

    public final boolean isManaged() {
        return store != null;
    }

    /**
     * Always true in this stub, while Realm gives false for an object from an asynchronous query
     * that has not loaded yet.
     */
    public final boolean isLoaded() {
        return true;
    }

    public final boolean load() {
        return true;
    }

    /**
     * Removes this object from its Realm, inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        addListener(listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addListener(listener);
    }

    public final void removeChangeListener(RealmObjectChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public final void removeChangeListener(RealmChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    public static boolean isValid(RealmModel object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static void deleteFromRealm(RealmModel object) {
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ((RealmObject) object).deleteFromRealm();
    }

    private void addListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
        store.watch(this);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        ObjectChangeSet changeSet = new ObjectChangeSet(deleted, Realm.fieldNames(getClass()));
        for (Object listener : copy) {
            if (listener instanceof RealmObjectChangeListener) {
                ((RealmObjectChangeListener<RealmObject>) listener).onChange(this, changeSet);
            } else {
                ((RealmChangeListener<RealmObject>) listener).onChange(this);
            }
        }
    }
}

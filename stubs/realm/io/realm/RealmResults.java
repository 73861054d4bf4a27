// Stands in for Realm's io.realm.RealmResults: the live result of a query. After each committed
// write transaction that touches its class the query runs again and its listeners are told.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private final List<Object> listeners = new ArrayList<>();

    RealmResults(Realm realm, RealmQuery<E> query, List<E> rows) {
        this.realm = realm;
        this.query = query;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * Always true in this stub; Realm gives false for the results of an asynchronous query until
     * they have loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean isManaged() {
        return true;
    }

    public boolean load() {
        return true;
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public E first(E defaultValue) {
        return rows.isEmpty() ? defaultValue : rows.get(0);
    }

    public E last() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    public E last(E defaultValue) {
        return rows.isEmpty() ? defaultValue : rows.get(rows.size() - 1);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, new ArrayList<>(rows), query.clazz);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        for (E row : new ArrayList<>(rows)) {
            RealmObject.deleteFromRealm((RealmModel) row);
        }
        rows = new ArrayList<>();
        return true;
    }



    public void deleteFromRealm(int location) {
        realm.checkInTransaction();
        RealmObject.deleteFromRealm((RealmModel) rows.get(location));
        List<E> remaining = new ArrayList<>(rows);
        remaining.remove(location);
        rows = remaining;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    private void addListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
        realm.store.watch(this);
    }

    Class<E> getModelClass() {
        return query.clazz;
    }

    /**
     * Runs the query again and tells the listeners what moved.
     */
    @SuppressWarnings("unchecked")
    void refresh() {
        List<Object> copy;
        synchronized (listeners) {
            // With no listeners the rows are left as first found, so results nobody listens to
            // never update here, unlike Realm's live results, which refresh after each commit on a
            // looper thread.
            if (listeners.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(listeners);
        }
        List<E> before = rows;
        rows = query.evaluate();
        Map<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < before.size(); i++) {
            oldIndex.put(before.get(i), i);
        }
        Map<Object, Boolean> kept = new IdentityHashMap<>();
        List<Integer> insertions = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (oldIndex.containsKey(rows.get(i))) {
                kept.put(rows.get(i), Boolean.TRUE);
                // Every row present both before and after is reported as changed, whether or not
                // its fields changed; Realm lists only rows that were modified.
                changes.add(i);
            } else {
                insertions.add(i);
            }
        }
        List<Integer> deletions = new ArrayList<>();
        for (int i = 0; i < before.size(); i++) {
            if (!kept.containsKey(before.get(i))) {
                deletions.add(i);
            }
        }
        OrderedCollectionChangeSet changeSet = new OrderedCollectionChangeSet(toArray(deletions), toArray(insertions), toArray(changes));
        for (Object listener : copy) {
            if (listener instanceof OrderedRealmCollectionChangeListener) {
                ((OrderedRealmCollectionChangeListener<RealmResults<E>>) listener).onChange(this, changeSet);
            } else {
                ((RealmChangeListener<RealmResults<E>>) listener).onChange(this);
            }
        }
    }

    private static int[] toArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    List<E> rows() {
        return Collections.unmodifiableList(rows);
    }
}

// Stands in for Realm's io.realm.ObjectChangeSet. The stand-in does not track single fields, so a
// change reports every field of the object as changed.
package io.realm;

public class ObjectChangeSet {

    private final boolean deleted;
    private final String[] fields;

    ObjectChangeSet(boolean deleted, String[] fields) {
        this.deleted = deleted;
        this.fields = fields;
    }

    public boolean isDeleted() {
        return deleted;
    }


}

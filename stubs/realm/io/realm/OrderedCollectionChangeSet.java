// Stands in for Realm's io.realm.OrderedCollectionChangeSet: indices of the rows deleted (in the
// old list), inserted and changed (in the new list) by a transaction.
package io.realm;

public class OrderedCollectionChangeSet {

    private final int[] deletions;
    private final int[] insertions;
    private final int[] changes;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }



    public int[] getChanges() {
        return changes.clone();
    }
}

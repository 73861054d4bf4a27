// Stands in for Realm's io.realm.ImportFlag (options of copyToRealmOrUpdate).
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}

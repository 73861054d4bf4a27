/*
 * Holds a MemberIssues.Type as its constant name string, mapping a null type to UNKNOWN in the
 * constructor, in saveEnum and on read.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;

import lombok.Getter;
import lombok.NonNull;

public class MemberIssuesTypeRealm extends RealmObject {

    @Getter
    private String id;

    // Stored as the enum constant's name
    private String issuesType;

    public MemberIssuesTypeRealm() {
    }

    public MemberIssuesTypeRealm(@NonNull String id, MemberIssues.Type issuesType) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        this.id = id;
        // Type does not override toString, so this is the constant name that getEnum later parses
        // with valueOf.
        this.issuesType = issuesType == null ? MemberIssues.Type.UNKNOWN.toString()
                : issuesType.toString();
    }

    public void saveEnum(MemberIssues.Type issuesType) {
        this.issuesType = issuesType == null ? MemberIssues.Type.UNKNOWN.toString()
                : issuesType.toString();
    }

    public MemberIssues.Type getEnum() {
        // A null stored name is replaced with UNKNOWN in the field itself before parsing, so later
        // reads see that value too.
        if (this.issuesType == null) {
            this.issuesType = MemberIssues.Type.UNKNOWN.toString();
        }

        return MemberIssues.Type.valueOf(issuesType);
    }
}

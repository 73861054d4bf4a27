/*
 * Realm-stored copy of a MemberIssues value keyed by an id string, with the issue type held in a
 * separate MemberIssuesTypeRealm object that reuses the same id. Lombok generates the getters that
 * MemberIssues reads when rebuilding a value.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class MemberIssuesRealm extends RealmObject {

    private String id;

    private boolean disconnected;

    private String status;

    private String title;

    private String dialog;

    private String action;

    private boolean troubleshooting;

    private MemberIssuesTypeRealm type;

    public MemberIssuesRealm() {}

    /**
     * Throws NullPointerException for a null id or value before anything is copied, and hands the
     * same id to the type child.
     */
    public MemberIssuesRealm(@NonNull String id, @NonNull MemberIssues memberIssues) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (memberIssues == null) {
            throw new NullPointerException("memberIssues");
        }
        this.id = id;
        this.disconnected = memberIssues.isDisconnected();
        this.status = memberIssues.getStatus();
        this.title = memberIssues.getTitle();
        this.dialog = memberIssues.getDialog();
        this.action = memberIssues.getAction();
        this.troubleshooting = memberIssues.isTroubleshooting();
        this.type = new MemberIssuesTypeRealm(id, memberIssues.getType());
    }
}

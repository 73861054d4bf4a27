/*
 * Carries the type of a reaction event, and ProfileCell emits one for each reaction-button tap.
 */
package com.miritec.kokocore.profile_cell;

public class ReactionEventModel {

    public ReactionEventType getType() {
        return type;
    }

    private ReactionEventType type;

    public enum ReactionEventType {
        LIKE
    }

    public ReactionEventModel(ReactionEventType type) {
        this.type = type;
    }
}

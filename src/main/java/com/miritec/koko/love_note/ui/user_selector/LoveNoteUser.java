/*
 * Immutable value set once through the constructor and read through plain getters; each field
 * holds whatever the constructor received, null included.
 */
package com.miritec.koko.love_note.ui.user_selector;

/**
 * A circle member the love note can be sent to.
 */
public class LoveNoteUser {
    private final String userId;
    private final String avatarUrl;
    private final String name;

    public LoveNoteUser(String userId, String avatarUrl, String name) {
        this.userId = userId;
        this.avatarUrl = avatarUrl;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }
}

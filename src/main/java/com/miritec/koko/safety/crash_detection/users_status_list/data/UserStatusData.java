/*
 * Holds one member's id, avatar info, names and status for a list cell. All fields are set in the
 * constructor, and the class exposes only getters.
 */
package com.miritec.koko.safety.crash_detection.users_status_list.data;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;

public class UserStatusData {
    String userId;

    private final AvatarBitmapBuilder.AvatarBitmapInfo avatarInfo;
    private String firstName;
    private String lastName;
    private Type type;

    public String getUserId() {
        return userId;
    }

    public AvatarBitmapBuilder.AvatarBitmapInfo getAvatarInfo() {
        return avatarInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Type getType() {
        return type;
    }

    public UserStatusData(String userId, AvatarBitmapBuilder.AvatarBitmapInfo avatarInfo, String firstName, String lastName, Type type) {
        this.userId = userId;
        this.avatarInfo = avatarInfo;
        this.firstName = firstName;
        this.lastName = lastName;
        this.type = type;
    }

    public enum Type {
        ON, OFF, UNSUPPORTED, UNKNOWN;

        /**
         * Enum.valueOf matches the exact constant name, so "ON" gives ON. "on", an unrecognised
         * word and null all give UNKNOWN; null fails through NullPointerException, the others
         * through IllegalArgumentException.
         */
        public static Type fromString(String text) {
            try {
                return Type.valueOf(Type.class, text);
            } catch (NullPointerException | IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
}

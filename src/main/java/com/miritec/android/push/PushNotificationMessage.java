/*
 * Built once from a push's fields and never changed. The constructor runs
 * PushNotificationType.fromString on both type codes and also stores the raw codes, so callers can
 * read either the parsed type or the wire text.
 */
package com.miritec.android.push;

import com.miritec.android.models.PushNotificationType;

/**
 * One received push: its texts, its type and secondary type (wire codes and parsed), the circle,
 * notification group and member it is about, and its extra payload.
 */
public class PushNotificationMessage {

    private final String header;
    private final String message;
    private final String typeString;
    private final PushNotificationType type;
    private final String secondaryTypeString;
    private final PushNotificationType secondaryType;
    private final String circleId;
    private final String groupId;
    private final String userId;
    /**
     * Kept as received; readers parse it themselves.
     */
    private final String pushExtra;

    /**
     * Eight String parameters in a row: swapped arguments still compile, so keep the order header,
     * message, type, secondary type, circle, group, user, extra.
     */
    public PushNotificationMessage(String header, String message, String typeString, String secondaryTypeString,
            String circleId, String groupId, String userId, String pushExtra) {
        this.header = header;
        this.message = message;
        this.typeString = typeString;
        // Parsed once here; the getters return the stored values.
        this.type = PushNotificationType.fromString(typeString);
        this.secondaryTypeString = secondaryTypeString;
        // A push with no secondary type still goes through fromString, with whatever value was
        // passed.
        this.secondaryType = PushNotificationType.fromString(secondaryTypeString);
        this.circleId = circleId;
        this.groupId = groupId;
        this.userId = userId;
        this.pushExtra = pushExtra;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public PushNotificationType getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public PushNotificationType getSecondaryType() {
        return secondaryType;
    }

    public String getSecondaryTypeString() {
        return secondaryTypeString;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushExtra() {
        return pushExtra;
    }
}

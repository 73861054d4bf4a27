package com.miritec.koko.safety.emergency_contacts.model;

import com.miritec.kokocore.utils.AvatarBitmapBuilder.AvatarBitmapInfo;

/**
 * One emergency contact as the contact list and detail screens show it. accepted is 1 once the
 * contact accepted the invite and 0 while it is pending; url is the invite's id.
 */
public class EmergencyContactData {

    private final String id;
    private final AvatarBitmapInfo avatarInfo;
    private final int accepted;
    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final String email;
    private final String url;
    private final String ownerId;

    public EmergencyContactData(String id, AvatarBitmapInfo avatarInfo, int accepted, String firstName,
                                String lastName, String phoneNumber, String email, String url, String ownerId) {
        this.id = id;
        this.avatarInfo = avatarInfo;
        this.accepted = accepted;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.url = url;
        this.ownerId = ownerId;
    }

    public String getId() {
        return id;
    }

    public AvatarBitmapInfo getAvatarInfo() {
        return avatarInfo;
    }

    public int getAccepted() {
        return accepted;
    }

    /**
     * Same as getAccepted: 0 while the invite is pending.
     */
    public int getInviteStatus() {
        return accepted;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The invite's id, which is its url.
     */
    public String getInviteId() {
        return url;
    }

    public String getOwnerId() {
        return ownerId;
    }
}

/*
 * Holds one member of a circle as a plain object keyed by a compound circle id, with profile
 * strings, flags and nested feature, issue, location and property objects. It can be built from
 * explicit fields, from a stored MemberRealm, or from a Parcel. getState and isActive derive the
 * member's status from the features and issues objects. The Parcel layout written by writeToParcel
 * must be read back in exactly the same order by the Parcel constructor. Location and position are
 * the only fields with setters.
 */
package com.miritec.model_store.base.localstore;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.places.CompoundCircleId;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates a getter for every field, so the boolean isAdmin is read through isAdmin(). The
 * generated equals, hashCode and toString also include the Entity superclass state.
 */
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class MemberEntity extends Entity<CompoundCircleId> implements Parcelable {
    private final String firstName;
    private final String lastName;
    private final String loginEmail;
    public final String loginPhone;
    private final String avatar;
    private final boolean isAdmin;
    /**
     * A null features object is what getState treats as NOT_CONNECTED, and it also makes isActive
     * false.
     */
    private final MemberFeatures features;
    /**
     * Null and empty are kept apart, including across a Parcel round trip, by the presence flag
     * written in writeToParcel.
     */
    private List<MemberCommunication> communications;
    private final MemberIssues issues;
    private final MemberProperties properties;
    @Setter
    private MemberLocation location;
    @Setter
    private int position;
    private long createdAt;

    //state of member
    public enum State {
        ACTIVE,
        STALE,
        INVITED,
        NOT_CONNECTED
    }

    /**
     * Lombok's generated equals calls canEqual on the other object, so any MemberEntity, including
     * a subclass instance, may compare equal when its fields match.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof MemberEntity;
    }

    /**
     * The checks run in order, so a member with null features is NOT_CONNECTED even if its issues
     * report a disconnect. For example, non-null features with null issues gives ACTIVE.
     */
    public State getState() {
        if (features == null) {
            return State.NOT_CONNECTED;
        }
        if (issues != null && issues.isDisconnected()) {
            return State.STALE;
        }
        return State.ACTIVE;
    }

    /**
     * Being ACTIVE by state is not enough. For example, features with shareLocation false and no
     * issues give state ACTIVE but isActive false.
     */
    public boolean isActive() {
        return getState() != State.STALE && getFeatures() != null && getFeatures().isShareLocation();
    }

    /**
     * The communications list is stored as the given reference, without a copy.
     */
    public MemberEntity(CompoundCircleId id, String firstName, String lastName, String loginEmail, String loginPhone,
                        String avatar, boolean isAdmin, MemberFeatures features, List<MemberCommunication> communications, MemberIssues issues,
                        MemberLocation location, int position, long createdAt, MemberProperties properties) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.loginEmail = loginEmail;
        this.loginPhone = loginPhone;
        this.avatar = avatar;
        this.isAdmin = isAdmin;
        this.features = features;
        this.communications = communications;
        this.issues = issues;
        this.location = location;
        this.position = position;
        this.createdAt = createdAt;
        this.properties = properties;
    }

    /**
     * Same as the full constructor, except that properties is always null.
     */
    public MemberEntity(CompoundCircleId id, String firstName, String lastName, String loginEmail, String loginPhone,
                        String avatar, boolean isAdmin, MemberFeatures features, List<MemberCommunication> communications, MemberIssues issues,
                        MemberLocation location, int position, long createdAt) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.loginEmail = loginEmail;
        this.loginPhone = loginPhone;
        this.avatar = avatar;
        this.isAdmin = isAdmin;
        this.features = features;
        this.communications = communications;
        this.issues = issues;
        this.location = location;
        this.position = position;
        this.createdAt = createdAt;
        this.properties = null;
    }

    /**
     * Android uses this creator to rebuild members from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<MemberEntity> CREATOR = new Creator<MemberEntity>() {
        @Override
        public MemberEntity createFromParcel(Parcel in) {
            return new MemberEntity(in);
        }

        @Override
        public MemberEntity[] newArray(int size) {
            return new MemberEntity[size];
        }
    };

    /**
     * Creates bare-bone member to pass in data objects
     *
     * @param compoundCircleId Compound id to be assigned to member
     */
    public MemberEntity(CompoundCircleId compoundCircleId) {
        super(compoundCircleId);
        firstName = null;
        lastName = null;
        loginEmail = null;
        loginPhone = null;
        avatar = null;
        // This placeholder is marked admin while every other field is null or zero. Because
        // features is null, its getState is NOT_CONNECTED.
        isAdmin = true;
        features = null;
        communications = null;
        issues = null;
        location = null;
        position = 0;
        createdAt = 0;
        properties = null;
    }

    /**
     * super(in) must consume the Entity fields first, because writeToParcel writes them first; the
     * remaining reads follow the same order as the writes.
     */
    protected MemberEntity(Parcel in) {
        super(in);
        firstName = in.readString();
        lastName = in.readString();
        loginEmail = in.readString();
        loginPhone = in.readString();
        avatar = in.readString();
        isAdmin = in.readByte() != 0;
        // readValue restores null when writeValue wrote null, so absent nested objects stay
        // absent.
        features = (MemberFeatures) in.readValue(MemberFeatures.class.getClassLoader());
        // A flag greater than 0 means a typed list follows, and an empty list reads back as an
        // empty list. A flag of 0 leaves communications null.
        if (in.readInt() > 0) {
            communications = new ArrayList<>();
            in.readTypedList(communications, MemberCommunication.CREATOR);
        }
        issues = (MemberIssues) in.readValue(MemberIssues.class.getClassLoader());
        location = (MemberLocation) in.readValue(MemberLocation.class.getClassLoader());
        position = in.readInt();
        createdAt = in.readLong();
        properties = (MemberProperties) in.readValue(MemberProperties.class.getClassLoader());
    }

    /**
     * The stored id string is parsed back into a CompoundCircleId. Each nested stored object
     * becomes a fresh value object, or null when the stored object is absent.
     */
    public MemberEntity(MemberRealm memberRealm) {
        super(CompoundCircleId.parse(memberRealm.getId()));
        firstName = memberRealm.getFirstName();
        lastName = memberRealm.getLastName();
        loginEmail = memberRealm.getLoginEmail();
        loginPhone = memberRealm.getLoginPhone();
        avatar = memberRealm.getAvatar();
        isAdmin = memberRealm.isAdmin();
        if (memberRealm.getFeatures() != null) {
            features = new MemberFeatures(memberRealm.getFeatures());
        } else {
            features = null;
        }
        if (memberRealm.getCommunications() != null) {
            this.communications = MemberCommunication.fromRealm(memberRealm.getCommunications());
        } else {
            communications = null;
        }
        if (memberRealm.getIssues() != null) {
            issues = new MemberIssues(memberRealm.getIssues());
        } else {
            issues = null;
        }
        if (memberRealm.getLocation() != null) {
            location = new MemberLocation(memberRealm.getLocation());
        } else {
            location = null;
        }
        position = memberRealm.getPosition();
        createdAt = memberRealm.getCreatedAt();
        if (memberRealm.getProperties() != null) {
            properties = new MemberProperties(memberRealm.getProperties());
        } else {
            properties = null;
        }
    }

    /**
     * Replaces a location permissions issue of the active member with an issue of unknown type
     * when the location permission check passes.
     *
     * @param memberEntity        Member whose issues may be replaced
     * @param activeMemberIdValue Value of member's id to make sure that we replace issues only for active user, not other people
     * @param context             Application context to check location permission condition
     */
    public static MemberEntity ignoreLocationPermissionsIssueForActiveMember(@NonNull MemberEntity memberEntity, @NonNull String activeMemberIdValue, Context context) {
        // The method acts only when the id value matches the active member and an issue exists.
        // Any other member comes back as the same instance, unchanged.
        if (memberEntity.getId().getValue().equals(activeMemberIdValue) && memberEntity.getIssues() != null) {
            // The issue is replaced only if its type is LOCATION_PERMISSIONS and the permission
            // check now passes on this device.
            if (memberEntity.getIssues().getType() == MemberIssues.Type.LOCATION_PERMISSIONS &&
                    AndroidUtils.isLocationPermissionGranted(context)) {
                // Because issues is final, a new entity is returned instead. It carries every
                // other field over unchanged and gets an issue of UNKNOWN type, with the builder's
                // other values left at their defaults.
                final MemberIssues newMemberIssues = new MemberIssues.Builder().setType(MemberIssues.Type.UNKNOWN).build();
                return new MemberEntity(memberEntity.getId(), memberEntity.getFirstName(), memberEntity.getLastName(), memberEntity.getLoginEmail(),
                        memberEntity.getLoginPhone(), memberEntity.getAvatar(), memberEntity.isAdmin(), memberEntity.getFeatures(), memberEntity.getCommunications(),
                        newMemberIssues, memberEntity.getLocation(), memberEntity.getPosition(), memberEntity.getCreatedAt(), memberEntity.getProperties());
            }
        }
        return memberEntity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format; changing it without also changing the
        // Parcel constructor corrupts every field read after the change.
        super.writeToParcel(dest, flags);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(loginEmail);
        dest.writeString(loginPhone);
        dest.writeString(avatar);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeValue(features);
        // Writes 1 when a list follows and 0 when communications is null, which lets the reader
        // tell the two cases apart.
        dest.writeInt(communications != null ? 1 : 0);
        if (communications != null) {
            dest.writeTypedList(communications);
        }
        dest.writeValue(issues);
        dest.writeValue(location);
        dest.writeInt(position);
        dest.writeLong(createdAt);
        dest.writeValue(properties);
    }

    /**
     * Returns the value of the first communication on the VOICE channel. It returns null when the
     * list is null or holds no VOICE entry.
     */
    public String getE164PhoneNumberString() {
        if (communications != null) {
            for (MemberCommunication memberCommunication : communications) {
                if (memberCommunication.channel == MemberCommunication.Channel.VOICE) {
                    return memberCommunication.value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the ids' toString() forms in input order, keeping any duplicates. A null list throws
     * NullPointerException on iteration.
     */
    public static List<String> getMemberIds(List<MemberEntity> members) {
        List<String> memberIds = new ArrayList<>();
        for (MemberEntity member : members) {
            memberIds.add(member.getId().toString());
        }
        return memberIds;
    }
}

/*
 * Holds a circle's name, type, unread counts, creation time, premium features and members in final
 * fields. The with and add methods return new instances rather than changing this one.
 * withSortFamily numbers members by age and then orders them for display through FamilyComparator.
 * Equality compares member ids without regard to order.
 */
package com.miritec.model_store.base.localstore;

import android.text.TextUtils;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Local data representation of a circle.
 */
public class CircleEntity extends Entity<Identifier<String>> {

    private final String name;
    private final CircleType type;
    private final int unreadMessages;
    private final int unreadNotifications;
    private final long createdAt;
    private final CircleFeatures features;
    private final List<MemberEntity> members;

    public String getName() {
        return name;
    }

    public CircleType getType() {
        return type;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public int getUnreadNotifications() {
        return unreadNotifications;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<MemberEntity> getMembers() {
        return members;
    }

    /**
     * Leaves the id, features and member list null; on such an entity getPriceMonth, getOwnerId
     * and the other feature getters throw NullPointerException, while getPremiumTier returns null.
     */
    public static CircleEntity create(String name) {
        return new CircleEntity(null, name, CircleType.BASIC, 0, 0, 0, null, null);
    }

    /**
     * Creates a placeholder that has only an id, with BASIC type, zero counts, null features and
     * an empty, unmodifiable member list.
     */
    public CircleEntity(String id) {
        super(new Identifier<>(id));
        this.name = null;
        this.type = CircleType.BASIC;
        this.unreadMessages = 0;
        this.unreadNotifications = 0;
        this.createdAt = 0;
        this.features = null;
        this.members = Collections.unmodifiableList(new ArrayList<>());
    }

    public CircleEntity(CircleRealm realm) {
        super(new Identifier<>(realm.getId()));
        this.name = realm.getName();
        this.type = realm.getType().getEnum();
        this.unreadMessages = realm.getUnreadMessages();
        this.unreadNotifications = realm.getUnreadNotifications();
        this.createdAt = realm.getCreatedAt();
        // Wrapping the Realm features here gives every entity read from Realm a features object,
        // which the price, owner and SKU getters require.
        this.features = new CircleFeatures(realm.getFeatures());

        // Members are converted into a fresh list, so later additions to or removals from the
        // Realm member list are not reflected here.
        final List<MemberEntity> members = new ArrayList<>();
        for (MemberRealm member : realm.getMembers()) {
            members.add(new MemberEntity(member));
        }
        this.members = Collections.unmodifiableList(members);

    }

    public CircleEntity(
            Identifier<String> id, String name, CircleType type, int unreadMessages,
            int unreadNotifications, long createdAt,
            CircleFeatures features, List<MemberEntity> members) {
        super(id);
        this.name = name;
        this.type = type;
        this.unreadMessages = unreadMessages;
        this.unreadNotifications = unreadNotifications;
        this.createdAt = createdAt;
        this.features = features;
        // Collections.unmodifiableList wraps the list without copying it, so later changes to the
        // caller's list show through; a null list stays null.
        this.members = members != null ? Collections.unmodifiableList(members) : null;
    }

    public CircleEntity withMembers(List<MemberEntity> members) {
        return new CircleEntity(getId(), getName(), getType(), getUnreadMessages(), getUnreadNotifications(),
                getCreatedAt(), getFeatures(), members);
    }

    public CircleEntity withCircleName(String name) {
        return new CircleEntity(getId(), name, getType(), getUnreadMessages(), getUnreadNotifications(),
                getCreatedAt(), getFeatures(), getMembers());
    }

    /**
     * Copies the current members and appends the given ones without checking for duplicates.
     */
    public CircleEntity addMembers(MemberEntity... members) {
        List<MemberEntity> newMembers = new ArrayList<>(getMembers());
        for (MemberEntity member : members) {
            newMembers.add(member);
        }

        return withMembers(newMembers);
    }

    /**
     * Numbers the members by creation time, then sorts them by state, location sharing and creation time,
     * putting the active user first or last.
     *
     * @return this circle with its members sorted
     */
    public CircleEntity withSortFamily(String activeUserId, boolean shouldCurrentUserBeFirst) {
        int count = members != null ? members.size() : 0;
        if (count > 0) {
            List<MemberEntity> sortedMembers = new ArrayList<>(this.members);
            // The first sort is by creation time alone, so each position records the member's rank
            // by age: creation times 300, 100 and 200 give positions 2, 0 and 1.
            Collections.sort(sortedMembers, (m1, m2) -> Long.compare(m1.getCreatedAt(), m2.getCreatedAt()));

            for (int i = 0; i < count; i++) {
                MemberEntity member = sortedMembers.get(i);
                if (member != null) {
                    // setPosition changes the member objects themselves, and this entity and the
                    // returned copy share those objects.
                    member.setPosition(i);
                }
            }

            if (count > 1) {
                // The second sort changes only list order; Collections.sort is stable, so members
                // that the comparator ties keep their age order.
                Collections.sort(sortedMembers, new FamilyComparator(activeUserId, shouldCurrentUserBeFirst));
            }
            return withMembers(sortedMembers);
        }

        return this;
    }

    /**
     * Ids are matched case-insensitively, and an empty active id or empty member id never matches.
     */
    private static boolean isCurrentUser(String activeUserId, MemberEntity m) {
        return !TextUtils.isEmpty(activeUserId) && !TextUtils.isEmpty(m.getId().getValue()) &&
                activeUserId.equalsIgnoreCase(m.getId().getValue());
    }

    private static class FamilyComparator implements Comparator<MemberEntity> {
        private boolean aCurrentUserFirst;
        private boolean aCurrentUserLast;

        private String activeUserId;

        FamilyComparator(String activeUserId, boolean shouldCurrentUserBeFirst) {
            this.activeUserId = activeUserId;
            this.aCurrentUserFirst = shouldCurrentUserBeFirst;
            this.aCurrentUserLast = !this.aCurrentUserFirst;
        }

        @Override
        public int compare(MemberEntity m1, MemberEntity m2) {
            boolean acm1 = isCurrentUser(activeUserId, m1);
            boolean acm2 = isCurrentUser(activeUserId, m2);

            // When the current user goes first, this check comes before all others, so the user
            // leads even against a member in an earlier state.
            if (aCurrentUserFirst) {
                if (acm1) return -1;
                if (acm2) return 1;
            }

            int stateCompareValue;
            final MemberEntity.State memberState1 = m1.getState();
            final MemberEntity.State memberState2 = m2.getState();

            // A lower State ordinal sorts earlier, and the difference is returned as is when the
            // states differ.
            if ((stateCompareValue = memberState1.ordinal() - memberState2.ordinal()) == 0) {
                if (memberState1 == MemberEntity.State.ACTIVE) {
                    // Among active members, one that shares location sorts before one that does
                    // not.
                    if (m1.getFeatures().isShareLocation() != m2.getFeatures().isShareLocation()) {
                        return m1.getFeatures().isShareLocation() ? -1 : 1;
                    }
                    // With the user last, the user moves behind another member only when both are
                    // active with the same sharing flag; in other states the user is not moved.
                    // Example: m1 is the user and both share, so 1 is returned and m1 follows m2.
                    if (aCurrentUserLast && (acm1 || acm2)) {
                        return acm1 ? 1 : -1;
                    }
                } else if (memberState1 == MemberEntity.State.STALE) {
                    if (m2.getIssues().getType() != m1.getIssues().getType()) {
                        // A null issue type is ranked as UNKNOWN before the ordinals are compared.
                        return (m1.getIssues().getType() != null ? m1.getIssues().getType() : MemberIssues.Type.UNKNOWN).ordinal() - (m2.getIssues().getType() != null ? m2.getIssues().getType() : MemberIssues.Type.UNKNOWN).ordinal();
                    }
                }
                // When nothing above decides, the older member, with the smaller creation time,
                // sorts first.
                return Long.compare(m1.getCreatedAt(), m2.getCreatedAt());
            } else {
                return stateCompareValue;
            }
        }
    }

    /**
     * Compares the string form of each circle's id with theId exactly, case included; returns true
     * on the first match and false for an empty list.
     */
    public static boolean hasMatchingId(List<CircleEntity> circles, String theId) {
        for (CircleEntity circle : circles) {
            if (circle.getId().toString().equals(theId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CircleEntity that = (CircleEntity)o;
        // Member ids match when the counts are equal and each id of that circle is found here, so
        // order does not matter; type, unread counts and creation time are not compared.
        List<String> thisMemberIds = MemberEntity.getMemberIds(this.members);
        List<String> thatMemberIds = MemberEntity.getMemberIds(that.members);
        return Objects.equals(getId().toString(), that.getId().toString()) &&
                Objects.equals(name, that.name) &&
                Objects.equals(features, that.features) &&
                thisMemberIds.size() == thatMemberIds.size() && thisMemberIds.containsAll(thatMemberIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getId().toString(), name, features, MemberEntity.getMemberIds(members));
    }

    private CircleFeatures getFeatures() {
        return features;
    }

    public CircleFeatures.PremiumTier getPremiumTier() {
        final CircleFeatures features = getFeatures();
        return features != null ? features.getPremiumTier() : null;
    }

    /**
     * Throws NullPointerException when features are null, as on entities made by create; the owner
     * and SKU getters below behave the same way.
     */
    public double getPriceMonth() {
        return Objects.requireNonNull(getFeatures()).getPriceMonth();
    }

    public double getPriceYear() {
        return Objects.requireNonNull(getFeatures()).getPriceYear();
    }

    public String getOwnerId() {
        return Objects.requireNonNull(getFeatures()).getOwnerId();
    }

    public String getSkuId() {
        return Objects.requireNonNull(getFeatures()).getSkuId();
    }

    public boolean isPremium() {
        return features.isPremium();
    }
}

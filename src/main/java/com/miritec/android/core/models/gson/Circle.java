/*
 * Model of a circle of family members and its places, read from JSON through the shared Gson
 * instance and passed between Android components as a Parcelable. It carries display properties, a
 * features value (premium flag, SKU ID, tier and price), the member list and a Places collection;
 * the reported member count can exceed the loaded members, which isInitialized detects. The
 * network actions save, delete, deleteMember and setAdminMember run synchronous Retrofit calls
 * that block the caller and turn failures into ApiException. sortFamily orders members with
 * FamilyComparator and writes each member's index into its position, which sameMembers later
 * compares.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class Circle implements Parcelable {
    private static final String LOG_TAG = Circle.class.getSimpleName();

    private String id = null;
    private String name = null;
    private CircleType type = CircleType.BASIC;
    /**
     * Hex RGB without the leading '#'. getColorAsInt prepends it, so the default "ffffff" parses
     * to opaque white, 0xFFFFFFFF.
     */
    private String color = "ffffff";
    /**
     * Member total reported for the circle, which may exceed the members loaded into the list;
     * isInitialized compares the two.
     */
    private int memberCount = 1;
    private int unreadMessages = 0;
    private int unreadNotifications = 0;
    /**
     * Seconds since the epoch, because the no-argument constructor sets it from milliseconds
     * divided by 1000.
     */
    private long createdAt = 0;

    /**
     * The setters replace this value through CircleFeatures.Builder instead of changing it.
     */
    private CircleFeatures features = CircleFeatures.defaultInstance();

    private List<FamilyMember> members = new ArrayList<>();
    private Places places = new Places();

    /**
     * Marks places as loaded even when the loaded collection is empty; setPlaces sets it and
     * hasPlacesData reads it.
     */
    private boolean mHasPlacesData = false;

    // regular constructor
    public Circle() {
        // Integer division truncates, e.g. 5,250 ms gives a createdAt of 5.
        setCreatedAt(System.currentTimeMillis() / 1000);
    }

    // Parcel constructor
    public Circle(Parcel parcel) {
        // Reads fields in exactly the order writeToParcel writes them. Adding or reordering a
        // field on one side without the other corrupts every later read.
        this.id = parcel.readString();
        this.name = parcel.readString();
        String typeName = parcel.readString();
        // writeToParcel writes null for a null type, so a null or empty name falls back to BASIC;
        // a name that matches no constant makes valueOf throw IllegalArgumentException.
        if (!TextUtils.isEmpty(typeName)) {
            this.type = CircleType.valueOf(typeName);
        } else {
            this.type = CircleType.BASIC;
        }
        this.color = parcel.readString();
        this.memberCount = parcel.readInt();
        this.unreadMessages = parcel.readInt();
        this.unreadNotifications = parcel.readInt();
        this.createdAt = parcel.readLong();
        parcel.readTypedList(this.members, FamilyMember.CREATOR);
        this.places = parcel.readParcelable(Places.class.getClassLoader());
        this.mHasPlacesData = parcel.readInt() > 0;
        // Read without a class header to match features.writeToParcel, which writes the fields
        // directly rather than through writeParcelable.
        this.features = CircleFeatures.CREATOR.createFromParcel(parcel);
    }

    // copy constructor
    public Circle(Circle circle) {
        // Members and places are copied into new objects, but the features reference is shared;
        // the setters here never mutate it in place and instead assign a new built value.
        this.id = circle.getId();
        this.name = circle.getName();
        this.type = circle.getType();
        this.color = circle.getColor();
        this.memberCount = circle.getMemberCount();
        this.unreadMessages = circle.getUnreadMessages();
        this.unreadNotifications = circle.getUnreadNotifications();
        this.createdAt = circle.getCreatedAt();
        this.features = circle.features;

        this.members = new ArrayList<>();
        for (FamilyMember member : circle.getFamilyMembers()) {
            this.members.add(new FamilyMember(member));
        }
        this.places = new Places(circle.getPlaces());
        this.mHasPlacesData = circle.hasPlacesData();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type != null ? this.type.name() : null);
        dest.writeString(this.color);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.unreadMessages);
        dest.writeInt(this.unreadNotifications);
        dest.writeLong(this.createdAt);
        dest.writeTypedList(this.members);
        dest.writeParcelable(this.places, 0);
        dest.writeInt(mHasPlacesData ? 1 : 0);
        features.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Circle> CREATOR = new Parcelable.Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel source) {
            return new Circle(source);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };

    public static Circle fromJson(JSONObject object) throws JSONException {
        // Converts the JSONObject back to text and parses it with the shared Gson instance, so the
        // field mapping follows that instance's configuration.
        return Life360Platform.getGson().fromJson(object.toString(), Circle.class);
    }

    public static Circle makeShallowCopy(Circle circle) {
        // Copies the scalar properties and the shared features only. Members and places stay the
        // new object's empty defaults, mHasPlacesData stays false, and createdAt, which the
        // constructor set to now, is overwritten with the source's value.
        Circle copy = new Circle();
        copy.setId(circle.getId());
        copy.setName(circle.getName());
        copy.setType(circle.getType());
        copy.setColor(circle.getColor());
        copy.setUnreadMessages(circle.getUnreadMessages());
        copy.setUnreadNotifications(circle.getUnreadNotifications());
        copy.setCreatedAt(circle.getCreatedAt());
        copy.setMemberCount(circle.getMemberCount());
        copy.features = circle.features;

        return copy;
    }

    public static boolean isEmpty(Circle circle) {
        // True for a null circle or for one whose ID is null or empty.
        return circle == null || TextUtils.isEmpty(circle.getId());
    }

    /** Does this Circle hold at least as many members as its member count?
     *
     * @return true if all members are loaded
     */
    public boolean isInitialized() {
        // Compares the loaded members with the reported total, e.g. 2 loaded with a memberCount of
        // 3 gives false; having more loaded members than the count still gives true.
        return members.size() >= memberCount;
    }

    /** Do these two circles have the same property values, excluding members and places?
     *
     * @param circle - Circle to compare to
     * @return true if same attributes
     */
    public boolean equalsExcludeMembersAndPlaces(Circle circle) {
        // Compares every scalar property, plus features through its own equals; mHasPlacesData is
        // left out as well.
        if (circle != this) {
            if (circle == null) {
                return false;
            } else return TextUtils.equals(this.id, circle.id)
                    && TextUtils.equals(this.name, circle.name)
                    && this.type == circle.type
                    && TextUtils.equals(this.color, circle.color)
                    && this.memberCount == circle.memberCount
                    && this.unreadMessages == circle.unreadMessages
                    && this.unreadNotifications == circle.unreadNotifications
                    && this.createdAt == circle.createdAt
                    && this.features.equals(circle.features);
        } else {
            return true;
        }
    }

    /** Do these two circles have the same property values - all of them - including places,
     * and members?
     * i.e. - compare this object's identity with the supplied object
     *
     * @param object - Object to compare to
     * @return true if same attributes
     */
    @Override
    public boolean equals(Object object) {
        if (object != this) {
            if (!(object instanceof Circle)) {
                return false;
            } else {
                Circle circle = (Circle)object;
                // Member lists must match element by element and in order, using
                // FamilyMember.equals; places are compared with Places.equals.
                return this.equalsExcludeMembersAndPlaces(circle)
                        && this.members.equals(circle.members)
                        && this.places.equals(circle.places);
            }
        } else {
            return true;
        }
    }

    /** Is this Circle's Premium Status different than the passed-in Circle's?
     *
     * @param circle - Circle to compare to
     * @return true if Premium Status is different
     */
    public boolean isPremiumDifferent(Circle circle) {
        if (circle != null) {
            // Compares only the SKU IDs through TextUtils.equals, so two null SKUs count as equal
            // and the premium flag itself is not consulted.
            return !TextUtils.equals(circle.getSkuId(), this.getSkuId());
        } else {
            // a null Circle always, by definition, has a different Premium Status
            return true;
        }
    }

    // getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CircleType getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public int getColorAsInt() {
        // Color.parseColor throws IllegalArgumentException if color is not valid hex, including
        // when it is null and the string becomes "#null".
        return Color.parseColor("#" + this.color);
    }

    public int getMemberCount() {
        return memberCount;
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

    public boolean isPremium() {
        return features.premium;
    }

    public String getSkuId() {
        return features.skuId;
    }

    public String getTier() {
        return features.skuTier;
    }

    public double getPriceMonth() {
        return features.priceMonth;
    }

    public void setFeatures(CircleFeatures features) {
        this.features = features;
    }

    public boolean hasInvitedFamilyMembers() {
        // Uses the loaded list, not memberCount, and is true once two or more members are loaded.
        return getFamilyMembers().size() > 1;
    }

    public List<FamilyMember> getFamilyMembers() {
        // Returns the live list, so callers that add or remove entries change this circle.
        return members;
    }

    public FamilyMember getFamilyMember(String id) {
        // A null or empty ID returns null without searching; otherwise the first member whose id
        // matches is returned.
        if (!TextUtils.isEmpty(id)) {
            List<FamilyMember> members = getFamilyMembers();
            for (FamilyMember member : members) {
                if (id.equals(member.id)) {
                    return member;
                }
            }
        }

        return null;
    }

    public List<FamilyMember> getAdmins() {
        List<FamilyMember> admins = new ArrayList<>();
        if (members != null) {
            for (FamilyMember member : members) {
                if (member.isAdmin()) {
                    admins.add(member);
                }
            }
        }

        return admins;
    }

    public boolean isMemberAnAdmin(String memberId) {
        // False for a null ID, for an ID not in the loaded list, or for a member who is not an
        // admin.
        if (memberId != null) {
            FamilyMember member = getFamilyMember(memberId);
            if (member != null) {
                return member.isAdmin();
            }
        }
        return false;
    }

    public int getConnectedMembersCount() {
        int count = 0;
        if (members != null) {
            for (FamilyMember member : members) {
                // Counts every state except NOT_CONNECTED, so ACTIVE, STALE and any other state
                // all count.
                if (!member.getState().equals(FamilyMember.State.NOT_CONNECTED)) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean hasFamilyMember(String id) {
        return getFamilyMember(id) != null;
    }

    public Places getPlaces() {
        return places;
    }

    public Place getPlace(String id) {
        return places.getById(id);
    }

    public boolean hasPlacesData() {
        // True when places were marked as loaded, or otherwise when the collection already holds
        // at least one place.
        return mHasPlacesData || getPlaces().size() > 0;
    }

    // setters
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(CircleType value) {
        this.type = value;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setMemberCount(int count) {
        memberCount = count;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public void setUnreadNotifications(int unreadNotifications) {
        this.unreadNotifications = unreadNotifications;
    }

    private void setCreatedAt(long timestamp) {
        createdAt = timestamp;
    }

    public void setPremium(boolean premium) {
        // Builds a new CircleFeatures from the current one with only premium changed, so copies
        // that share the old value keep it.
        features = new CircleFeatures.Builder().from(features).setPremium(premium).build();
    }

    public void setSkuTier(String skuTier) {
        features = new CircleFeatures.Builder().from(features).setSkuTier(skuTier).build();
    }

    public void setSkuId(String skuId) {
        features = new CircleFeatures.Builder().from(features).setSkuId(skuId).build();
    }

    public void setFamilyMembers(List<FamilyMember> familyMembers) {
        // Keeps the caller's list itself rather than a copy, so later add, update and remove calls
        // change that list.
        members = familyMembers;
    }

    public void addFamilyMember(FamilyMember member) {
        members.add(member);
    }

    public void updateFamilyMember(FamilyMember member) {
        // Scans from the end, so with duplicate IDs the last matching entry is replaced; an ID
        // that is not present leaves the list unchanged.
        for (int i = members.size() - 1 ; i >= 0 ; --i) {
            if (members.get(i).getId().equals(member.getId())) {
                members.set(i, member);
                break;
            }
        }
    }

    public void addOrUpdateFamilyMember(FamilyMember member) {
        // Replaces the last member with the same ID, or appends the member when none matches.
        for (int i = members.size() - 1 ; i >= 0 ; --i) {
            if (members.get(i).getId().equals(member.getId())) {
                members.set(i, member);
                return;
            }
        }
        addFamilyMember(member);
    }

    public void removeFamilyMember(String memberId) {
        Iterator<FamilyMember> iterator = members.iterator();
        // Removes only the first member with the ID. memberId must be non-null because it is the
        // receiver of equals.
        while (iterator.hasNext()) {
            FamilyMember member = iterator.next();
            if (memberId.equals(member.getId())) {
                iterator.remove();
                break;
            }
        }
    }


    public void setPlaces(Places places) {
        this.places = places;
        // Marks places as loaded even for an empty collection, so hasPlacesData returns true
        // afterwards.
        mHasPlacesData = true;
    }

    public void setHasPlacesData(boolean hasPlacesData) {
        mHasPlacesData = hasPlacesData;
    }

    /**
     * Checks whether the family members in this circles are equal, in the same order (based on position), to
     * the ones from param <code>newCircle</code>.
     * @param newCircle circle to check against
     * @return true if the list of family members is in the same order
     */
    public boolean sameMembers(Circle newCircle) {
        if (newCircle == null) {
            return false;
        }
        List<FamilyMember> oldMembers = this.getFamilyMembers();
        List<FamilyMember> newMembers = newCircle.getFamilyMembers();
        if (oldMembers.size() != newMembers.size()) {
            return false;
        }
        // Only id, state and position are compared, index by index. Position is the index that
        // sortFamily assigns, so a resort into a different order makes this false.
        for (int i = 0, n = oldMembers.size(); i < n; i++) {
            FamilyMember oldMember = oldMembers.get(i);
            FamilyMember newMember = newMembers.get(i);
            if (!TextUtils.equals(oldMember.id, newMember.id)
                    || oldMember.getState() != newMember.getState()
                    || oldMember.position != newMember.position) {
                return false;
            }
        }
        return true;
    }


    //
    // ACTIONS
    //

    private boolean isSynced() {
        // a circle counts as synced once it has an ID
        return getId() != null;
    }

    public boolean canAddPlace(Context context) {
        // The unlimited-places feature flag for this circle's ID allows any number of places.
        // Otherwise fewer than two are allowed: 1 place gives true, 2 give false, and null places
        // give false.
        return Features.isEnabled(context, "skuUnlimitedPlaces", getId()) ||
                (getPlaces() != null && getPlaces().size() < 2);
    }

    public boolean isActivated() {
        // Returns as soon as a second ACTIVE or STALE member is seen, e.g. [ACTIVE, NOT_CONNECTED,
        // STALE] gives true while a single ACTIVE member gives false.
        if (members != null) {
            int activationCount = 0;
            for (FamilyMember member : members) {
                FamilyMember.State state = member.getState();
                if (state.equals(FamilyMember.State.ACTIVE) || state.equals(FamilyMember.State.STALE)) {
                    activationCount++;
                }
                if (activationCount >= 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Members that have not joined yet: every state that isActivated does not count.
     */
    public int getPendingCount() {
        int count = 0;
        for (FamilyMember member : members) {
            FamilyMember.State state = member.getState();
            if (!state.equals(FamilyMember.State.ACTIVE) && !state.equals(FamilyMember.State.STALE)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The latest createdAt (seconds) of the pending members, in milliseconds; 0 when none is
     * pending.
     */
    public long mostRecentInviteTimeMillis() {
        long latest = 0;
        for (FamilyMember member : members) {
            FamilyMember.State state = member.getState();
            if (!state.equals(FamilyMember.State.ACTIVE) && !state.equals(FamilyMember.State.STALE)) {
                // For example, pending members with createdAt 100 and 250 give 250000; active and
                // stale members are ignored.
                latest = Math.max(latest, member.createdAt * 1000);
            }
        }
        return latest;
    }

    public void delete(Context context) throws ApiException {
        try {
            // Blocks on a synchronous Retrofit call. A non-success response becomes an
            // ApiException built from the response, I/O errors are wrapped, and no local state
            // changes.
            Call<Void> call = Life360Platform.getInterface(context).deleteCircle(getId());
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(context, response);
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        }
    }

    public void save(Context context) throws ApiException {
        try {
            Call<Circle> call;
            // A circle with an ID is updated, and one without is created. The type is sent
            // lowercased with Locale.ROOT, e.g. BASIC becomes "basic" on any device locale.
            if (isSynced()) {
                call = Life360Platform.getInterface(context).updateCircle(getId(), getName(), getType().name().toLowerCase(Locale.ROOT));
            } else {
                call = Life360Platform.getInterface(context).createCircle(getName(), getType().name().toLowerCase(Locale.ROOT));
            }
            Response<Circle> response = call.execute();
            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(context, response);
            } else {
                // Only the ID is taken from the returned circle, which gives a newly created
                // circle its server ID; other local fields are kept.
                setId(response.body().getId());
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        }
    }

    public void deleteMember(Context context, String id) throws ApiException {
        // Without an ID, no request is made and ApiException is thrown.
        if (isSynced()) {
            try {
                Call<Void> call = Life360Platform.getInterface(context).deleteMember(getId(), id);
                Response<Void> response = call.execute();
                if (!response.isSuccessful()) {
                    throw new ApiException(ApiStatusCode.fromHttpCode(response.code()));
                } else {
                    // The local member is removed only after the server accepts the delete.
                    removeFamilyMember(id);
                }
            } catch (IOException e) {
                throw new ApiException(context, e);
            }

        } else {
            throw new ApiException("Circle has no ID");
        }
    }

    public void setAdminMember(Context context, String id, boolean isAdmin) throws ApiException {
        if (isSynced()) {
            try {
                // The admin flag is sent as 1 or 0.
                Call<ResponseBody> call =
                        Life360Platform.getInterface(context).putMemberPermission(getId(), id, isAdmin ? 1 : 0);
                Response<ResponseBody> response = call.execute();
                if (!response.isSuccessful()) {
                    throw new ApiException(ApiStatusCode.fromHttpCode(response.code()));
                } else {
                    // The local copy is updated only after success. The member must already be in
                    // the loaded list, because getFamilyMember returns null otherwise.
                    getFamilyMember(id).isAdmin = isAdmin;
                    getFamilyMember(id).isAdmin = isAdmin;
                }
            } catch (IOException e) {
                throw new ApiException(context, e);
            }

        } else {
            throw new ApiException("");
        }
    }

    public void preloadAvatarForMembers(Context context) {
        //noinspection ConstantConditions
        Preconditions.checkNotNull(context);
        if (context == null) {
            return;
        }

        if (members == null) {
            return;
        }

        for (FamilyMember member: members) {
            if (member != null && !TextUtils.isEmpty(member.avatar)) {
                // fetch() downloads the image into Picasso's cache with no target, so later loads
                // of the same URL can be served from it; members with an empty avatar are skipped.
                Picasso.get().load(member.avatar).fetch();
            }
        }
    }

    /**
     * Orders members as follows: the current user comes first when requested, then members sort by
     * State ordinal. Within ACTIVE, location sharers come first, then the current user goes last
     * when not already placed first, then older createdAt comes first. Within STALE, members sort
     * by issue type ordinal, with a missing type treated as UNKNOWN, then by createdAt. Other
     * states sort by createdAt.
     */
    private static class FamilyComparator implements Comparator<FamilyMember> {
        private Context aContext;
        private boolean aCurrentUserFirst;
        private boolean aCurrentUserLast;

        public FamilyComparator(Context context, boolean currentUserFirst) {
            aContext = context;
            aCurrentUserFirst = currentUserFirst;
            // The current user is either forced first across all states or otherwise placed last,
            // but only among ACTIVE members with the same sharing setting.
            aCurrentUserLast = !aCurrentUserFirst;
        }

        @Override
        public int compare(FamilyMember lhs, FamilyMember rhs) {
            // check for current user first and last
            boolean lhsIsCurrUser = lhs.isCurrentUser(aContext);
            boolean rhsIsCurrUser = rhs.isCurrentUser(aContext);
            // current user above all others when requested
            if (aCurrentUserFirst && (lhsIsCurrUser || rhsIsCurrUser)) {
                return (lhsIsCurrUser ? -1 : 1);
            }
            // members' states
            FamilyMember.State lhsState = lhs.getState();
            FamilyMember.State rhsState = rhs.getState();
            // The order follows the declaration order of FamilyMember.State, e.g. ordinals 0 and 2
            // give -2, so lhs sorts first.
            int c = lhsState.ordinal() - rhsState.ordinal();
            if (c == 0) {
                // both states are the same
                if (lhsState == FamilyMember.State.ACTIVE) {
                    if (lhs.features.shareLocation != rhs.features.shareLocation) {
                        // location sharing of one is on
                        return (lhs.features.shareLocation ? -1 : 1);
                    } else {
                        if (aCurrentUserLast && (lhsIsCurrUser || rhsIsCurrUser)) {
                            return (lhsIsCurrUser ? 1 : -1);
                        } else {
                            return longCompare(lhs.createdAt, rhs.createdAt);
                        }
                    }
                } else if (lhsState == FamilyMember.State.STALE) {
                    // Issue types are compared by reference here. A null and UNKNOWN therefore
                    // differ, but both then map to UNKNOWN, so c becomes 0 and the pair is treated
                    // as equal without falling back to join date.
                    if (rhs.issues.type != lhs.issues.type) {
                        // issue types differ; a missing type counts as unknown
                        FamilyMemberIssues.Type lhsIssue = (lhs.issues.type != null) ? lhs.issues.type : FamilyMemberIssues.Type.UNKNOWN;
                        FamilyMemberIssues.Type rhsIssue = (rhs.issues.type != null) ? rhs.issues.type : FamilyMemberIssues.Type.UNKNOWN;
                        c = lhsIssue.ordinal() - rhsIssue.ordinal();
                    } else {
                        // join date
                        return longCompare(lhs.createdAt, rhs.createdAt);
                    }
                } else {
                    // join date
                    return longCompare(lhs.createdAt, rhs.createdAt);
                }
            }
            return c;
        }
    }

    /**
     * Returns -1, 0 or 1 instead of casting a long difference to int, which could overflow and
     * flip the sign for large gaps.
     */
    private static int longCompare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }


    public void setMemberAvatar(String memberId, String avatar) {
        // Every member with the ID gets the avatar; unlike updateFamilyMember, the loop does not
        // stop at the first match.
        for (FamilyMember member : members) {
            if (member.id.equals(memberId)) {
                member.avatar = avatar;
            }
        }
    }

    public void sortFamily(Context context, boolean currentUserFirst) {
        // sort the members
        int n = (members != null) ? members.size() : 0;
        // A null or empty list is left alone; a single member skips sorting but still gets
        // position 0.
        if (n > 0) {
            if (n > 1) {
                // Collections.sort is stable, so members the comparator treats as equal keep their
                // current relative order.
                Collections.sort(members, new FamilyComparator(context, currentUserFirst));
            }
            // Rewrites each position to its new index, 0 to n-1, which sameMembers later compares.
            for (int i = 0; i < n; ++i) {
                FamilyMember member = members.get(i);
                if (member != null) {
                    member.position = i;
                }
            }
        }
    }

}

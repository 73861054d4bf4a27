/*
 * Holds one circle's fields for a watch and moves them through two formats: an Android Parcel, and
 * a tree of y and s values addressed by string keys. writeToParcel and the Parcel constructor must
 * keep the same field order, and toJson writes the key layout that fromJson reads, nesting active,
 * premium and both prices under "features". fromJsonArray is the public entry for parsing and
 * calls fromJson on each element. The no-arg defaults fill any field a source omits. equals and
 * hashCode cover all eleven fields.
 */
package com.miritec.android.samsung.watch;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.miritec.a.s;
import com.miritec.a.v;
import com.miritec.a.y;
import com.miritec.android.models.gson.Circle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BProjectCircle implements Parcelable {

    private static final String TAG = BProjectCircle.class.getSimpleName();

    /**
     * Parcelable requires a public static field named exactly CREATOR, so renaming it breaks
     * unparceling of this class.
     */
    public static final Parcelable.Creator<BProjectCircle> CREATOR = new BProjectCircleCreator();

    private List<BProjectFamilyMember> familyMembers;
    private String id;
    private String name;
    private Circle.Type type;
    private String color;
    private int memberCount;
    private int unreadMessages;
    private boolean mIsActive;
    private boolean premium;
    private double priceMonth;
    private double priceYear;

    /**
     * fromJson starts from these defaults and overwrites only the keys it finds. A circle parsed
     * without "color" keeps "ffffff", without "memberCount" keeps 1, and without "features" keeps
     * inactive, non-premium, 5.0 and 50.0.
     */
    public BProjectCircle() {
        this.familyMembers = new ArrayList<BProjectFamilyMember>();
        this.id = null;
        this.name = null;
        this.type = Circle.Type.BASIC;
        this.color = "ffffff";
        this.memberCount = 1;
        this.unreadMessages = 0;

        this.mIsActive = false;
        this.premium = false;
        this.priceMonth = 5.0;
        this.priceYear = 50.0;
    }

    /**
     * The defaults are set first even though every field is then overwritten. Reads must follow
     * writeToParcel's order exactly: id, name, type, color, memberCount, unreadMessages, members,
     * active, premium, priceMonth, priceYear. A new field has to go in at the same position in
     * both methods.
     */
    public BProjectCircle(Parcel parcel) {
        this.familyMembers = new ArrayList<BProjectFamilyMember>();
        this.id = null;
        this.name = null;
        this.type = Circle.Type.BASIC;
        this.color = "ffffff";
        this.memberCount = 1;
        this.unreadMessages = 0;
        this.mIsActive = false;
        this.premium = false;
        this.priceMonth = 5.0;
        this.priceYear = 50.0;

        id = parcel.readString();
        name = parcel.readString();
        // writeToParcel writes type.name(), so this lookup must match a constant name exactly.
        // Unlike setTypeFromString, there is no trimming or uppercasing here.
        type = Circle.Type.valueOf(parcel.readString());
        color = parcel.readString();
        memberCount = parcel.readInt();
        unreadMessages = parcel.readInt();
        // readTypedList fills the fresh list using BProjectFamilyMember.CREATOR and pairs with
        // writeTypedList on the writing side.
        parcel.readTypedList(familyMembers, BProjectFamilyMember.CREATOR);
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any positive int reads back as
        // true.
        mIsActive = (parcel.readInt()>0);
        premium = (parcel.readInt()>0);
        priceMonth = parcel.readDouble();
        priceYear = parcel.readDouble();
    }

    /**
     * Logs and returns null when value is null or value.l() is true. Otherwise it always returns a
     * circle, even when no key matches, and that circle then keeps every default. Each key is
     * applied only when value.a(key) is true and the element from value.b(key) has l() false; any
     * other case leaves the default in place.
     */
    private static BProjectCircle fromJson(y value) {
        if (value != null) {
            if (!value.l()) {
                BProjectCircle circle = new BProjectCircle();
                v val;
                String parsedId;
                String parsedName;
                String parsedType;
                String parsedColor;
                int parsedMemberCount;
                int parsedUnreadMessages;
                BProjectFamilyMember circleMember;
                if (value.a("id")) {
                    val = value.b("id");
                    if (!val.l()) {
                        parsedId = val.c();
                        Log.i(TAG, "parsedId:" + parsedId);
                        circle.setId(parsedId);
                    }
                }
                if (value.a("name")) {
                    val = value.b("name");
                    if (!val.l()) {
                        parsedName = val.c();
                        Log.i(TAG, "parsedName:" + parsedName);
                        circle.setName(parsedName);
                    }
                }
                if (value.a("type")) {
                    val = value.b("type");
                    if (!val.l()) {
                        parsedType = val.c();
                        Log.i(TAG, "parsedType:" + parsedType);
                        // Circle.Type.valueOf throws IllegalArgumentException inside
                        // setTypeFromString when the trimmed, uppercased text names no constant.
                        // Nothing here catches it, so the exception leaves fromJson and also
                        // fromJsonArray, ending the whole list parse.
                        circle.setTypeFromString(parsedType);
                    }
                }
                if (value.a("color")) {
                    val = value.b("color");
                    if (!val.l()) {
                        parsedColor = val.c();
                        // Unlike id and name, a null color text is skipped, so the default
                        // "ffffff" survives.
                        if (parsedColor != null)
                            circle.setColor(parsedColor);
                    }
                }
                if (value.a("memberCount")) {
                    val = value.b("memberCount");
                    if (!val.l()) {
                        parsedMemberCount = val.g();
                        Log.i(TAG, "parsedMemberCount:" + parsedMemberCount);
                        circle.setMemberCount(parsedMemberCount);
                    }
                }
                if (value.a("unreadMessages")) {
                    val = value.b("unreadMessages");
                    if (!val.l()) {
                        parsedUnreadMessages = val.g();
                        Log.i(TAG, "parsedUnreadMessages:" + parsedUnreadMessages);
                        circle.setUnreadMessages(parsedUnreadMessages);
                    }
                }
                if (value.a("members")) {
                    val = value.b("members");
                    if (!val.l()) {
                        // Clearing first makes the parsed list replace the default list rather
                        // than extend it. Members that parseMember returns as null are dropped, so
                        // fewer than length members can be added. memberCount is read separately
                        // and is never checked against the list size.
                        circle.resetFamilyMembers();
                        s members = val.n();
                        int length = members.a();
                        for (int i = 0; i < length; i++) {
                            circleMember = BProjectFamilyMember.parseMember(members.a(i).m());
                            Log.i(TAG, "circle family member:" + circleMember);
                            if (circleMember != null)
                                circle.addFamilyMember(circleMember);
                        }
                    }
                }
                // Each of the four nested keys is optional and keeps its default when absent. When
                // "features" itself has l() true, all four keep their defaults and only an error
                // is logged.
                if (value.a("features")) {
                    val = value.b("features");
                    if (!val.l()) {
                        y featuresObj = val.m();
                        if (featuresObj.a("active")) {
                            Log.i(TAG, "has: active");
                            val = featuresObj.b("active");
                            if (!val.l()) {
                                boolean parsedIsActive = val.h();
                                Log.i(TAG, "parsedIsActive:" + parsedIsActive);
                                circle.setIsActive(parsedIsActive);
                            }
                        }
                        if (featuresObj.a("premium")) {
                            Log.i(TAG, "has: premium");
                            val = featuresObj.b("premium");
                            if (!val.l()) {
                                boolean parsedPremium = val.h();
                                Log.i(TAG, "parsedPremium:" + parsedPremium);
                                circle.setPremium(parsedPremium);
                            }
                        }
                        if (featuresObj.a("priceMonth")) {
                            Log.i(TAG, "has: priceMonth");
                            val = featuresObj.b("priceMonth");
                            if (!val.l()) {
                                double parsedPriceMonth = val.d();
                                Log.i(TAG, "parsedPriceMonth:" + parsedPriceMonth);
                                circle.setPriceMonth(parsedPriceMonth);
                            }
                        }
                        if (featuresObj.a("priceYear")) {
                            Log.i(TAG, "has: priceYear");
                            val = featuresObj.b("priceYear");
                            if (!val.l()) {
                                double parsedPriceYear = val.d();
                                Log.i(TAG, "parsedPriceYear:" + parsedPriceYear);
                                circle.setPriceYear(parsedPriceYear);
                            }
                        }
                    } else {
                        Log.e(TAG, "features is JsonNull");
                    }
                }
                Log.e(TAG, "PARSED CIRCLE: " + circle);
                return circle;
            } else {
                Log.e(TAG, "jsonObject is JsonNull");
            }
        } else {
            Log.e(TAG, "jsonObject == null");
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type.name());
        dest.writeString(color);
        dest.writeInt(memberCount);
        dest.writeInt(unreadMessages);
        // writeTypedList writes the list followed by each member, so the reading side must use the
        // same element type's CREATOR, in the same position.
        dest.writeTypedList(familyMembers);
        dest.writeInt((mIsActive) ? 1 : 0);
        dest.writeInt((premium) ? 1 : 0);
        dest.writeDouble(priceMonth);
        dest.writeDouble(priceYear);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setType(Circle.Type type) {
        this.type = type;
    }
    public void setTypeFromString(String type) {
        // Uppercasing uses Locale.ENGLISH so the result does not depend on the device locale. For
        // example, " basic " becomes "BASIC", which must equal a constant name exactly.
        this.setType(Circle.Type.valueOf(type.trim().toUpperCase(Locale.ENGLISH)));
    }
    public void setColor(String color) {
        this.color = color;
    }
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
    public void setPremium(boolean premium) { this.premium = premium; }
    public void setIsActive(boolean isActive) { this.mIsActive = isActive; }
    public void setPriceMonth(double priceMonth) { this.priceMonth = priceMonth; }
    public void setPriceYear(double priceYear) { this.priceYear = priceYear; }
    /**
     * Stores the caller's list itself rather than a copy, so later changes made through either
     * reference are shared, and addFamilyMember appends to that same list.
     */
    public void setFamilyMembers(List<BProjectFamilyMember> members) {
        this.familyMembers = members;
    }
    /**
     * fromJson calls this before adding parsed members, so members from the defaults or an earlier
     * fill never mix with the new ones.
     */
    public void resetFamilyMembers() {
        this.familyMembers = new ArrayList<BProjectFamilyMember>();
    }
    public void addFamilyMember(BProjectFamilyMember member) {
        this.familyMembers.add(member);
    }

    /**
     * Returns null for a null array but an empty list for an empty one. Elements with l() true,
     * and those fromJson rejects, are skipped, so the result can be shorter than the input. For
     * example, three elements whose middle one has l() true give a two-item list.
     */
    public static List<BProjectCircle> fromJsonArray(s arr) {
        List<BProjectCircle> circleList = null;
        if (arr != null) {
            circleList = new ArrayList<BProjectCircle>();
            for (v value : arr) {
                if (!value.l()) {
                    y jsonCircle = value.m();
                    BProjectCircle circle = BProjectCircle.fromJson(jsonCircle);
                    if (circle != null)
                        circleList.add(circle);
                }
            }
        }
        return circleList;
    }

    /**
     * Returns null for a null circle. Otherwise it writes the top-level keys id, name, type,
     * color, memberCount, unreadMessages and members, plus the nested features object, matching
     * the layout fromJson reads back.
     */
    public static y toJson(BProjectCircle circle) {
        if (circle != null) {
            y obj = new y();

            obj.a("id", circle.id);
            obj.a("name", circle.name);
            obj.a("type", circle.type.name());
            obj.a("color", circle.color);
            obj.a("memberCount", Integer.valueOf(circle.memberCount));
            obj.a("unreadMessages", Integer.valueOf(circle.unreadMessages));

            // The "members" key is always written, as an empty array when familyMembers is null or
            // empty. Members for which toJsonObject returns null are left out.
            s membersArray = new s();
            if (circle.familyMembers != null) {
                for (BProjectFamilyMember member : circle.familyMembers) {
                    y m = BProjectFamilyMember.toJsonObject(member);
                    if (m != null)
                        membersArray.a(m);
                }
            }
            obj.a("members", membersArray);

            y features = new y();

            features.a("premium", Boolean.valueOf(circle.premium));
            features.a("priceMonth", Double.valueOf(circle.priceMonth));
            features.a("priceYear", Double.valueOf(circle.priceYear));
            features.a("active", Boolean.valueOf(circle.mIsActive));

            obj.a("features", features);

            return obj;
        }
        return null;
    }
    @Override
    public String toString() {
        return "BProjectCircle [mFamilyMembers=" + familyMembers + ", mId=" + id
                + ", mName=" + name + ", mType=" + type + ", mColor=" + color
                + ", mMemberCount=" + memberCount + ", mUnreadMessages=" + unreadMessages
                + ", mIsActive=" + mIsActive + ", mPremium=" + premium
                + ", mPriceMonth=" + priceMonth + ", mPriceYear=" + priceYear + "]";
    }

    /**
     * Uses the same eleven fields as equals, so equal circles hash alike. Each boolean adds 1231
     * or 1237 as Boolean.hashCode does, and each double folds its 64-bit pattern into an int by
     * XOR of the high and low halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((color == null) ? 0 : color.hashCode());
        result = prime * result
                + ((familyMembers == null) ? 0 : familyMembers.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + (mIsActive ? 1231 : 1237);
        result = prime * result + memberCount;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (premium ? 1231 : 1237);
        long temp;
        // For example, 5.0 has bits 0x4014000000000000, so temp >>> 32 is 0x40140000. The XOR's
        // low 32 bits are 0x40140000, and that is what the cast keeps.
        temp = Double.doubleToLongBits(priceMonth);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(priceYear);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + unreadMessages;
        return result;
    }

    /**
     * Doubles are compared with doubleToLongBits rather than ==, so NaN equals NaN and 0.0 differs
     * from -0.0, which keeps equals consistent with hashCode. familyMembers uses List.equals,
     * which compares members one by one in order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass values means an instance of a subclass never equals a plain
        // BProjectCircle.
        if (getClass() != obj.getClass())
            return false;
        BProjectCircle other = (BProjectCircle) obj;
        if (color == null) {
            if (other.color != null)
                return false;
        } else if (!color.equals(other.color))
            return false;
        if (familyMembers == null) {
            if (other.familyMembers != null)
                return false;
        } else if (!familyMembers.equals(other.familyMembers))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (mIsActive != other.mIsActive)
            return false;
        if (memberCount != other.memberCount)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (premium != other.premium)
            return false;
        if (Double.doubleToLongBits(priceMonth) != Double
                .doubleToLongBits(other.priceMonth))
            return false;
        if (Double.doubleToLongBits(priceYear) != Double
                .doubleToLongBits(other.priceYear))
            return false;
        if (type != other.type)
            return false;
        if (unreadMessages != other.unreadMessages)
            return false;
        return true;
    }


}

/*
 * Holds one circle record (id, name, type, color, counts, family members, feature flags and
 * prices) and converts it to and from Gson JSON trees and Android Parcels. fromJsonArray is the
 * JSON entry point: it sends each object to fromJson, which starts from the field defaults and
 * overwrites only the keys that are present and not null. Member objects are parsed and written by
 * BProjectFamilyMember, so the "members" array follows that class's key names. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, because a Parcel is read
 * back by position and not by name.
 */
package com.miritec.android.watch;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miritec.android.core.models.gson.CircleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BProjectCircle implements Parcelable {

    /**
     * Tag for every Log.e call in fromJson, including the per-circle dump of toString.
     */
    private static final String logTag = BProjectCircle.class.getSimpleName();

    // Parcelable logic
    public static final Parcelable.Creator<BProjectCircle> CREATOR = new Parcelable.Creator<BProjectCircle>() {
        // Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
        // wrote them.
        public BProjectCircle createFromParcel(Parcel parcel) {
            return new BProjectCircle(parcel);
        }
        @Override public BProjectCircle[] newArray(int size) {
            return new BProjectCircle[size];
        }
    };
    /**
     * Reads fields by position, so each read must line up with its write in writeToParcel. Reading
     * an int where a string was written, for example, shifts every later value. The list is
     * created first because readTypedList fills an existing list.
     */
    public BProjectCircle(Parcel parcel) {
        mFamilyMembers = new ArrayList<BProjectFamilyMember>();
        
        // Fetch the simple scalar members
        mId = parcel.readString();
        mName = parcel.readString();
        // Turns the constant name written by mType.name() back into the enum. A name missing from
        // CircleType throws IllegalArgumentException.
        mType = CircleType.valueOf(parcel.readString());
        mColor = parcel.readString();
        mMemberCount = parcel.readInt();
        mUnreadMessages = parcel.readInt();
        
        // Fetch the lists
        parcel.readTypedList(mFamilyMembers, BProjectFamilyMember.CREATOR);
        
        // Fetch the scalar stuff from after the lists we put in there
        mIsActive = parcel.readInt() > 0;
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any value above 0 reads back
        // as true.
        mPremium = parcel.readInt() > 0;
        mPriceMonth = parcel.readDouble();
        mPriceYear = parcel.readDouble();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write the simple scalar members
        parcel.writeString(mId);
        parcel.writeString(mName);
        // The name is written and not the ordinal, so the constructor's valueOf lookup depends on
        // constant names and not on their declaration order.
        parcel.writeString(mType.name());
        parcel.writeString(mColor);
        parcel.writeInt(mMemberCount);
        parcel.writeInt(mUnreadMessages);
        
        // Handle the lists
        parcel.writeTypedList(mFamilyMembers);
        
        // Handle the scalar stuff after the lists
        parcel.writeInt(mIsActive ? 1 : 0);
        parcel.writeInt(mPremium ? 1 : 0);
        parcel.writeDouble(mPriceMonth);
        parcel.writeDouble(mPriceYear);
    }
    
    // Circle Members
    private String mId = null;
    private String mName = null;
    private CircleType mType = CircleType.BASIC;
    /**
     * The defaults below apply to the no-arg constructor. fromJson keeps them for any key that is
     * absent or null, so a circle with no "features" object still reports prices of 5.00 and
     * 50.00.
     */
    private String mColor = "ffffff";
    /**
     * Both constructors give this field an empty ArrayList. It becomes null only if null is passed
     * to setFamilyMembers, after which addFamilyMember throws NullPointerException.
     */
    private List<BProjectFamilyMember> mFamilyMembers;
    private int mMemberCount = 1;
    private int mUnreadMessages = 0;
    private boolean mIsActive = false;
    private boolean mPremium = false;
    private double mPriceMonth = 5.00;
    private double mPriceYear = 50.00;
    
    /**
     * Starting point for fromJson. Every field except the member list keeps its declared default.
     */
    public BProjectCircle() {
        mFamilyMembers = new ArrayList<BProjectFamilyMember>();
    }

    // Setters (all of them)
    public void setId(String id) {
        mId = id;
    }
    public void setName(String name) {
        mName = name;
    }
    public void setType(CircleType type) {
        mType = type;
    }
    /**
     * Trims and uppercases before the lookup, so " Type " and "type" resolve alike. Locale.ENGLISH
     * keeps the case mapping fixed on devices whose default locale maps letters differently, such
     * as Turkish "I". A null argument throws NullPointerException at trim().
     */
    public void setType(String type) {
        setType(CircleType.valueOf(type.trim().toUpperCase(Locale.ENGLISH)));
    }
    public void setColor(String color) {
        mColor = color;
    }
    public void setMemberCount(int memberCount) {
        mMemberCount = memberCount;
    }
    public void setUnreadMessages(int unreadMessages) {
        mUnreadMessages = unreadMessages;
    }
    public void setPremium(boolean premium) {
        mPremium = premium;
    }
    public void setActive(boolean isActive) {
        mIsActive = isActive;
    }
    public void setPriceMonth(double priceMonth) {
        mPriceMonth = priceMonth;
    }
    public void setPriceYear(double priceYear) {
        mPriceYear = priceYear;
    }
    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this circle, and the reverse is also true.
     */
    public void setFamilyMembers(List<BProjectFamilyMember> familyMembers) {
        mFamilyMembers = familyMembers;
    }
    /**
     * Swaps in a fresh list instead of calling clear(). A list handed in through setFamilyMembers
     * is therefore left unchanged.
     */
    public void clearFamilyMembers() {
        mFamilyMembers = new ArrayList<BProjectFamilyMember>();
    }
    public void addFamilyMember(BProjectFamilyMember familyMember) {
        mFamilyMembers.add(familyMember);
    }
    
    /**
     * Builds a circle from one JSON object. It returns null only for a Java null or JsonNull
     * argument. Any key may be missing, but a malformed value still throws from Gson's getAs calls
     * or from CircleType.valueOf, and that ends the whole parse. Being private, it is reached only
     * through fromJsonArray.
     */
    private static BProjectCircle fromJson(JsonObject jsonObject) {

        if (jsonObject != null) {
            if (!jsonObject.isJsonNull()) {
                BProjectCircle circle = new BProjectCircle();

                if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
                    String parsedId = jsonObject.get("id").getAsString();
                    circle.setId(parsedId);
                }
                if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
                    String parsedName = jsonObject.get("name").getAsString();
                    circle.setName(parsedName);
                }
                if (jsonObject.has("type") && !jsonObject.get("type").isJsonNull()) {
                    String parsedType = jsonObject.get("type").getAsString();
                    // Goes through setType(String), so for example " basic " is trimmed and
                    // uppercased to BASIC before the enum lookup.
                    circle.setType(parsedType);
                }
                if (jsonObject.has("color") && !jsonObject.get("color").isJsonNull()) {
                    String parsedColor = jsonObject.get("color").getAsString();
                    if (parsedColor != null) {
                        circle.setColor(parsedColor);
                    }
                }

                if (jsonObject.has("memberCount") && !jsonObject.get("memberCount").isJsonNull()) {
                    // "memberCount" is read from its own key and is never derived from the size of
                    // "members", so the two can disagree.
                    int parsedMemberCount = jsonObject.get("memberCount").getAsInt();
                    circle.setMemberCount(parsedMemberCount);
                }
                if (jsonObject.has("unreadMessages") && !jsonObject.get("unreadMessages").isJsonNull()) {
                    int parsedUnreadMessages = jsonObject.get("unreadMessages").getAsInt();
                    circle.setUnreadMessages(parsedUnreadMessages);
                }

                // Check for nested objects (a.k.a Family Members)
                if (jsonObject.has("members") && !jsonObject.get("members").isJsonNull()) {
                    // Replace any existing members with the parsed ones
                    circle.clearFamilyMembers();
                    
                    // Each element is converted with getAsJsonObject without a JsonNull check, so
                    // a null or non-object entry throws instead of being skipped.
                    JsonArray jsonFamilyMembers = jsonObject.get("members").getAsJsonArray();
                    final int totalFamilyMembers = jsonFamilyMembers.size();
                    for (int i = 0; i < totalFamilyMembers; i++) {
                        JsonObject jsonFamilyMember = jsonFamilyMembers.get(i).getAsJsonObject();
                        // Returns null for a member that lacks "id" or "name". Such members are
                        // dropped, so three array entries can yield a list of two.
                        BProjectFamilyMember parsedFamilyMember = BProjectFamilyMember.fromJson(jsonFamilyMember);
                        if (parsedFamilyMember != null) {
                            circle.addFamilyMember(parsedFamilyMember); // Store this circle's member
                        }
                    }
                }

                
                // Features
                if (jsonObject.has("features")) {
                    // Only a present, non-null "features" object updates the flags and prices. An
                    // absent key leaves the defaults with no log, while an explicit null logs and
                    // also keeps them.
                    JsonElement featureElement = jsonObject.get("features");
                    if (!featureElement.isJsonNull()) {
                        JsonObject jsonFeatures =  featureElement.getAsJsonObject();
                        if (jsonFeatures.has("active") && !jsonFeatures.get("active").isJsonNull()) {
                            boolean parsedIsActive = jsonFeatures.get("active").getAsBoolean();
                            circle.setActive(parsedIsActive);
                        }
                        if (jsonFeatures.has("premium") && !jsonFeatures.get("premium").isJsonNull()) {
                            boolean parsedPremium = jsonFeatures.get("premium").getAsBoolean();
                            circle.setPremium(parsedPremium);
                        }
                        if (jsonFeatures.has("priceMonth") && !jsonFeatures.get("priceMonth").isJsonNull()) {
                            double parsedPriceMonth = jsonFeatures.get("priceMonth").getAsDouble();
                            circle.setPriceMonth(parsedPriceMonth);
                        }
                        if (jsonFeatures.has("priceYear") && !jsonFeatures.get("priceYear").isJsonNull()) {
                            double parsedPriceYear = jsonFeatures.get("priceYear").getAsDouble();
                            circle.setPriceYear(parsedPriceYear);
                        }
                    }
                    else {
                        Log.e(logTag, "features is JsonNull");
                    }
                }

                // Runs for every circle that parses successfully and writes the full toString,
                // member details included, to the error log.
                Log.e(logTag, "PARSED CIRCLE: " + circle);
                return circle;
            }
            else {
                Log.e(logTag, "jsonObject is JsonNull");
            }
        }
        else {
            Log.e(logTag, "jsonObject == null");
        }
        
        return null;
    }
    
    /**
     * A null array gives null, and an empty array gives an empty list. JsonNull entries and
     * circles for which fromJson returns null are skipped, so the result can be shorter than the
     * input.
     */
    public static List<BProjectCircle> fromJsonArray(JsonArray jsonCircles) {
        if (jsonCircles != null) {
            List<BProjectCircle> circles = new ArrayList<BProjectCircle>();

            for (JsonElement element : jsonCircles) {
                if (!element.isJsonNull()) {
                    JsonObject jsonCircle = element.getAsJsonObject();
                    BProjectCircle parsedCircle = BProjectCircle.fromJson(jsonCircle);
                    
                    if (parsedCircle != null) { // circles that failed to parse are skipped
                        circles.add(parsedCircle);
                    }
                }
            }
            
            return circles;
        }
        else {
            return null;
        }
    }

    /**
     * Writes the same keys fromJson reads, nesting flags and prices under "features" and members
     * under "members", so the output can be passed back through fromJsonArray. A null circle gives
     * null.
     */
    public static JsonObject toJsonObject(BProjectCircle element) {
        if(element != null) {
            JsonObject json = new JsonObject();

            json.addProperty("id", element.mId);
            json.addProperty("name", element.mName);
            json.addProperty("type", element.mType.name());
            json.addProperty("color", element.mColor);
            json.addProperty("memberCount", element.mMemberCount);
            json.addProperty("unreadMessages", element.mUnreadMessages);

            // Hand it familyMembers for nested objects
            JsonArray familyMembers = new JsonArray();
            
            // A null member list is written as an empty "members" array.
            if (element.mFamilyMembers != null) {
                for (BProjectFamilyMember familyMember : element.mFamilyMembers) {
                    JsonObject familyMemberJson = BProjectFamilyMember.toJsonObject(familyMember);
                    if (familyMemberJson != null) {
                        familyMembers.add(familyMemberJson);
                    }
                }
            }
            
            // .adds to the JsonObject (circle object) the entire array
            json.add("members", familyMembers);
            
            // Build and add the feature object
            JsonObject jsonFeatures = new JsonObject();
            // The "features" object is always written, so all four values come back when fromJson
            // reads this output.
            jsonFeatures.addProperty("premium", element.mPremium);
            jsonFeatures.addProperty("priceMonth", element.mPriceMonth);
            jsonFeatures.addProperty("priceYear", element.mPriceYear);
            jsonFeatures.addProperty("active", element.mIsActive);
            
            json.add("features", jsonFeatures);
            
            return json;
        }
        else {
            return null;
        }
    }
    
    @Override
    public String toString() {
        return "BProjectCircle [mFamilyMembers=" + mFamilyMembers + ", mId=" + mId + ", mName=" + mName + ", mType=" + mType + ", mColor=" + mColor + ", mMemberCount=" + mMemberCount + ", mUnreadMessages=" + mUnreadMessages + ", mIsActive=" + mIsActive + ", mPremium=" + mPremium + ", mPriceMonth=" + mPriceMonth + ", mPriceYear=" + mPriceYear + "]";
    }
    @Override
    public int hashCode() {
        // Combines the fields into a hash in the usual 31-based chain. It covers the same fields
        // equals compares, so equal circles always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mColor == null) ? 0 : mColor.hashCode());
        result = prime * result + ((mFamilyMembers == null) ? 0 : mFamilyMembers.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        // 1231 and 1237 are the fixed values Boolean.hashCode uses for true and false.
        result = prime * result + (mIsActive ? 1231 : 1237);
        result = prime * result + mMemberCount;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + (mPremium ? 1231 : 1237);
        long temp;
        temp = Double.doubleToLongBits(mPriceMonth);
        // Folds the 64-bit pattern into an int. For example, 5.00 has bits 0x4014000000000000; XOR
        // with its upper half shifted down gives 0x4014000040140000, and the cast keeps
        // 0x40140000.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mPriceYear);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        result = prime * result + mUnreadMessages;
        
        return result;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // getClass() instead of instanceof means a subclass instance is never equal to a plain
        // BProjectCircle.
        if (getClass() != object.getClass())
            return false;

        BProjectCircle other = (BProjectCircle) object;
        if (mColor == null) {
            if (other.mColor != null)
                return false;
        } else if (!mColor.equals(other.mColor)) {
            return false;
        }
        if (mFamilyMembers == null) {
            if (other.mFamilyMembers != null)
                return false;
        } else if (!mFamilyMembers.equals(other.mFamilyMembers)) {
            return false;
        }
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId)) {
            return false;
        }
        if (mIsActive != other.mIsActive)
            return false;
        if (mMemberCount != other.mMemberCount)
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mPremium != other.mPremium)
            return false;
        if (Double.doubleToLongBits(mPriceMonth) != Double.doubleToLongBits(other.mPriceMonth))
            return false;
        if (Double.doubleToLongBits(mPriceYear) != Double.doubleToLongBits(other.mPriceYear))
            return false;
        // Enum constants are singletons, so identity comparison is enough here.
        if (mType != other.mType)
            return false;
        if (mUnreadMessages != other.mUnreadMessages)
            return false;
        return true;
    }
}

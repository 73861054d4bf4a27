/*
 * Holds one family member's profile, feature flags, last location and medical details, and
 * converts it between a server JSON object, Android parcels and map display decisions. fromJson
 * builds an instance from JSON, taking the phone number and a missing email from the
 * communications array and filling the medical lists through readLabelDescriptionArray.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * showOnMap, isConnected and the phone checks combine the feature flags, state and timestamp
 * freshness. hashCode uses only uid, which equals also requires to match, and equals can
 * optionally ignore the location fields.
 */
package com.miritec.android.data.family;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miritec.DistanceFormatter;
import com.miritec.MapLocationParser;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.models.Communication;
import com.miritec.android.models.Communication.ComType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable, and the getters return these same fields. Medical data is stored
 * as pairs of parallel lists, where entry i of a label list belongs to entry i of its description
 * list.
 */
public class FamilyMember implements Parcelable {
    private final static String LOG_TAG = "FamilyMember";

    //Json parameters
    public static final String JOIN_ID = "member_id";
    /**
     * These constants are JSON member names. fromJson reads the communications and medical keys,
     * but it reads other members by literal names such as "id" and "features".
     */
    public static final String USER_ID = "uid";
    public static final String ADMIN = "admin";
    public static final String ACCOUNT_ID = "account_id";
    public static final String EMAIL = "email";
    public static final String EMAIL_IS_LOGIN = "email_is_login";
    public static final String PHONE = "phone";
    public static final String CHANNEL = "channel";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String SHARE_LOCATION = "share_location";
    public static final String SHARE_OFF_TIMESTAMP = "share_off_timestamp";
    public static final String STATE = "state";

    public static final String LOCATION = "location";

    public static final String ON_DEMAND_LOCATION = "odl";
    public static final String SMARTPHONE = "smartphone";

    public static final String COMMUNICATIONS = "communications";

    public static final String MEDICAL = "medical";
    public static final String MEDICAL_DOCTORS = "doctors";
    public static final String MEDICAL_CONDITIONS = "medicalConditions";
    public static final String MEDICAL_ALLERGIES = "allergies";
    public static final String MEDICAL_MEDICATIONS = "medications";
    public static final String MEDICAL_INSTRUCTIONS  = "instructions";
    /**
     * A communication's channel is compared with this string exactly and case-sensitively, so a
     * channel such as "voice" is treated as email.
     */
    public static final String VOICE = "Voice";
    public static final String DEVICE_ENABLED = "device_enabled";
    public static final String INSTANT_ENABLED = "instant_enabled";
    public static final String IS_EMERGENCY_CONTACT = "isEmergencyContact";
    public static final String SHARE_LOCATION_PARAM = "shareLocation";

    /**
     * These are the values for odl. fromJson sets ODL_ACTIVE only when instantEnabled is
     * INSTANT_NEVER and sets ODL_UNAVAILABLE otherwise.
     */
    public static final int ODL_UNAVAILABLE = 1;
    public static final int ODL_ACTIVE = 2;

    /**
     * These are the values for status. statusToTxt and txtToStatus map them to and from text, and
     * anything unrecognised becomes STATUS_UNKNOWN.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_HELP = 1;
    public static final int STATUS_UNKNOWN = 2;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. showOnMap uses it as the freshness
     * window for both the location time and the share-off time.
     */
    public static final int SHOW_ON_MAP_TIMEOUT = (24*60 * 60 * 1000);


    /**
     * These are the values for instantEnabled, which fromJson copies directly from
     * "nonSmartphoneLocating" without a range check.
     */
    public static final int INSTANT_NEVER = 0;
    public static final int INSTANT_ACCEPTED = 1;
    public static final int INSTANT_PENDING = 2;
    public static final int INSTANT_DECLINED = 3;

    public boolean isAdmin = true;
    public String firstName = "";
    public String lastName = "";
    public String uid = "";
    public String personalPin = "";
    public String accountId = "";
    public String email  = "";
    public boolean isEmailLogin = true;

    public enum FamilyMemberSex {SEX_MALE, SEX_FEMALE, SEX_UNKNOWN}

    public String homeAddress = "";
    public String workAddress = "";
    public String schoolAddress = "";
    public String phoneNumber ="";
    public FamilyMemberSex sex = FamilyMemberSex.SEX_UNKNOWN;
    public String birthday  = "";
    /**
     * fromJson never sets status, so it stays STATUS_UNKNOWN there. Only the copy constructor and
     * the Parcel constructor carry a status value over.
     */
    public int status = STATUS_UNKNOWN;
    public String photoLink;

    /**
     * Both times are in milliseconds, and -1 means the value was never set; isFresh treats -1 as
     * stale for any realistic clock. fromJson converts the server's location timestamp from
     * seconds to milliseconds.
     */
    public long statusUpdatedTime = -1;
    public long locationUpdatedTime = -1;

    public int odl = ODL_UNAVAILABLE;
    public int instantEnabled = INSTANT_NEVER;
    public boolean deviceEnabled = true;
    public String instantPhone = null;
    public boolean smartphone = true;
    public boolean shareLocation = true;
    /**
     * Order matters here: parcels store state.ordinal() and decode it through State.values(), so
     * reordering or inserting constants changes how parcelled states read back.
     */
    public enum State {ACTIVE, STALE, INVITED, NOT_CONNECTED};
    /**
     * The value is in milliseconds and stays -1 when the server sends no shareOffTimestamp.
     */
    public long shareOffTimestamp  = -1;
    public State state = State.ACTIVE;

    /**
     * The no-argument and Location constructors create this object. The three-string constructor
     * and a null copy source leave it null, so getLocation, the address getters, hasValidLocation,
     * isConnected and toString need it assigned first.
     */
    public MapLocation location;
    /**
     * Only fromJson fills this list. The copy constructor and the parcel methods skip it, so
     * copies and unparcelled instances start with an empty list, and equals does not compare it.
     */
    public List<Communication> mCommunicationsList = new ArrayList<Communication>();

    public ArrayList<String> mInstructions = new ArrayList<String>();

    /**
     * Each label list pairs by index with the description list after it, and
     * readLabelDescriptionArray appends to both together so their lengths match.
     */
    public ArrayList<String> mDoctors = new ArrayList<String>();
    public ArrayList<String> mDoctorsDescriptions = new ArrayList<String>();

    public ArrayList<String> mAllergies = new ArrayList<String>();
    public ArrayList<String> mAllergyDescriptions = new ArrayList<String>();

    public ArrayList<String> mMedicalConditions = new ArrayList<String>();
    public ArrayList<String> mMedicalConditionDescriptions = new ArrayList<String>();

    public ArrayList<String> mMedications = new ArrayList<String>();
    public ArrayList<String> mMedicationDescriptions = new ArrayList<String>();

    public FamilyMember() {
    	location = new MapLocation();
    }

    public FamilyMember(Location l) {
    	location = new MapLocation(l);
    }

    /**
     * The location and medical lists are assigned by reference, so both objects share them and a
     * change made through either is visible in both. The communications list is not copied and
     * starts empty.
     */
    public FamilyMember(FamilyMember fm) {
        if (fm != null) {
            firstName = fm.getFirstName();
            lastName  = fm.getLastName();
            uid  = fm.getUserID();
            isAdmin = fm.isAdmin();
            personalPin  = fm.getPersonalPin();
            accountId = fm.accountId;
            email  = fm.getEmail();
            isEmailLogin = fm.isEmailLogin;
            sex = fm.sex;
            birthday = fm.birthday;
            status = fm.status;
            photoLink = fm.photoLink;

            this.birthday = fm.birthday;
            this.photoLink = fm.photoLink;
            this.statusUpdatedTime = fm.statusUpdatedTime;
            this.locationUpdatedTime = fm.locationUpdatedTime;
            this.homeAddress = fm.homeAddress;
            this.workAddress = fm.workAddress;
            this.schoolAddress = fm.schoolAddress;
            this.phoneNumber = fm.phoneNumber;
            this.odl = fm.odl;
            this.deviceEnabled = fm.deviceEnabled;
            this.instantEnabled = fm.instantEnabled;
            this.instantPhone = fm.instantPhone;
            this.location =  fm.location;
            this.mInstructions = fm.mInstructions;
            this.mAllergies = fm.mAllergies;
            this.mAllergyDescriptions = fm.mAllergyDescriptions;
            this.mMedicalConditions = fm.mMedicalConditions;
            this.mMedicalConditionDescriptions = fm.mMedicalConditionDescriptions;
            this.mMedications = fm.mMedications;
            this.mMedicationDescriptions = fm.mMedicationDescriptions;
            this.mDoctors = fm.mDoctors;
            this.mDoctorsDescriptions = fm.mDoctorsDescriptions;
            this.shareLocation = fm.shareLocation;
            this.shareOffTimestamp = fm.shareOffTimestamp;
            this.state = fm.state;
            this.smartphone = fm.smartphone;
        }
    }

    /**
     * Only the three names are set; location stays null, as described at the location field.
     */
    public FamilyMember(String firstName, String lastName, String uid) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.uid = uid;
    }

    /**
     * Members read with getString, getInt or getLong throw JSONException when absent, and that
     * aborts the whole parse. These include "id", "firstName", "lastName", "isAdmin", "gender" and
     * the flags inside "features". Members checked with isNull or read with opt* keep their
     * defaults when missing.
     */
    public static FamilyMember fromJson(JSONObject jsonMember) throws JSONException {
        FamilyMember fm = new FamilyMember();
        fm.uid = jsonMember.getString("id");
        fm.email = jsonMember.isNull("loginEmail")? null : jsonMember.getString("loginEmail");
        fm.firstName = jsonMember.getString("firstName");
        fm.lastName = jsonMember.getString("lastName");
        // Any positive number means the member is an admin; zero or a negative number does not.
        fm.isAdmin = jsonMember.getInt("isAdmin") > 0;

        // Only the exact strings "male" and "female" change sex. Any other value, including a
        // different letter case, leaves SEX_UNKNOWN.
        String gender = jsonMember.getString("gender");
        if (gender.equals("male")) {
            fm.sex = FamilyMemberSex.SEX_MALE;
        } else if (gender.equals("female")) {
            fm.sex = FamilyMemberSex.SEX_FEMALE;
        }

        if (!jsonMember.isNull("avatar")) {
            fm.photoLink = jsonMember.getString("avatar");
        }

        fm.personalPin = jsonMember.optString("pinNumber");
        fm.state = State.ACTIVE; // Default state

        // Whether "features" is present decides connectivity. Without it, state becomes
        // NOT_CONNECTED and the device flags keep their defaults.
        JSONObject jsonFeatures = jsonMember.optJSONObject("features");
        if (jsonFeatures != null) {
            fm.deviceEnabled = jsonFeatures.getInt("device") > 0;
            fm.smartphone = jsonFeatures.getInt("smartphone") > 0;
            fm.instantEnabled = jsonFeatures.getInt("nonSmartphoneLocating");
            // For example, nonSmartphoneLocating 0 (INSTANT_NEVER) gives ODL_ACTIVE, while 1, 2 or
            // 3 give ODL_UNAVAILABLE.
            fm.odl = fm.instantEnabled == INSTANT_NEVER? ODL_ACTIVE : ODL_UNAVAILABLE;
            fm.shareLocation = jsonFeatures.getInt("shareLocation") > 0;
            if (!jsonFeatures.isNull("shareOffTimestamp")) {
                // The server sends seconds, and multiplying by 1000 yields milliseconds that
                // showOnMap compares against System.currentTimeMillis. For example, 1,000 becomes
                // 1,000,000.
                fm.shareOffTimestamp = jsonFeatures.getLong("shareOffTimestamp") * 1000;
            }

            // "disconnected" is required and throws when missing, whereas "pendingInvite" below is
            // optional and defaults to 0.
            boolean disconnected =  (jsonFeatures.getInt("disconnected") > 0);
            if (disconnected) {
                fm.state = State.STALE;
            }

            // This check runs after the disconnected check, so a member flagged both ways ends up
            // INVITED rather than STALE.
            boolean invited = jsonFeatures.optInt("pendingInvite", 0) > 0;
            if (invited) {
                fm.state = State.INVITED;
            }
        } else {
            fm.state = State.NOT_CONNECTED;
        }

        if (!jsonMember.isNull("location")) {
            JSONObject jloc = jsonMember.getJSONObject("location");
            // The parser's result replaces the MapLocation made by the no-argument constructor.
            // The "timestamp" member must exist inside "location", or JSONException is thrown.
            fm.location = MapLocationParser.parse(jloc);
            fm.locationUpdatedTime = jloc.getLong("timestamp") * 1000;
        }

        if(!jsonMember.isNull(COMMUNICATIONS)){
            JSONArray jsonCommunications = jsonMember.getJSONArray(COMMUNICATIONS);
            int comSize = jsonCommunications.length();
            if(comSize > 0){
                for(int i = 0; i < comSize; ++ i){
                    JSONObject jsonCom = jsonCommunications.getJSONObject(i);
                    ComType comType;
                    // Entries are kept in array order, and any channel other than exactly "Voice"
                    // is stored as ComType.EMAIL.
                    if(jsonCom.optString(CHANNEL).equals(VOICE)){
                        comType = ComType.VOICE;
                    }else{
                        comType = ComType.EMAIL;
                    }
                    String value = jsonCom.optString(VALUE);
                    // A missing value or type becomes an empty string through optString. A missing
                    // isEmergencyContact counts as false, and any nonzero value counts as true.
                    fm.mCommunicationsList.add(new Communication(comType, value, jsonCom.optString(TYPE), jsonCom.optInt(IS_EMERGENCY_CONTACT, 0)!=0));

                    //First non-empty voice value becomes the phone number, first email value the email if none is set
                    if(comType==ComType.VOICE && TextUtils.isEmpty(fm.phoneNumber) && !TextUtils.isEmpty(value)){
                        fm.phoneNumber = value;
                    }else if(fm.email==null && comType==ComType.EMAIL){
                        fm.email = value;
                    }
                }
            }
        }

        // Instructions arrive as a plain string array. The other four sections are arrays of
        // objects, each with "label" and "description".
        if (!jsonMember.isNull(MEDICAL)) {
            JSONObject jsonMedical = jsonMember.getJSONObject(MEDICAL);
            JSONArray jsonInstructions = jsonMedical.optJSONArray(MEDICAL_INSTRUCTIONS);

            if (jsonInstructions != null) {
                int size = jsonInstructions.length();
                for(int i=0; i < size; i++) {
                    fm.mInstructions.add(jsonInstructions.getString(i));
                }
            }

            JSONArray jsonDoctors = jsonMedical.optJSONArray(MEDICAL_DOCTORS);
            readLabelDescriptionArray(jsonDoctors, fm.mDoctors, fm.mDoctorsDescriptions);

            JSONArray jsonConditions = jsonMedical.optJSONArray(MEDICAL_CONDITIONS);
            readLabelDescriptionArray(jsonConditions, fm.mMedicalConditions, fm.mMedicalConditionDescriptions);

            JSONArray jsonMedications = jsonMedical.optJSONArray(MEDICAL_MEDICATIONS);
            readLabelDescriptionArray(jsonMedications, fm.mMedications, fm.mMedicationDescriptions);

            JSONArray jsonAllergies = jsonMedical.optJSONArray(MEDICAL_ALLERGIES);
            readLabelDescriptionArray(jsonAllergies, fm.mAllergies, fm.mAllergyDescriptions);
        }
        
        return fm;
	}

    @Override
    public String toString() {
        // Only STALE prints "stale"; ACTIVE, INVITED and NOT_CONNECTED all print "active".
        String stale = state == State.STALE? "stale" : "active";
        String valid = hasValidLocation()? "valid location" : "invalid location";
        return getUserID() + " " + getFullName() + " " + stale + " " + valid;
    	
    }

    public Location getLocation() {
    	return location.getLocation();
    }

    public String getPersonalPin() {
        return personalPin;
    }

    /**
     * A single space is added only when both names are non-empty. For example, "Ann" with "" gives
     * "Ann", "" with "Lee" gives "Lee", and two empty names return firstName unchanged.
     */
    public String getFullName() {
        String fullName;

        if (TextUtils.isEmpty(lastName)) {
            fullName = firstName;
        } else if (TextUtils.isEmpty(firstName)) {
            fullName = lastName;
        } else {
            fullName = firstName + " " + lastName;
        }
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
    
    public String getUserID() {
        return uid;
    }
    
    public String getInstantPhone(){
    	return instantPhone;
    }
    
    public int getInstantUpdateStatus(){
    	return instantEnabled;
    }
    
    public long getLastLocationUpdate(){
    	return locationUpdatedTime;
    }
    
    public int getLocateOnDemandType(){
        return odl;
    }
    
    public int getStatus(){
    	return status;
    }

    public long getLastStatusUpdate() {
    	return statusUpdatedTime;
    }
 
    public String getEmail () {
        return email;
    }

    /**
     * The index-based medical getters below require 0 <= index < the matching count, and a
     * description at index i belongs to the label at the same i.
     */
    public int getMedicalConditionCount() {
        return mMedicalConditions.size();
    }

    public String getMedicalCondition(int index) {
        return mMedicalConditions.get(index);
    }

    public String getMedicalConditionDescription(int index) {
        return mMedicalConditionDescriptions.get(index);
    }

    public int getMedicationCount() {
        return mMedications.size();
    }

    public String getMedication(int index) {
        return mMedications.get(index);
    }

    public String getMedicationDescription(int index) {
        return mMedicationDescriptions.get(index);
    }

    public int getAllergyCount() {
        return mAllergies.size();
    }

    public String getAllergy(int index) {
        return mAllergies.get(index);
    }

    public String getAllergyDescription(int index) {
        return mAllergyDescriptions.get(index);
    }

    public int getDoctorCount() {
        return mDoctors.size();
    }

    public String getDoctor(int index) {
        return mDoctors.get(index);
    }

    public String getDoctorDescription(int index) {
        return mDoctorsDescriptions.get(index);
    }

    /**
     * This returns the live list, so a caller that changes it changes this member.
     */
    public List<String> getInstructions() {
        return mInstructions;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the format that the Parcel constructor reads back, so adding or
     * moving a field needs the same change there. sex is encoded as "m", "f" or "u".
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(uid);
        dest.writeInt(isAdmin ? 1 : 0);
        dest.writeString(personalPin);
        dest.writeString(accountId);
        dest.writeString(email);
        dest.writeInt(isEmailLogin ? 1 : 0);
        dest.writeString(sex == FamilyMemberSex.SEX_MALE? "m" : sex == FamilyMemberSex.SEX_FEMALE? "f" : "u");
        dest.writeString(birthday);
        dest.writeInt(status);
        dest.writeString(photoLink);
        dest.writeLong(statusUpdatedTime);
        dest.writeLong(locationUpdatedTime);
        dest.writeString(homeAddress);
        dest.writeString(workAddress);
        dest.writeString(schoolAddress);
        dest.writeString(phoneNumber);
        dest.writeInt(odl);
        dest.writeInt(deviceEnabled ?  1: 0);
        dest.writeInt(instantEnabled);
        dest.writeString(instantPhone);
        dest.writeParcelable(location, 1);
        dest.writeStringList(mInstructions);
        dest.writeStringList(mAllergies);
        dest.writeStringList(mAllergyDescriptions);
        dest.writeStringList(mMedicalConditions);
        dest.writeStringList(mMedicalConditionDescriptions);
        dest.writeStringList(mMedications);
        dest.writeStringList(mMedicationDescriptions);
        dest.writeStringList(mDoctors);
        dest.writeStringList(mDoctorsDescriptions);
        dest.writeInt(shareLocation ?  1: 0);
        dest.writeLong(shareOffTimestamp);
        dest.writeInt(state.ordinal());
        dest.writeInt(smartphone ?  1: 0);
    }

    /**
     * Android calls this to rebuild instances from a parcel through the Parcel constructor, and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<FamilyMember> CREATOR = new Creator<FamilyMember>() {

        public FamilyMember createFromParcel(Parcel source) {
            return new FamilyMember(source);
        }

        public FamilyMember[] newArray(int size) {
            return new FamilyMember[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel wrote them; any mismatch shifts every
     * value read after it.
     */
    public FamilyMember(Parcel src) {
        firstName = src.readString();
        lastName = src.readString();
        uid = src.readString();
        isAdmin = src.readInt()  > 0;
        personalPin = src.readString();
        accountId = src.readString();
        email = src.readString();
        isEmailLogin = src.readInt()  > 0;

        String parselSex = src.readString();
        // "u" or any other code leaves the default SEX_UNKNOWN.
        if ("m".equals(parselSex)) {
            sex = FamilyMemberSex.SEX_MALE;
        } else if ("f".equals(parselSex)) {
            sex = FamilyMemberSex.SEX_FEMALE;
        }
        birthday = src.readString();
        status = src.readInt();

        photoLink = src.readString();
        statusUpdatedTime = src.readLong();
        locationUpdatedTime = src.readLong();
        homeAddress = src.readString();
        workAddress = src.readString();
        schoolAddress = src.readString();
        phoneNumber = src.readString();
        odl = src.readInt();
        deviceEnabled = src.readInt() > 0;
        instantEnabled = src.readInt();
        instantPhone = src.readString();
        location = src.readParcelable(MapLocation.class.getClassLoader());

        // The lists created by the field initializers are filled in the same order as they were
        // written.
        src.readStringList(mInstructions);
        src.readStringList(mAllergies);
        src.readStringList(mAllergyDescriptions);
        src.readStringList(mMedicalConditions);
        src.readStringList(mMedicalConditionDescriptions);
        src.readStringList(mMedications);
        src.readStringList(mMedicationDescriptions);
        src.readStringList(mDoctors);
        src.readStringList(mDoctorsDescriptions);
        shareLocation = src.readInt() > 0;
        shareOffTimestamp = src.readLong();
        // An ordinal outside the State range throws ArrayIndexOutOfBoundsException.
        state = State.values()[src.readInt()];
        smartphone = src.readInt() > 0;
    }

    @Override
    public boolean equals(Object obj) {
    	return equals(obj, true);
    }

    @Override
    public int hashCode() {
        // Members that compare equal share a uid and therefore a hash code, and a null uid hashes
        // to 0.
        return uid == null ? 0 : uid.hashCode();
    }

    /**
     * Passing withLocation false skips locationUpdatedTime and location, so two members that
     * differ only in position compare equal. The description lists, communications and odl are
     * never compared. The same object gives true, and null or a non-FamilyMember gives false.
     */
    public boolean equals(Object obj, boolean withLocation) {
        boolean equals = true;

        if (obj != this) {
            if (!(obj instanceof FamilyMember)) {
                equals = false;
            } else {
                FamilyMember fm = (FamilyMember) obj;
                equals = DistanceFormatter.equal(fm.uid, uid) &&
                        DistanceFormatter.equal(fm.firstName, firstName)  &&
                        DistanceFormatter.equal(fm.lastName, lastName)  &&
                        DistanceFormatter.equal(fm.personalPin, personalPin)  &&
                        DistanceFormatter.equal(fm.accountId, accountId) &&
                        DistanceFormatter.equal(fm.email, email) &&
                        fm.isEmailLogin == isEmailLogin &&
                        DistanceFormatter.equal(fm.sex, sex) &&
                        fm.isAdmin == isAdmin &&
                        DistanceFormatter.equal(fm.birthday, birthday) &&
                        fm.status ==  status &&
                        DistanceFormatter.equal(fm.photoLink, photoLink)  &&
                        DistanceFormatter.equal(fm.statusUpdatedTime, statusUpdatedTime) &&
                        !(withLocation && !DistanceFormatter.equal(fm.locationUpdatedTime, locationUpdatedTime))  &&
                        DistanceFormatter.equal(fm.homeAddress, homeAddress) &&
                        DistanceFormatter.equal(fm.workAddress, workAddress) &&
                        DistanceFormatter.equal(fm.schoolAddress, schoolAddress) &&
                        DistanceFormatter.equal(fm.phoneNumber, phoneNumber) &&
                        fm.instantEnabled == instantEnabled &&
                        fm.shareLocation ==  shareLocation &&
                        fm.shareOffTimestamp == shareOffTimestamp &&
                        fm.state == state &&
                        fm.deviceEnabled == deviceEnabled &&
                        DistanceFormatter.equal(fm.instantPhone, instantPhone) &&
                        DistanceFormatter.equal(fm.mDoctors, mDoctors) &&
                        DistanceFormatter.equal(fm.mInstructions, mInstructions) &&
                        DistanceFormatter.equal(fm.mAllergies, mAllergies) &&
                        DistanceFormatter.equal(fm.mMedicalConditions, mMedicalConditions) &&
                        DistanceFormatter.equal(fm.mMedications, mMedications) &&
                        !(withLocation && !DistanceFormatter.equal(fm.location, location)) &&
                        DistanceFormatter.equal(fm.smartphone, smartphone);
            }
        }
        return equals;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * The address getters delegate to location, so location must be non-null.
     */
    public String getAddress1() {
        return location.getAddress1();
    }

    public String getAddress2() {
        return location.getAddress2();
    }

    public String getAddress(String separator) {
        return location.getAddress(separator);
    }

    public String getAddress() {
        return location.getAddress();
    }

    public boolean isAddressSpecified() {
        return location.isAddressSpecified();
    }

    /**
     * For example, ["a","b"] gives "a,b", and a null or empty list gives "".
     */
    private static String joinToString(List<String> list) {
        return list == null || list.size() == 0? "" : TextUtils.join(",", list);
    }

    /**
     * The result is true with a valid location or when instantEnabled is INSTANT_ACCEPTED,
     * regardless of state.
     */
    public boolean isConnected() {
        return location.hasValidLocation() || getInstantUpdateStatus() == INSTANT_ACCEPTED;
    }

    public String getPhoneNumber() {
        return phoneNumber;    
    }

    /**
     * Feature phones always show. Other members need a valid location and ACTIVE state, plus
     * location sharing turned on, a location updated within one day, or sharing turned off within
     * one day. For example, with shareLocation false and shareOffTimestamp two hours ago, isFresh
     * passes and the member still shows.
     */
    public boolean showOnMap() {
        return hasFeaturePhone() || (hasValidLocation() && state == State.ACTIVE &&
                (shareLocation || isFresh(locationUpdatedTime, SHOW_ON_MAP_TIMEOUT) ||
                 isFresh(shareOffTimestamp, SHOW_ON_MAP_TIMEOUT) ));
    }

    public boolean hasValidLocation() {
        return location.hasValidLocation();
    }

    /**
     * The result is true when timestamp lies within interval milliseconds before now, or at any
     * point in the future. For example, with interval 86,400,000, a timestamp one hour ago gives
     * true and -1 gives false.
     */
    public boolean isFresh(long timestamp, long interval) {
        return timestamp >= System.currentTimeMillis() - interval;
    }

    /**
     * When deviceEnabled is false, both this method and hasSmartPhone return false.
     */
    public boolean hasFeaturePhone() {
        return deviceEnabled && !smartphone;
    }

    public boolean hasSmartPhone() {
        return deviceEnabled && smartphone;
    }

    /**
     * Each object adds one label and one description. A missing "label" or "description" throws
     * JSONException, which propagates out of fromJson, and a null array adds nothing.
     */
    private static void readLabelDescriptionArray(JSONArray jsonArray, List<String> labels, List<String>descriptions)
            throws JSONException {
        if (jsonArray != null) {
            int size= jsonArray.length();
            for(int i=0; i < size; i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                labels.add(jsonItem.getString("label"));
                descriptions.add(jsonItem.getString("description"));
            }
        }
    }

    /**
     * Any int other than STATUS_OK and STATUS_HELP, including STATUS_UNKNOWN, gives
     * "STATUS_UNKNOWN".
     */
    public static String statusToTxt(int status) {
        String txt;
        switch(status) {
            case FamilyMember.STATUS_HELP:
                txt ="STATUS_HELP";
                break;
            case FamilyMember.STATUS_OK:
                txt = "STATUS_OK";
                break;
            default:
                txt = "STATUS_UNKNOWN";
        }
        return txt;
    }

    /**
     * This is the reverse of statusToTxt. Matching is exact and case-sensitive, and null or
     * unrecognised text gives STATUS_UNKNOWN.
     */
    private static int txtToStatus(String status) {
        int intStatus = FamilyMember.STATUS_UNKNOWN;
        if (status != null) {
            if (status.equals("STATUS_HELP")) {
                intStatus = FamilyMember.STATUS_HELP;
            } else if (status.equals("STATUS_OK")) {
                intStatus = FamilyMember.STATUS_OK;
            }
        }
        return intStatus;
    }

    /**
     * The split happens only on a comma followed by one space, so "a, b" adds two entries while
     * "a,b" adds one. Null or empty input adds nothing.
     */
    private static void fillList(List<String> list, String values) {
        if (!TextUtils.isEmpty(values)) {
            list.addAll(Arrays.asList(values.split(", ")));
        }
    }

	/**
	 * fm must be non-null. Only uid, the names, the admin flag and the photo link are copied;
	 * every other field, including a fresh MapLocation, keeps the no-argument constructor's
	 * defaults.
	 */
	public static FamilyMember makeShallowCopy(FamilyMember fm) {
		FamilyMember newFm = new FamilyMember();
		newFm.uid = fm.uid;
		newFm.firstName = fm.firstName;
		newFm.lastName = fm.lastName;
		newFm.isAdmin = fm.isAdmin;
		newFm.photoLink = fm.photoLink;
		return newFm;
	}
}

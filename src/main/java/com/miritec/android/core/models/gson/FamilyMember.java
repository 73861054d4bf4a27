package com.miritec.android.core.models.gson;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.miritec.android.core.GsonDeserializers;
import com.miritec.android.core.UserManager;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.utils.Hashes;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Member model that is filled from JSON through Gson and passed between components as a
 * Parcelable. The JSON and parcel layouts are defined separately, in fromJson/toJson and in the
 * Parcel constructor/writeToParcel.
 */
public class FamilyMember implements Parcelable {

	public static final String FAKE_ALL_ID = "*";
	public static final String FAKE_LIFE360_ID = "Life360";
	public static final String PARAM_SHARE_LOCATION = "shareLocation";
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
	 */
	public static final int SHOW_ON_MAP_TIMEOUT = 86400000; // 24 hours

	private static final String LOG_TAG = "FamilyMember";

	public static enum State {
		ACTIVE, STALE, INVITED, NOT_CONNECTED
	};

	public String id = "";
	public String firstName = "";
	public String lastName = "";
	public boolean isAdmin = true;
	public String loginEmail = "";
	public FamilyMemberFeatures features = FamilyMemberFeatures.defaultInstance();
	public FamilyMemberRelationGroup relation = FamilyMemberRelationGroup.defaultInstance();
	public FamilyMemberIssues issues = FamilyMemberIssues.defaultInstance();
	public List<FamilyMemberCommunication> communications = new ArrayList<FamilyMemberCommunication>();
	public FamilyMemberMedical medical = FamilyMemberMedical.defaultInstance();
	/**
	 * Gson skips transient fields, so this field never appears in JSON; fromJson fills it from the
	 * VOICE communication. It is not written to the parcel either, so an unparcelled member starts
	 * with an empty string here.
	 */
	public transient String phoneNumber = "";
	
	public String avatar;
	public long createdAt;
	public String circleId;
	public int position;
	
	/**
	 * Cached result of hashCode(). 0 means not yet computed, so a hash that really comes out as 0
	 * is recomputed on every call.
	 */
	private int hashCode;
	/**
	 * Null until isCurrentUser has found a user id to compare with; after that it holds the answer
	 * for the lifetime of this object.
	 */
	private Boolean mIsCurrentUser;
	
	public MapLocation location;

	public FamilyMember() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each optional part is preceded
	 * by an int flag, 1 if present and 0 if absent.
	 */
	public FamilyMember(Parcel in) {
		super();

		this.firstName = in.readString();
		this.lastName = in.readString();
		this.id = in.readString();
		this.isAdmin = (in.readInt() > 0);
		this.loginEmail = in.readString();
		this.avatar = in.readString();
		this.createdAt = in.readLong();
		this.position = in.readInt();
		this.circleId = in.readString();

		// Communications
		boolean hasEvents = (in.readInt() > 0);
		// When the flag is 0 the field keeps its initializer, so a null list or part written by
		// writeToParcel comes back as an empty list or a default instance, never as null.
		if (hasEvents) {
			this.communications = new ArrayList<FamilyMemberCommunication>();
			in.readTypedList(this.communications, FamilyMemberCommunication.CREATOR);
		}

		// Location
		boolean hasLocation = (in.readInt() > 0);
		if (hasLocation) {
			// MapLocation's class loader is passed so the parcel can instantiate that class.
			this.location = (MapLocation) in.readParcelable(MapLocation.class.getClassLoader());
		}

		// Features
		boolean hasFeatures = (in.readInt() > 0);
		if (hasFeatures) {
			// Features, relation, issues and medical are read inline through their CREATORs, with
			// no class name in the stream. This must mirror the direct writeToParcel calls in
			// writeToParcel.
			this.features = FamilyMemberFeatures.CREATOR.createFromParcel(in);
		}

		// Relation
		boolean hasRelation = (in.readInt() > 0);
		if (hasRelation) {
			this.relation = FamilyMemberRelationGroup.CREATOR.createFromParcel(in);
		}

		// Issues
		boolean hasIssues = (in.readInt() > 0);
		if (hasIssues) {
			this.issues = FamilyMemberIssues.CREATOR.createFromParcel(in);
		}

		// Medical
		boolean hasMedical = (in.readInt() > 0);
		if (hasMedical) {
			this.medical = FamilyMemberMedical.CREATOR.createFromParcel(in);
		}

	}

	public static final Parcelable.Creator<FamilyMember> CREATOR = new Parcelable.Creator<FamilyMember>() {
		@Override
		public FamilyMember createFromParcel(Parcel in) {
			return new FamilyMember(in);
		}

		@Override
		public FamilyMember[] newArray(int size) {
			return new FamilyMember[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/** copy constructor */
	public FamilyMember(FamilyMember other) {
		super();

		if (other == null) {
			return;
		}

		id = other.getId();
		firstName = other.getFirstName();
		lastName = other.getLastName();
		isAdmin = other.isAdmin();
		// getEmail() falls back to the first EMAIL communication, so the copy can have a
		// loginEmail even where the source's loginEmail is empty.
		loginEmail = other.getEmail();
		avatar = other.avatar;
		createdAt = other.createdAt;
		circleId = other.circleId;
		position = other.position;
		
		if (other.communications != null) {
			communications = new ArrayList<FamilyMemberCommunication>(other.communications);
		}

		features = other.features;

		if (other.location != null) {
			location = new MapLocation(other.location);
		}

		medical = other.medical;
		relation = other.relation;
		issues = other.issues;
		phoneNumber = other.phoneNumber;
	}

	public FamilyMember(String firstName, String lastName, String id) {
		super();
		this.firstName = firstName;
		this.lastName = lastName;
		this.id = id;
	}

	public FamilyMember(String firstName, String lastName, String id, FamilyMemberFeatures features) {
		super();
		this.firstName = firstName;
		this.lastName = lastName;
		this.id = id;
		this.features = features;
	}

	// Method for creating a fast shallow copy of a family member
	public static FamilyMember makeShallowCopy(FamilyMember currentMember) {
		FamilyMember result = new FamilyMember();
		result.id = currentMember.id;
		result.firstName = currentMember.firstName;
		result.lastName = currentMember.lastName;
		result.isAdmin = currentMember.isAdmin;
		result.avatar = currentMember.avatar;
		return result;
	}

	/** 
	 * This is a fake family member standing for everyone.  It has
	 * no location or other valuable info.
	 */
	public static FamilyMember getFakeAllMember(Context context) {

		// Callers tell this member apart by FAKE_ALL_ID, not by its name, which is localized.
		FamilyMember fakeAll = new FamilyMember();
		fakeAll.firstName = context.getString(R.string.all);
		fakeAll.id = FAKE_ALL_ID;

		return fakeAll;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.id);
		dest.writeInt(this.isAdmin ? 1 : 0);
		dest.writeString(this.loginEmail);
		dest.writeString(this.avatar);
		dest.writeLong(this.createdAt);
		dest.writeInt(this.position);
		dest.writeString(this.circleId);

		// Communications
		dest.writeInt((this.communications != null) ? 1 : 0);
		if (this.communications != null) {
			dest.writeTypedList(this.communications);
		}

		// Location
		dest.writeInt((this.location != null) ? 1 : 0);
		if (this.location != null) {
			// Written with writeParcelable, which is read back with readParcelable.
			dest.writeParcelable(this.location, 0);
		}

		// Features
		dest.writeInt((this.features != null) ? 1 : 0);
		if (this.features != null) {
			this.features.writeToParcel(dest, flags);
		}

		// Relation
		dest.writeInt((this.relation != null) ? 1 : 0);
		if (this.relation != null) {
			this.relation.writeToParcel(dest, flags);
		}

		// Issues
		dest.writeInt((this.issues != null) ? 1 : 0);
		if (this.issues != null) {
			this.issues.writeToParcel(dest, flags);
		}

		// Medical
		dest.writeInt((this.medical != null) ? 1 : 0);
		if (this.medical != null) {
			this.medical.writeToParcel(dest, flags);
		}

	}

	/** convert json string to java object */
	public static FamilyMember fromJson(String jsonFamilyMember) {

		Gson gson = new GsonBuilder()
				.registerTypeAdapter(boolean.class, new GsonDeserializers.BooleanDeserializer())
				.registerTypeAdapter(MapLocation.class,
						new GsonDeserializers.MapLocationDeserializer())
				.registerTypeAdapter(FamilyMemberRelationGroup.class,
						new GsonDeserializers.FamilyMemberRelationGroupDeserializer())
				.create();

		FamilyMember fm = gson.fromJson(jsonFamilyMember, FamilyMember.class);

		if (null == fm.medical) {
			fm.medical = FamilyMemberMedical.defaultInstance();
		}

		// Get the phone number from the voice communication
		for (FamilyMemberCommunication communication : fm.communications) {
			if (communication.channel == FamilyMemberCommunication.Channel.VOICE) {
				fm.phoneNumber = communication.value;
			}
		}

		if (null == fm.relation) {
			fm.relation = FamilyMemberRelationGroup.defaultInstance();
		}

		return fm;
	}
	
	/** convert java object to json string */
	public String toJson() {

		Gson gson = new GsonBuilder()
				.registerTypeAdapter(boolean.class, new GsonDeserializers.BooleanDeserializer())
				.registerTypeAdapter(MapLocation.class,
						new GsonDeserializers.MapLocationDeserializer())
				.registerTypeAdapter(FamilyMemberRelationGroup.class,
						new GsonDeserializers.FamilyMemberRelationGroupDeserializer())
				.create();

		String json = gson.toJson(this, FamilyMember.class);

		return json;
	}

	/** convert java object to string */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:") .append(getId() != null ? getId() : "")
			.append(" Name:") .append(getFullName() != null ? getFullName() : "")
			.append(" email:") .append(getEmail() != null ? getEmail() : "") 
			.append(" state:") .append(getState() != null ? getState().name() : "statenull")
			.append(" hasValidLocation:") .append(hasValidLocation())
			.append(" avatar:") .append(avatar != null ? avatar : "")
			.append(" isAdmin:") .append(isAdmin)
			.append(FamilyMemberFeatures.toString(features));
		return sb.toString();
	}

    /**
     * Returns the family member location. This may be null if it isn't set yet.
     *
     * @return The family member location.
     */
	public MapLocation getLocation() {
		return location;
	}

	public LatLng getLatLng() {
		return (location != null) ? location.getPoint() : null;
	}


	/**
	 * Returns the member phone number as a string in E.164 format.
	 */
	public String getE164PhoneNumberString() {

		// Use the cached phone number if there is one
		if (!TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber;
		}
		
		for (FamilyMemberCommunication communication : communications) {
			if (communication.channel == FamilyMemberCommunication.Channel.VOICE) {
				return communication.value;
			}
		}

		return null;
	}

	/** Return this family member phone number */
	public PhoneNumber getPhoneNumber() {

		if (!TextUtils.isEmpty(phoneNumber)) {

			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

			try {
				PhoneNumber number = phoneUtil.parse(phoneNumber, null);
				return number;
			} catch (NumberParseException e) {
				L360Log.LOGE(LOG_TAG, "Error parsing phone number:" + (TextUtils.isEmpty(phoneNumber) ? "INVALID" : phoneNumber), e);
				return null;
			}

		} else {
			L360Log.LOGE(LOG_TAG, "No phone number set for:" + (TextUtils.isEmpty(id) ? "NO_ID" : id));
			return null;
		}
	}

	/** Return this family member phone number as a string, the national # data only. */
	public String getPhoneNumberString() {
		PhoneNumber number = getPhoneNumber();
		// National part of the parsed number with everything but digits removed, or null when
		// getPhoneNumber fails.
		return (number != null) ? I18nPhoneUtils.stripNonDigits(I18nPhoneUtils.getNationalNumber(number)) : null;
	}

	/**
	 * Get full name, using first and last names.
	 * 
	 * @return the full name
	 */
	public String getFullName() {

		// If both names are empty, firstName is returned as is, so the result can be empty or
		// null. "Ann" and "Lee" give "Ann Lee".
		if (TextUtils.isEmpty(lastName)) {
			return firstName;
		}
		if (TextUtils.isEmpty(firstName)) {
			return lastName;
		}

		return firstName + " " + lastName;
	}

	/** @return first name */
	public String getFirstName() {
		return firstName;
	}

	/** @return last name */
	public String getLastName() {
		return lastName;
	}

	/** @return id */
	public String getId() {
		return id;
	}

	public boolean getNonSmartphoneLocating() {
		// features must not be null here.
		return features.nonSmartphoneLocating;
	}

	public long getLastLocationUpdate() {
		// 0 when there is no location.
		return (location != null) ? location.getTime() : 0L;
	}

	/** @return email */
	public String getEmail() {

		// loginEmail wins. Otherwise the first EMAIL communication is used, and null is returned
		// when neither exists.
		if (!TextUtils.isEmpty(loginEmail)) {
			return loginEmail;
		}

		for (FamilyMemberCommunication communication : communications) {
			if (communication.channel == FamilyMemberCommunication.Channel.EMAIL) {
				return communication.value;
			}
		}

		return null;
	}

	public State getState() {

        if (features == null || issues == null) {
            return State.NOT_CONNECTED;
        } else if (issues.disconnected) {
			return State.STALE;
		}
		return State.ACTIVE;

	}

	public int getMedicalConditionCount() {
		// medical must be non-null. fromJson and the constructors ensure it unless it is set to
		// null directly. Index getters throw for an index outside the list.
		return medical.medicalConditions.size();
	}

	public FamilyMemberMedicalDescription getMedicalCondition(int index) {
		return medical.medicalConditions.get(index);
	}

	public int getMedicationCount() {
		return medical.medications.size();
	}

	public FamilyMemberMedicalDescription getMedication(int index) {
		return medical.medications.get(index);
	}

	public int getAllergyCount() {
		return medical.allergies.size();
	}

	public FamilyMemberMedicalDescription getAllergy(int index) {
		return medical.allergies.get(index);
	}

	public int getDoctorCount() {
		return medical.doctors.size();
	}

	public FamilyMemberMedicalDescription getDoctor(int index) {
		return medical.doctors.get(index);
	}

	public List<String> getInstructions() {
		return medical.instructions;
	}

	/**
	 * Compare this Member with other, ignoring the location
	 * 
	 * @param other
	 * @return true if properties are equal, false otherwise
	 */
	public boolean equalsExcludeLocation(FamilyMember other) {
		if (other == this) {
			return true;
		}
		if (other == null) {
			return false;
		}

		if (!TextUtils.equals(id, other.id)
				|| !TextUtils.equals(firstName, other.firstName)
				|| !TextUtils.equals(lastName, other.lastName) 
				|| isAdmin != other.isAdmin
				|| !TextUtils.equals(loginEmail, other.loginEmail)
                || !TextUtils.equals(avatar, other.avatar)
				|| createdAt != other.createdAt
				|| !TextUtils.equals(circleId, other.circleId) 
				|| (features == null ? other.features != null : !features.equals(other.features)) 
				|| (relation == null ? other.relation != null : !relation.equals(other.relation))
				|| (issues == null ? other.issues != null : !issues.equals(other.issues)) 
				|| (communications == null ? other.communications != null : !communications.equals(other.communications))
				|| (medical == null ? other.medical != null : !medical.equals(other.medical))) {
			return false;
		}

		// Must be equal.
		return true;
	}

	@Override
	public boolean equals(Object other) {

		// Use fast comparison if possible
		if (other == this) {
			return true;
		}
		if (!(other instanceof FamilyMember)) {
			return false;
		}

		FamilyMember that = (FamilyMember)other;
		// Same as equalsExcludeLocation plus location, so two members that differ only in location
		// are not equal.
		return equalsExcludeLocation(that) && ((this.location == null) ? that.location == null : this.location.equals(that.location));

	}

	@Override
	public int hashCode() {
		// Combines the same fields equals compares, including location and excluding position and
		// phoneNumber, so equal members get equal hashes.
		int result = hashCode;
		if (result == 0) {
			result = 17; 
			result = 31 * result + (id == null ? 0 : id.hashCode());  
			result = 31 * result + (firstName == null ? 0 : firstName.hashCode()); 
			result = 31 * result + (lastName == null ? 0 : lastName.hashCode()); 
			result = 31 * result + (isAdmin ? 1 : 0);
			result = 31 * result + (loginEmail == null ? 0 : loginEmail.hashCode()); 
			result = 31 * result + (avatar == null ? 0 : avatar.hashCode()); 
			result = 31 * result + Hashes.hashLong(createdAt);
			result = 31 * result + (circleId == null ? 0 : circleId.hashCode());
			result = 31 * result + (features == null ? 0 : features.hashCode());
			result = 31 * result + (relation == null ? 0 : relation.hashCode());
			result = 31 * result + (location == null ? 0 : location.hashCode()); 
			result = 31 * result + (issues == null ? 0 : issues.hashCode());
			result = 31 * result + (communications == null ? 0 : communications.hashCode());
			result = 31 * result + (medical == null ? 0 : medical.hashCode());
			hashCode = result;
		}
		return result;
	}

	/** @return is admin */
	public boolean isAdmin() {
		return isAdmin;
	}

	/** @return the phone's battery level */
	public float getBattery() {
		// -1 when there is no location.
		return (location != null) ? location.battery : -1;
	}
	
	/** @return whether the phone's battery level has a valid value */
	public boolean hasValidBatteryLevel() {
		return location != null && location.hasValidBattery();
	}

	/** @return wifi state */
	public boolean getWifiState() {
		// true when there is no location.
		return (location != null) ? location.wifiState : true;
	}

	/** @return place name */
	public String getPlaceName() {
		return (location != null) ? location.name : "";
	}

	/** @return whether the member is in transit */
	public boolean isInTransit() {
		return (location != null) ? location.inTransit : false;
	}

	/** @return time since the member is at the place */
	public long getPlaceSince() {
		// -1 when there is no location.
		return (location != null) ? location.since : -1;
	}

	/** @return short address */
	public String getShortAddress() {
		return (location != null) ? location.getShortAddress() : "";
	}

	/** @return first address line */
	public String getAddress1() {
		return (location != null) ? location.getAddress1() : "";
	}

	/** @return second address line */
	public String getAddress2() {
		return (location != null) ? location.getAddress2() : "";
	}

	/** @return address field with @param key name */
	public String getAddress(String field) {
		return (location != null) ? location.getAddress(field) : "";
	}

	/** @return address */
	public String getAddress() {
		return (location != null) ? location.getAddress() : "";
	}

	/** @return is the address fully specified in the location */
	public boolean isAddressSpecified() {
		return (location != null) ? location.isAddressSpecified() : false;
	}

	/**
	 * Return true if the member has a valid location or is located as a non-smartphone.
	 * @return
	 */
	public boolean isConnected() {
		// A feature-phone member located by other means counts as connected even without a valid
		// location.
		return hasValidLocation() || getNonSmartphoneLocating();
	}

	/**
	 * <p>
	 * Test whether this member should be shown on the map.
	 * </p>
	 * <p>
	 * A member should be shown on the map if it has a valid location and
	 * either has a feature phone or has map display enabled
	 * </p>
	 */
	public boolean showOnMap() {
		// features must not be null.
		return hasValidLocation() && (hasFeaturePhone() || features.mapDisplay);
	}

	/** @return is the current location is a valid one? */
	public boolean hasValidLocation() {
		return location != null && location.hasValidLocation();
	}
	
	/**
	 * @param value
	 * @param maxAge
	 * @return whether "value" was now or in the last maxAge millis.
	 */
	public boolean isFresh(long value, long maxAge) {
		final long now = System.currentTimeMillis();
		// True when value falls within [now - maxAge, ∞). With maxAge = SHOW_ON_MAP_TIMEOUT, a
		// value 25 hours old gives false and one 23 hours old gives true. With maxAge 0, only now
		// or later passes.
		return (value >= now - maxAge);
	}

	public boolean hasFeaturePhone() {
		// Both checks need features to be non-null.
		return features.device && !features.smartphone;
	}

	public boolean hasSmartPhone() {
		return features.device && features.smartphone;
	}

	/**
	 * Returns recent history feature availability.
	 */
	public boolean isHistoryEnabled() {
		// Any location, valid or not, enables history.
		return hasSmartPhone() || location != null;
	}

	/**
	 * Determines whether this family member is the current user.
     *
     * @param context An application context to poll for the user id.
     * @return True if the current user, False otherwise or if null context or user id.
	 */
    public boolean isCurrentUser(Context context) {
        // A missing context, id or user id returns false without caching, so a later call tries
        // again. Once a user id is found, the answer is cached.
        if (mIsCurrentUser == null) {
            if (context != null && id != null) {
                String userId = UserManager.getInstance(context).initialize();
                if (!TextUtils.isEmpty(userId)) {
                    mIsCurrentUser = id.equals(userId);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
		return mIsCurrentUser;
	}

}

/*
 * Models one member of a location-sharing circle as a Gson-mapped record, with nested groups for
 * device features, relation, issues, communication channels and medical data. fromJson builds an
 * instance with custom type adapters, then fills defaults and derives phoneNumber from VOICE
 * communications. writeToParcel and the Parcel constructor carry the object between Android
 * components and must read and write fields in exactly the same order. The getters derive display
 * values such as name, email, address and battery, with fallbacks when a field or the location is
 * missing; getState, showOnMap and equals combine the feature and issue flags. isCurrentUser
 * caches its answer in mIsCurrentUser once the current user id is known.
 */
package com.miritec.android.models.gson;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.core.UserManager;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyMember implements Parcelable {
    private final static String LOG_TAG = "FamilyMember";
	/**
	 * Id given to the placeholder member built by getFakeAllMember.
	 */
	public final static String FAKE_ALL_ID = "*";
	public final static String FAKE_LIFE360_ID = "Life360";
	public final static String PARAM_SHARE_LOCATION = "shareLocation";
    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in an int because it is below 2,147,483,647.
     */
    public final static int SHOW_ON_MAP_TIMEOUT = 24*60*60*1000;    // 24 hours
	/**
	 * Required by Parcelable; unparceling goes through the FamilyMember(Parcel) constructor, so
	 * its read order defines the format.
	 */
	public static final Creator<FamilyMember> CREATOR = new Creator<FamilyMember>() {
		public FamilyMember createFromParcel(Parcel in) {
			return new FamilyMember(in);
		}

		public FamilyMember[] newArray(int size) {
			return new FamilyMember[size];
		}
	};
	public String circleId;
	public String id = "";
	public String firstName = "";
	public String lastName = "";
	public boolean isAdmin = true;
	public String loginEmail = "";
	public String avatar;
	public long createdAt;
	public int position;
	public MapLocation location;
	public Features features = new Features();
	public RelationGroup relation = new RelationGroup();
	public Issues issues = new Issues();
	public List<Communication> communications = new ArrayList<Communication>();
	public Medical medical = new Medical();
	/**
	 * Gson skips transient fields, so this is never taken from or written to JSON. fromJson fills
	 * it from the communications list, and the parcel carries it explicitly.
	 */
	public transient String phoneNumber = "";

	/**
	 * Tri-state cache for isCurrentUser, where null means not yet decided. It is neither parcelled
	 * nor copied, so each new instance works it out again.
	 */
	private Boolean mIsCurrentUser;

	public FamilyMember() {
	}

	public FamilyMember(String firstName, String lastName, String id) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.id = id;
	}

	/**
	 * Only the location is set; every other field keeps its initializer default, for example
	 * isAdmin true and empty names.
	 */
	public FamilyMember(Location location) {
		this.location = new MapLocation(location);
	}

	/**
	 * A null argument yields a default instance. Features get a fresh object, while relation,
	 * medical and issues values are copied into this instance's own default objects.
	 * communications and circleId keep their defaults.
	 */
	public FamilyMember(FamilyMember member) {
		if (member != null) {
			this.id = member.getId();
			this.firstName = member.getFirstName();
			this.lastName = member.getLastName();
			this.isAdmin = member.isAdmin();
			// getEmail falls back to the first EMAIL communication. Because communications are not
			// copied, this keeps an email that existed only as a communication.
			this.loginEmail = member.getEmail();

			this.avatar = member.avatar;
			this.createdAt = member.createdAt;
			this.position = member.position;
			if (member.features != null) {
				this.features = new Features();
				this.features.device = member.features.device;
				this.features.nonSmartphoneLocating = member.features.nonSmartphoneLocating;
				this.features.shareLocation = member.features.shareLocation;
				this.features.shareOffTimestamp = member.features.shareOffTimestamp;
				this.features.smartphone = member.features.smartphone;
				this.features.pendingInvite = member.features.pendingInvite;
				this.features.mapDisplay = member.features.mapDisplay;
			}
			if (member.location != null) {
				this.location = new MapLocation(member.location);
			}
			if (member.medical != null) {
				// Lists are assigned by reference, so the copy and the source share the same list
				// objects, and changes to one list show in both.
				this.medical.instructions = member.medical.instructions;
				this.medical.allergies = member.medical.allergies;
				this.medical.medicalConditions = member.medical.medicalConditions;
				this.medical.doctors = member.medical.doctors;
				this.medical.medications = member.medical.medications;
			}
			if (member.relation != null) {
				this.relation.relation = member.relation.relation;
				this.relation.ageGroup = member.relation.ageGroup;
				this.relation.gender = member.relation.gender;
			}
			this.issues.disconnected = member.issues.disconnected;
			this.issues.status = member.issues.status;
			this.issues.title = member.issues.title;
			this.issues.dialog = member.issues.dialog;
			this.issues.action = member.issues.action;
			this.issues.troubleshooting = member.issues.troubleshooting;
			this.issues.type = member.issues.type;
			this.phoneNumber = member.phoneNumber;

		}
	}

	// returns a member with just id, name, admin flag and avatar set
	public static FamilyMember makeShallowCopy(FamilyMember member) {
		// All other fields keep constructor defaults: location and circleId are null, and features
		// is a new Features with shareLocation true.
		FamilyMember shallowCopy = new FamilyMember();
		shallowCopy.id = member.id;
		shallowCopy.firstName = member.firstName;
		shallowCopy.lastName = member.lastName;
		shallowCopy.isAdmin = member.isAdmin;
		shallowCopy.avatar = member.avatar;

		return shallowCopy;
	}

	public static FamilyMember getFakeAllMember(final Context context) {
		FamilyMember fakeMember = new FamilyMember();
		// The display name comes from the localized string resource, so a Context is required.
		fakeMember.firstName = context.getString(R.string.all);
		fakeMember.id = FAKE_ALL_ID;

		return fakeMember;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Gson is needed here only to flatten the medical lists into one string.
        Gson jsonHelper = new Gson();
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.id);
		dest.writeInt(this.isAdmin ? 1 : 0);
		dest.writeString(this.loginEmail);
		dest.writeString(this.avatar);
		dest.writeLong(this.createdAt);
		dest.writeInt(this.position);

        // Each optional group is preceded by a 1/0 presence flag that the Parcel constructor reads
        // before deciding whether to read the group.
        dest.writeInt(this.location != null ? 1 : 0);
		if (this.location != null) {
			dest.writeParcelable(this.location, 0);
		}
        dest.writeInt(this.features != null ? 1 : 0);
		if (this.features != null) {
			dest.writeInt(this.features.device ? 1 : 0);
			dest.writeInt(this.features.smartphone ? 1 : 0);
			dest.writeInt(this.features.nonSmartphoneLocating ? 1 : 0);
			dest.writeInt(this.features.shareLocation ? 1 : 0);
			dest.writeLong(this.features.shareOffTimestamp);
			dest.writeInt(this.features.pendingInvite ? 1 : 0);
			dest.writeInt(this.features.mapDisplay ? 1 : 0);
		}
        dest.writeInt(this.relation != null ? 1 : 0);
		if (this.relation != null) {
			// Enums travel by name() and come back through valueOf, so both sides must use the
			// same constant names.
			dest.writeString(this.relation.relation.name());
			dest.writeString(this.relation.ageGroup.name());
			dest.writeString(this.relation.gender.name());
		}
		// Issues is written without a presence flag. Its type field is not part of the parcel and
		// comes back as the UNKNOWN default.
		dest.writeInt(this.issues.disconnected ? 1 : 0);
		dest.writeString(this.issues.status);
		dest.writeString(this.issues.title);
		dest.writeString(this.issues.dialog);
		dest.writeString(this.issues.action);
		dest.writeInt(this.issues.troubleshooting ? 1 : 0);
		dest.writeString(jsonHelper.toJson(this.medical));
		dest.writeString(this.phoneNumber);
		// circleId must stay last to match the final read in the Parcel constructor.
		dest.writeString(this.circleId);
	}

	public static FamilyMember fromJson(String json) {
        GsonBuilder jsonBuilder = new GsonBuilder();
        // Custom adapters control how booleans, MapLocation and RelationGroup are read. The
        // builder is rebuilt on every call.
        jsonBuilder.registerTypeAdapter(boolean.class, new TypeAdapters.BooleanAdapter());
        jsonBuilder.registerTypeAdapter(MapLocation.class, new TypeAdapters.MapLocationAdapter());
        jsonBuilder.registerTypeAdapter(RelationGroup.class, new TypeAdapters.RelationGroupAdapter());
        FamilyMember familyMember = jsonBuilder.create().fromJson(json, FamilyMember.class);
		// An explicit JSON null overwrites the field initializer, so medical and relation are
		// reset to non-null defaults for the getters that use them.
		if (familyMember.medical == null) {
			familyMember.medical = new Medical();
		}
		// The loop does not break, so the last VOICE entry wins: entries "A" then "B" leave
		// phoneNumber "B". getE164PhoneNumberString picks the first entry instead, but only when
		// phoneNumber is empty.
		for (Communication communication : familyMember.communications) {
			if (communication.channel == Communication.Channel.VOICE) {
				familyMember.phoneNumber = communication.value;
			}
		}
		if (familyMember.relation == null)// default to unknown
		{
			familyMember.relation = new RelationGroup();
		}
		return familyMember;
	}

    public static class Issues {
		public boolean disconnected = false;
		public String status;
		public String title;
		public String dialog;

		/**
		 * SerializedName maps the short JSON codes to constants. UNKNOWN has no code and is the
		 * field default.
		 */
		public static enum Type {
			@SerializedName("lo") LOGGED_OUT,
			@SerializedName("br") BACKGROUND_REFRESH_OFF,
			@SerializedName("ls") LOCATION_SERVICES_OFF,
			@SerializedName("lc") LOST_CONNECTION,
			UNKNOWN
		};

		public Type type = Type.UNKNOWN;
		public String action;
		public boolean troubleshooting = false;
	}

	public static class Medical {

		public static class Description {
			public String label;
			public String description;
		}

		public List<String> instructions = new ArrayList<String>();
		public List<Description> doctors = new ArrayList<Description>();
		public List<Description> medicalConditions = new ArrayList<Description>();
		public List<Description> medications = new ArrayList<Description>();
		public List<Description> allergies = new ArrayList<Description>();

	}

	public static class Communication {

		public enum Channel {
			/**
			 * JSON carries the channel as "Email" or "Voice" rather than the constant name.
			 */
			@SerializedName("Email")
			EMAIL,
			@SerializedName("Voice")
			VOICE
		};

		public Channel channel;
		public String value = "";
		public String type = "";
	}

	public static class RelationGroup {
		public AgeGroup ageGroup = AgeGroup.UNKNOWN;
		public Gender gender = Gender.UNKNOWN;
		public Relation relation = Relation.UNKNOWN;

		/**
		 * Equal only when all three enum values match; the enums are compared by identity.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof RelationGroup) {
				RelationGroup rel = (RelationGroup) o;
				return ((rel.relation == this.relation) && (rel.ageGroup
						== this.ageGroup) && (rel.gender == this.gender));
			}
			return false;
		}

	}

	public static class Features {
		public boolean device = true;
		public boolean smartphone = true;
		public boolean nonSmartphoneLocating = false;
		public boolean shareLocation = true;
		/**
		 * Defaults to -1.
		 */
		public long shareOffTimestamp = -1;
		public boolean pendingInvite = false;
		public boolean mapDisplay = true;

		public Features() {
		}

		/**
		 * Null-safe: a null feat gives an empty string. Each entry starts with a space so it can
		 * be appended straight after FamilyMember.toString's text.
		 */
		public static String toString(Features feat) {
			StringBuilder str = new StringBuilder();
			if (feat != null) {
				str.append(" device:" + feat.device);
				str.append(" smartphone:" + feat.smartphone);
				str.append(" nonSmartphoneLocating:" + feat.nonSmartphoneLocating);
				str.append(" shareLocation:" + feat.shareLocation);
				str.append(" shareOffTimestamp:" + feat.shareOffTimestamp);
				str.append(" pendingInvite:" + feat.pendingInvite);
				str.append(" mapDisplay:" + feat.mapDisplay);
			}
			return str.toString();
		}
	}

	public static enum State {
		ACTIVE,
		STALE,
		INVITED,
		NOT_CONNECTED
	};

	public static enum Gender {
		FEMALE,
		MALE,
		UNKNOWN
	};

	public static enum AgeGroup {
		ADULT,
		CHILD,
		UNKNOWN
	};

	public static enum Relation {
		UNKNOWN
	};

	/**
	 * Reads in writeToParcel's order. When the features or relation flag is 0, the field keeps its
	 * initializer default, so neither is null after unparceling. valueOf throws
	 * IllegalArgumentException on an unknown name.
	 */
	public FamilyMember(Parcel in) {
        Gson jsonHelper = new Gson();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.id = in.readString();
		this.isAdmin = in.readInt() > 0;
		this.loginEmail = in.readString();
		this.avatar = in.readString();
		this.createdAt = in.readLong();
		this.position = in.readInt();
        if (in.readInt() > 0) {
			// MapLocation's class loader is passed so readParcelable can instantiate that class.
			this.location = (MapLocation) in.readParcelable(MapLocation.class.getClassLoader());
		}
        if (in.readInt() > 0) {
			this.features = new Features();
			this.features.device = in.readInt() > 0;
			this.features.smartphone = in.readInt() > 0;
			this.features.nonSmartphoneLocating = in.readInt() > 0;
			this.features.shareLocation = in.readInt() > 0;
			this.features.shareOffTimestamp = in.readLong();
			this.features.pendingInvite = in.readInt() > 0;
			this.features.mapDisplay = in.readInt() > 0;
		}
        if (in.readInt() > 0) {
			this.relation.relation = Relation.valueOf(in.readString());
			this.relation.ageGroup = AgeGroup.valueOf(in.readString());
			this.relation.gender = Gender.valueOf(in.readString());
		}
		this.issues.disconnected = in.readInt() > 0;
		this.issues.status = in.readString();
		this.issues.title = in.readString();
		this.issues.dialog = in.readString();
		this.issues.action = in.readString();
		this.issues.troubleshooting = in.readInt() > 0;
		// Replaces the default Medical with one rebuilt from the JSON string written by
		// writeToParcel.
		this.medical = jsonHelper.fromJson(in.readString(), Medical.class);
		this.phoneNumber = in.readString();
		this.circleId = in.readString();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("id:" + (getId() != null ? getId() : ""));
		str.append(" Name:" + (getFullName() != null ? getFullName() : ""));
		str.append(" email:" + (getEmail() != null ? getEmail() : ""));
		str.append(" state:" + (getState() != null ? getState().name() : "statenull"));
		str.append(" hasValidLocation:" + this.hasValidLocation());
		str.append(" avatar:" + (this.avatar != null ? this.avatar : ""));
		str.append(" isAdmin:" + this.isAdmin);
		str.append(FamilyMember.Features.toString(this.features));
		return str.toString();
	}

	public MapLocation getLocation() {
		return this.location;
	}

	public LatLng getLatLng() {
		return this.location != null ? this.location.getPoint() : null;
	}

	/**
	 * Returns phoneNumber when it is set, otherwise the first VOICE communication value, otherwise
	 * null.
	 */
	public String getE164PhoneNumberString() {
		if (TextUtils.isEmpty(phoneNumber)) {
			for (com.miritec.android.models.gson.FamilyMember.Communication c : communications) {
				if (c.channel
						== com.miritec.android.models.gson.FamilyMember.Communication.Channel.VOICE) {
					return c.value;
				}
			}
		}
		else {
			return phoneNumber;
		}
		return null;
	}

	/**
	 * With a null default region, libphonenumber only accepts numbers in international form with a
	 * leading '+'. Anything else throws, is logged, and gives null.
	 */
	public Phonenumber.PhoneNumber getPhoneNumber() {
		Phonenumber.PhoneNumber parsedPhoneNumber = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			try {
				parsedPhoneNumber = PhoneNumberUtil.getInstance().parse(phoneNumber, null);
			} catch (NumberParseException e) {
				Logger.error(LOG_TAG, "Error parsing phone number:"+(TextUtils.isEmpty
                        (phoneNumber) ? "INVALID" : phoneNumber), e);
			}
		} else {
			Logger.debug(LOG_TAG, "No phone number set for:"+ (TextUtils.isEmpty(id) ? "NO_ID" : id));
		}
		return parsedPhoneNumber;
	}

	/**
	 * Examples: "Ann" with an empty last name gives "Ann"; an empty first name with "Lee" gives
	 * "Lee"; both set gives "Ann Lee".
	 */
	public String getFullName() {
		if (TextUtils.isEmpty(lastName)) {
			return firstName;
		}
		if (TextUtils.isEmpty(firstName)) {
			return lastName;
		}
		return firstName + " " + lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getId() {
		return id;
	}

    /**
     * Assumes features is non-null, as do showOnMap, hasFeaturePhone, hasSmartPhone and equals.
     */
    public boolean getNonSmartphoneLocating() { return this.features.nonSmartphoneLocating;}

	public long getLastLocationUpdate() {
        // Returns 0 when there is no location, which reads as the oldest possible update.
        return location != null ? location.getTime() : 0;
	}

	/**
	 * Returns loginEmail when it is set, otherwise the first EMAIL communication value, otherwise
	 * null.
	 */
	public String getEmail() {
		if (TextUtils.isEmpty(this.loginEmail)) {
			for (Communication c : this.communications) {
				if (c.channel == Communication.Channel.EMAIL) {
					return c.value;
				}
			}
			return null;
		}
		return this.loginEmail;
	}

	/**
	 * Order matters: a pending invite reports INVITED even when the member is also disconnected.
	 * Null features or issues means NOT_CONNECTED before any other check.
	 */
	public State getState() {
		if (this.features == null || this.issues == null) {
			return State.NOT_CONNECTED;
		}
		if (this.features.pendingInvite) {
			return State.INVITED;
		}
		if (this.issues.disconnected) {
			return State.STALE;
		}
		return State.ACTIVE;
	}

	/**
	 * The medical accessors rely on medical being non-null, which fromJson and the constructors
	 * arrange. An index out of range throws from List.get.
	 */
	public int getMedicalConditionCount() {
		return this.medical.medicalConditions.size();
	}

	public Medical.Description getMedicalCondition(int at) {
		return this.medical.medicalConditions.get(at);
	}

	public int getMedicationCount() {
		return this.medical.medications.size();
	}

	public Medical.Description getMedication(int at) {
		return this.medical.medications.get(at);
	}

	public int getAllergyCount() {
		return this.medical.allergies.size();
	}

	public Medical.Description getAllergy(int at) {
		return this.medical.allergies.get(at);
	}

	public int getDoctorCount() {
		return this.medical.doctors.size();
	}

	public Medical.Description getDoctor(int at) {
		return this.medical.doctors.get(at);
	}

	public List<String> getInstructions() {
		return this.medical.instructions;
	}

	@Override
	public boolean equals(Object o) {
		// Full equality includes the location.
		return this.equals(o, true);
	}

	/**
	 * Passing false for useLocation drops only the location check. Derived values such as getState
	 * and showOnMap are compared too. communications, medical, circleId and position are not part
	 * of the comparison.
	 */
	public boolean equals(Object o, boolean useLocation) {
		if(o == null){
			return false;
		}
		if(o == this){
			return true;
		}
		if (o instanceof FamilyMember) {
			FamilyMember other = (FamilyMember) o;
			if (DensityUtils.areEqual(other.id, this.id)
				&& DensityUtils.areEqual(other.firstName, this.firstName)
				&& DensityUtils.areEqual(other.lastName, this.lastName)
				&& DensityUtils.areEqual(other.loginEmail, this.loginEmail)
				&& DensityUtils.areEqual(other.relation, this.relation)
				&& other.isAdmin == this.isAdmin
				&& DensityUtils.areEqual(other.avatar, this.avatar)
				&& other.createdAt == this.createdAt
				// check if user only wants to do a subset use case or full equals
				&& (!useLocation || DensityUtils.areEqual(other.location, this.location))
				&& DensityUtils.areEqual(other.phoneNumber, this.phoneNumber)
				&& other.features.nonSmartphoneLocating == this.features.nonSmartphoneLocating
				&& other.features.shareLocation == this.features.shareLocation
				&& other.features.shareOffTimestamp == this.features.shareOffTimestamp
				&& other.getState() == this.getState()
				&& other.features.device == this.features.device
				&& DensityUtils.areEqual(other.features.smartphone, this.features.smartphone)
                && other.showOnMap() == this.showOnMap()){
				return true;
			}

		}
		return false;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public float getBattery() {
		// -1f marks that there is no location and so no battery reading.
		return location != null ? location.battery : -1f;
	}

    /**
     * Defaults to true when there is no location.
     */
    public boolean getWifiState() {return location != null ? location.wifiState : true;}

	public String getPlaceName() {
		return location != null ? location.name : "";
	}

	public long getPlaceSince() {
		// -1 when there is no location.
		return location != null ? location.since : -1;
	}

	public String getShortAddress() {
		return location != null ? location.getShortAddress() : "";
	}

	public String getAddress1() {
		return location != null ? location.getAddress1() : "";
	}

	public String getAddress2() {
		return location != null ? location.getAddress2() : "";
	}

	public String getAddress(String separator) {
		return location != null ? location.getAddress(separator) : "";
	}

	public String getAddress() {
		return location != null ? location.getAddress() : "";
	}

	public boolean isAddressSpecified() {
		return location != null ? location.isAddressSpecified() : false;
	}

	/**
	 * A member counts as connected with a valid location, or without one if non-smartphone
	 * locating is on.
	 */
	public boolean isConnected() {
		return this.hasValidLocation()
				|| this.getNonSmartphoneLocating();
	}

    /**
     * A valid location is required first. After that, a feature phone is always shown, and a
     * smartphone only when mapDisplay is true. Example: device true, smartphone false and
     * mapDisplay false with a valid location gives true.
     */
    public boolean showOnMap() {
        return hasValidLocation() && (hasFeaturePhone() || (features.mapDisplay));
    }

    public boolean hasValidLocation() {
        return (location != null && location.hasValidLocation());
    }

	/**
	 * Uses no instance state. Example: with timeout SHOW_ON_MAP_TIMEOUT, an update 23 hours ago is
	 * fresh and one 25 hours ago is not.
	 */
	public boolean isFresh(long lastLocationUpdate, long timeout) {
		return (lastLocationUpdate >= (System.currentTimeMillis() - timeout));
	}

	/**
	 * Mutually exclusive with hasSmartPhone; when device is false, both are false.
	 */
	public boolean hasFeaturePhone() {
		return (features.device && !features.smartphone);
	}

	public boolean hasSmartPhone() {
		return (features.device && features.smartphone);
	}

	public boolean isHistoryEnabled() {
		// Any non-null location enables history, even one that fails hasValidLocation.
		return (this.hasSmartPhone() || this.location != null);
	}

	public boolean isCurrentUser(Context ctx) {
		// Nothing is cached while ctx, id or the stored user id is null, so later calls try again.
		// Once set, the cached answer is reused for the life of the object.
		if (mIsCurrentUser == null && ctx != null && this.id != null) {
			String myUserId = UserManager.getInstance(ctx).getUserId();
			if (myUserId != null) {
				mIsCurrentUser = this.id.equals(myUserId);
			}
		}
		return mIsCurrentUser == null ? false : mIsCurrentUser;
	}
}

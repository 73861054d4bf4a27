/*
 * Holds a snapshot of one family member for the watch link and converts it between JSON objects
 * and Android Parcels. parseMembers passes each array element to parseMember, and toJsonObject
 * writes the same keys that parseMember reads. A member therefore survives a JSON round trip,
 * except for Location data other than latitude, longitude and accuracy. No method changes the
 * fields after construction. writeToParcel and the Parcel constructor must keep exactly the same
 * field order.
 */
package com.miritec.android.samsung.watch;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.gson.JsonArray;
import com.miritec.gson.JsonElement;
import com.miritec.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BProjectFamilyMember implements Parcelable {

	/**
	 * Null when the source JSON had no usable lat/lng pair; toJsonObject and writeToParcel both
	 * check for this before touching it.
	 */
	private Location location;
	/**
	 * Taken from "checkin_time" and set to 0 when that key is absent or JSON null.
	 */
	private long checkinTime;
	private String name;
	private String address1;
	private String address2;
	private String userId;
	private boolean activeUser;
	private boolean addressSpecified;
	private String phoneNumber;

	public BProjectFamilyMember(Location location, long checkinTime, String name, String address1, String address2, String userId,	boolean activeUser, boolean addressSpecified, String phoneNumber) {
		super();
		this.location = location;
		this.checkinTime = checkinTime;
		this.name = name;
		this.address1 = address1;
		this.address2 = address2;
		this.userId = userId;
		this.activeUser = activeUser;
		this.addressSpecified = addressSpecified;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Folds every field except location with the usual 31 multiplier. Booleans add 1231 or 1237,
	 * and the long is folded by XOR of its two 32-bit halves. Leaving location out keeps the
	 * contract with equals, because every hashed field is also compared there, so equal members
	 * still hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address1 == null) ? 0 : address1.hashCode());
		result = prime * result + ((address2 == null) ? 0 : address2.hashCode());
		result = prime * result + (int) (checkinTime ^ (checkinTime >>> 32));
		result = prime * result + (activeUser ? 1231 : 1237);
		result = prime * result + (addressSpecified ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	/**
	 * Compares all nine fields, including location through Location.equals, and a null field
	 * matches only null. The exact-class check means an instance of a subclass is never equal to a
	 * base instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BProjectFamilyMember other = (BProjectFamilyMember) obj;
		if (address1 == null) {
			if (other.address1 != null)
				return false;
		} else if (!address1.equals(other.address1))
			return false;
		if (address2 == null) {
			if (other.address2 != null)
				return false;
		} else if (!address2.equals(other.address2))
			return false;
		if (checkinTime != other.checkinTime)
			return false;
		if (activeUser != other.activeUser)
			return false;
		if (addressSpecified != other.addressSpecified)
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (phoneNumber == null) {
			if (other.phoneNumber != null)
				return false;
		} else if (!phoneNumber.equals(other.phoneNumber))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BProjectFamilyMember [location=" + location + ", checkinTime="
				+ checkinTime + ", name=" + name + ", address1=" + address1
				+ ", address2=" + address2 + ", userId=" + userId
				+ ", isActiveUser=" + activeUser + ", isAddressSpecified="
				+ addressSpecified + ", phoneNumber=" + phoneNumber + "]";
	}

	/*
	 * Parsing and Composing part
	 */

	public static List<BProjectFamilyMember> parseMembers(JsonArray array) {
		// Returns null, not an empty list, when the array itself is null. JSON null elements are
		// skipped, and so are elements parseMember rejects for a missing id or name, so the list
		// can be shorter than the array.
		List<BProjectFamilyMember> members = null;
		if (array != null) {
			members = new ArrayList<BProjectFamilyMember>();
			BProjectFamilyMember member = null;
			for (JsonElement e : array) {
				if (!e.isJsonNull()) {
					member = BProjectFamilyMember.parseMember(e.getAsJsonObject());
					if (member != null) {
						members.add(member);
					}
				}
			}
		}
		return members;
	}

	/**
	 * Builds a member only when "id" and "name" are both present and non-null, and returns null
	 * otherwise. Every other key is optional and falls back to null, 0 or false.
	 */
	public static BProjectFamilyMember parseMember(JsonObject json) {
		BProjectFamilyMember member = null;
		if (json != null) {
			String id = json.has("id") && !json.get("id").isJsonNull() ? json.get("id").getAsString() : null;
			Location location = null;
			double dLatitude = 0;
			double dLongitude = 0;
			float accur = 0F;
			// A location is built only when all three keys exist. A JSON null lat or lng becomes
			// NaN and suppresses the location, while a null accuracy just becomes 0. For example,
			// lat 1.5, lng null and accuracy 3 give a member whose location is null.
			if (json.has("lat") && json.has("lng") && json.has("location_accuracy")) {
				dLatitude = !json.get("lat").isJsonNull() ? json.get("lat").getAsDouble() : Double.NaN;
				dLongitude = !json.get("lng").isJsonNull() ? json.get("lng").getAsDouble() : Double.NaN;
				accur = !json.get("location_accuracy").isJsonNull() ? json.get("location_accuracy").getAsFloat() : 0F;
				if (!Double.isNaN(dLatitude) & !Double.isNaN(dLongitude)) {
					// The provider string is fixed, so a parsed Location never carries the
					// provider it was originally recorded with.
					location = new Location("parser");
					location.setLatitude(dLatitude);
					location.setLongitude(dLongitude);
					location.setAccuracy(accur);
				}
			}
			long access_durection = json.has("checkin_time") && !json.get("checkin_time").isJsonNull() ? json.get("checkin_time").getAsLong() : 0L;
			String name = json.has("name") && !json.get("name").isJsonNull() ? json.get("name").getAsString() : null;
			String address1 = json.has("address_1") && !json.get("address_1").isJsonNull() ? json.get("address_1").getAsString() : null;
			String address2 = json.has("address_2") && !json.get("address_2").isJsonNull() ? json.get("address_2").getAsString() : null;
			boolean active_user = json.has("is_active_user") && !json.get("is_active_user").isJsonNull() ? json.get("is_active_user").getAsBoolean() : false;
			boolean address_specified = json.has("is_address_specified") && !json.get("is_address_specified").isJsonNull() ? json.get("is_address_specified").getAsBoolean() : false;
			String phone_number = null;
			// The phone value is trimmed, and a blank value such as "  " is stored as null, so
			// callers see either a non-blank number or null.
			if (json.has("phone") && !json.get("phone").isJsonNull()) {
				phone_number = json.get("phone").getAsString().trim();
				if (phone_number.length() <= 0) {
					phone_number = null;
				}
			}

			if (id != null && name != null) {
				member = new BProjectFamilyMember(location, access_durection, name, address1, address2, id, active_user, address_specified, phone_number);
			}
		}
		return member;
	}

	/**
	 * Returns null for a null member. The three location keys are added only when a location
	 * exists, which matches parseMember needing all three to rebuild one.
	 */
	public static JsonObject toJsonObject(BProjectFamilyMember member) {
		JsonObject json = null;
		if (member != null) {
			json = new JsonObject();
			json.addProperty("id", member.userId);
			json.addProperty("name", member.name);
			json.addProperty("address_1", member.address1);
			json.addProperty("address_2", member.address2);
			json.addProperty("checkin_time", member.checkinTime);
			json.addProperty("is_active_user", member.activeUser);
			json.addProperty("is_address_specified", member.addressSpecified);
			json.addProperty("phone", member.phoneNumber);
			if (member.location != null) {
				json.addProperty("location_accuracy", member.location.getAccuracy());
				json.addProperty("lat", member.location.getLatitude());
				json.addProperty("lng", member.location.getLongitude());
			}
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A presence byte goes before the optional Location so the Parcel constructor knows
		// whether to read one. The write order here must match the read order there field for
		// field, or every later field is misread.
		out.writeByte((byte) (location != null ? 1 : 0));
		if(location != null) {
			location.writeToParcel(out, 0);
		}
		out.writeLong(checkinTime);
		out.writeString(name);
		out.writeString(address1);
		out.writeString(address2);
		out.writeString(userId);
		out.writeByte((byte) (activeUser ? 1 : 0));
		out.writeByte((byte) (addressSpecified ? 1 : 0));
		out.writeString(phoneNumber);
	}
	
	/**
	 * Android finds this static field by the name CREATOR when it rebuilds instances from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<BProjectFamilyMember> CREATOR = new BProjectFamilyMemberCreator();
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them, and booleans come back true only
	 * for the byte value 1.
	 */
	public BProjectFamilyMember(Parcel in) {
		boolean isLocation = in.readByte() == 1;
		location = isLocation ? Location.CREATOR.createFromParcel(in) : null;
		checkinTime = in.readLong();
		name = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		userId = in.readString();
		activeUser = in.readByte() == 1;
		addressSpecified = in.readByte() == 1;;
		phoneNumber = in.readString();
	}	
}

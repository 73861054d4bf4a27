/*
 * Holds one message exchanged with the watch and converts it to and from a Gson JsonObject. parse
 * reads every known key with its own default, then uses the "mode" string to decide which of those
 * values go into the returned object. toMap writes the fields back under the same key names.
 * Fields that do not belong to the parsed mode keep their declared defaults. equals and hashCode
 * cover all fields, so two objects are equal only when every field matches.
 */
package com.miritec.android.watch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters exist for only some fields; toMap, toString, equals and hashCode read the rest through
 * direct field access.
 */
public class WatchDataObject {

	private static final String TAG = "b";

	private int modelVersion = 0;
	private List<BProjectFamilyMember> familyMembers = null;
	private List<BProjectCircle> circles = null;
	private List<String> quickNotes = null;
	private boolean isLogedIn = false;
	/**
	 * Boolean rather than boolean so that null can mean no value: parse leaves it null when
	 * is_premium_account is absent, and toMap then omits the key.
	 */
	private Boolean isPremiumAccount = null;
	private String mode = null;
	private BProjectFamilyMember activeFamilyMember = null;
	private boolean isMessageSent = false;
	/**
	 * -10 is the value parse keeps when phone_call_state is missing or JSON null, and toMap always
	 * writes whatever value is held, so an unset state goes out as -10.
	 */
	private int phoneCallState = -10;
	/**
	 * Serialized under notification_message, even when it carries the text of a message mode
	 * rather than a notification.
	 */
	private String message = null;
	/**
	 * Serialized under notification_user_id. parse fills it for avatar requests, avatar responses
	 * and notifications alike.
	 */
	private String userId = null;
	private String circleId = null;
	private String imageJson = null;
	private String notificationType = null;
	private String header = null;
	private String pushExtra = null;
	/**
	 * Like phoneCallState, -10 stays here when no message_type was parsed.
	 */
	private int messageType = -10;
	private String phoneNumber = null;
	private double lat = 0;
	private double lng = 0;
	private int zoom = 0;
	private int mapSizeDp = 0;
	private int density = 0;
	private String life360PackageName = null;

	/**
	 * Leaves every field at its declared default, with mode null.
	 */
	public WatchDataObject() {
	}

	/**
	 * Mode, package name and model version are the three values that every parsed object carries,
	 * whatever the mode.
	 */
	public WatchDataObject(String mode, String life360PackageName, int modelVersion) {
		this.mode = mode;
		this.life360PackageName = life360PackageName;
		this.modelVersion = modelVersion;
	}

	public String getLife360PackageName() {
		return life360PackageName;
	}

	public int getDensity() {
		return density;
	}

	public int getMapSizeDp() {
		return mapSizeDp;
	}

	public int getZoom() {
		return zoom;
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The int field is boxed, so the result is never null; an unset type comes back as -10.
	 */
	public Integer getMessageType() {
		return messageType;
	}

	public String getCircleId() {
		return circleId;
	}

	public String getMode() {
		return mode;
	}

	public int getModelVersion() {
		return modelVersion;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void setDensity(int density) {
		this.density = density;
	}

	public void setMapSizeDp(int mapSizeDp) {
		this.mapSizeDp = mapSizeDp;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setCircles(List<BProjectCircle> circles) {
		this.circles = circles;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPremiumAccount(Boolean isPremiumAccount) {
		this.isPremiumAccount = isPremiumAccount;
	}

	public void setFamilyMembers(List<BProjectFamilyMember> familyMembers) {
		this.familyMembers = familyMembers;
	}

	public void setLogedIn(boolean isLogedIn) {
		this.isLogedIn = isLogedIn;
	}

	public void setActiveFamilyMember(BProjectFamilyMember activeFamilyMember) {
		this.activeFamilyMember = activeFamilyMember;
	}

	public void setMessageSent(boolean isMessageSent) {
		this.isMessageSent = isMessageSent;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public void setImageJson(String imageJson) {
		this.imageJson = imageJson;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setQuickNotes(List<String> quickNotes) {
		this.quickNotes = quickNotes;
	}

	public void setPhoneCallState(int phoneCallState) {
		this.phoneCallState = phoneCallState;
	}

	public void setPushExtra(String pushExtra) {
		this.pushExtra = pushExtra;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns null for a null message, for a JSON null document, or when "mode" is missing or JSON
	 * null. An unrecognised mode still gives an object with mode, package name and model version.
	 * Malformed JSON makes Gson's parser throw, and a root that is not an object makes
	 * getAsJsonObject throw; neither exception is caught here.
	 */
	public static WatchDataObject parse(String message) {
		WatchDataObject dataObject = null;
		if (message != null) {
			JsonParser parser = new JsonParser();
			JsonElement mainObject = parser.parse(message);
			if (!mainObject.isJsonNull()) {
				JsonObject rootObject = mainObject.getAsJsonObject();

				// Each key below is read only when it is present and not JSON null; otherwise the
				// preset default stays. A value of the wrong type, such as a non-numeric string
				// for density, makes the Gson getter throw.
				int parsedDensity = 0;
				if (rootObject.has("density") && !rootObject.get("density").isJsonNull()) {
					parsedDensity = rootObject.get("density").getAsInt();
					String log = "parsedDensity:" + parsedDensity;
				}

				int parsedMapSizeDp = 0;
				if (rootObject.has("map_size_dp") && !rootObject.get("map_size_dp").isJsonNull()) {
					parsedMapSizeDp = rootObject.get("map_size_dp").getAsInt();
					String log = "parsedMapSizeDp:" + parsedMapSizeDp;
				}

				int parsedZoom = 0;
				if (rootObject.has("zoom") && !rootObject.get("zoom").isJsonNull()) {
					parsedZoom = rootObject.get("zoom").getAsInt();
					String log = "parsedZoom:" + parsedZoom;
				}

				double parsedLat = 0;
				if (rootObject.has("lat") && !rootObject.get("lat").isJsonNull()) {
					parsedLat = rootObject.get("lat").getAsDouble();
					String log = "parsedLat:" + parsedLat;
				}

				double parsedLng = 0;
				if (rootObject.has("lng") && !rootObject.get("lng").isJsonNull()) {
					parsedLng = rootObject.get("lng").getAsDouble();
					String log = "parsedLng:" + parsedLng;
				}

				int parsedModelVersion = 0;
				if (rootObject.has("model_version") && !rootObject.get("model_version").isJsonNull()) {
					parsedModelVersion = rootObject.get("model_version").getAsInt();

					String log = "parsedModelVersion:" + parsedModelVersion;
				}

				String parsedLife360PackageName = null;
				if (rootObject.has("life360_package_name") && !rootObject.get("life360_package_name").isJsonNull()) {
					parsedLife360PackageName = rootObject.get("life360_package_name").getAsString();

					String log = "parsedLife360PackageName:" + parsedLife360PackageName;
				}

				String parsedPhoneNumber = null;
				if (rootObject.has("phone_number") && !rootObject.get("phone_number").isJsonNull()) {
					parsedPhoneNumber = rootObject.get("phone_number").getAsString();

					String log = "parsedPhoneNumber:" + parsedPhoneNumber;
				}

				String parsedImageJson = null;
				if (rootObject.has("image_json") && !rootObject.get("image_json").isJsonNull()) {
					parsedImageJson = rootObject.get("image_json").getAsString();

					String log = "parsedImageJson:" + parsedImageJson;
				}

				String parsetType = null;
				if (rootObject.has("notification_type") && !rootObject.get("notification_type").isJsonNull()) {
					parsetType = rootObject.get("notification_type").getAsString();

					String log = "parsetType:" + parsetType;
				}

				String parsedUserId = null;
				if (rootObject.has("notification_user_id") && !rootObject.get("notification_user_id").isJsonNull()) {
					parsedUserId = rootObject.get("notification_user_id").getAsString();

					String log = "parsedUserId:" + parsedUserId;
				}

				String parsedCircleId = null;
				if (rootObject.has("circle_id") && !rootObject.get("circle_id").isJsonNull()) {
					parsedCircleId = rootObject.get("circle_id").getAsString();

					String log = "parsedCircleId:" + parsedCircleId;
				}

				String parsedMessage = null;
				if (rootObject.has("notification_message") && !rootObject.get("notification_message").isJsonNull()) {
					parsedMessage = rootObject.get("notification_message").getAsString();

					String log = "parsedMessage:" + parsedMessage;
				}

				String parsedHeader = null;
				if (rootObject.has("notification_header") && !rootObject.get("notification_header").isJsonNull()) {
					parsedHeader = rootObject.get("notification_header").getAsString();

					String log = "parsedHeader:" + parsedHeader;
				}

				String parsedPushExtra = null;
				if (rootObject.has("notification_extra") && !rootObject.get("notification_extra").isJsonNull()) {
					parsedPushExtra = rootObject.get("notification_extra").getAsString();

					String log = "parsedPushExtra:" + parsedPushExtra;
				}

				// A missing call state or message type defaults to -10, matching the field
				// defaults, instead of 0.
				int parsedPhoneCallState = -10;
				if (rootObject.has("phone_call_state") && !rootObject.get("phone_call_state").isJsonNull()) {
					parsedPhoneCallState = rootObject.get("phone_call_state").getAsInt();

					String log = "parsedPhoneCallState:" + parsedPhoneCallState;
				}

				boolean parsedIsMessageSent = false;
				if (rootObject.has("is_message_sent") && !rootObject.get("is_message_sent").isJsonNull()) {
					parsedIsMessageSent = rootObject.get("is_message_sent").getAsBoolean();

					String log = "parsedIsMessageSent:" + parsedIsMessageSent;
				}

				// The nested object is parsed by BProjectFamilyMember, and only the message
				// response mode keeps it.
				BProjectFamilyMember familyMember = null;
				if (rootObject.has("active_family_member") && !rootObject.get("active_family_member").isJsonNull()) {
					familyMember = BProjectFamilyMember.fromJson(rootObject.get("active_family_member").getAsJsonObject());

					String log = "familyMember:" + familyMember;
				}

				String parsedMode = null;
				if (rootObject.has("mode") && !rootObject.get("mode").isJsonNull()) {
					parsedMode = rootObject.get("mode").getAsString();

					String log = "parsedMode:" + parsedMode;
				}

				boolean parsedIsLogedIn = false;
				if (rootObject.has("is_loged_in") && !rootObject.get("is_loged_in").isJsonNull()) {
					parsedIsLogedIn = rootObject.get("is_loged_in").getAsBoolean();

					String log = "parsedIsLogedIn:" + parsedIsLogedIn;
				}

				// Left null when absent, so the three states of the flag survive parsing.
				Boolean parsedIsPremiumAccount = null;
				if (rootObject.has("is_premium_account") && !rootObject.get("is_premium_account").isJsonNull()) {
					parsedIsPremiumAccount = rootObject.get("is_premium_account").getAsBoolean();

					String log = "parsedIsPremiumAccount:" + parsedIsPremiumAccount;
				}

				int parsedMessageType = -10;
				if (rootObject.has("message_type") && !rootObject.get("message_type").isJsonNull()) {
					parsedMessageType = rootObject.get("message_type").getAsInt();

					String log = "parsedMessageType:" + parsedMessageType;
				}

				List<BProjectFamilyMember> familyMembers = null;
				if (rootObject.has("family_members") && !rootObject.get("family_members").isJsonNull()) {
					familyMembers = BProjectFamilyMember.fromJsonArray(rootObject.get("family_members").getAsJsonArray());

					String log = "parsedFamilyMembers:" + familyMembers;
				}

				List<BProjectCircle> circles = null;
				if (rootObject.has("circles") && !rootObject.get("circles").isJsonNull()) {
					// Circle and member arrays are converted by their own classes' fromJsonArray;
					// only the data response mode keeps them.
					circles = BProjectCircle.fromJsonArray(rootObject.get("circles").getAsJsonArray());

					String log = "parsedCircles:" + circles;
				}

				// Notes are trimmed, and blank or JSON null entries are dropped. For example, ["
				// hi ", "", null] becomes ["hi"]. A list that ends up empty, such as ["   "], is
				// stored as null, so toMap later omits quick_notes entirely.
				List<String> quickNotes = null;
				if (rootObject.has("quick_notes")) {
					if (!rootObject.get("quick_notes").isJsonNull()) {
						JsonArray quickNotesArray = rootObject.get("quick_notes").getAsJsonArray();
						quickNotes = new ArrayList<String>();
						for (JsonElement jsonEl : quickNotesArray) {
							if (!jsonEl.isJsonNull()) {
								String note = jsonEl.getAsString().trim();
								if (note.length() > 0) {
									quickNotes.add(note);
								}
							}
						}
					}

					String log = "parsedQuickNotes:" + quickNotes;
					if (quickNotes != null && quickNotes.size() == 0) {
						quickNotes = null;
					}
				}

				// The mode strings are all distinct, so at most one branch below assigns
				// dataObject, even though none of them is an else-if.
				if (parsedMode != null) {
					// Map request: coordinates plus zoom, map size and density, with 0 for any
					// value that was absent.
					if (parsedMode.equals("life360-map-req")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setLat(parsedLat);
						dataObject.setLng(parsedLng);
						dataObject.setZoom(parsedZoom);
						dataObject.setMapSizeDp(parsedMapSizeDp);
						dataObject.setDensity(parsedDensity);
					}

					// Map response: keeps the coordinates and the image JSON string but not zoom,
					// size or density.
					if (parsedMode.equals("life360-map-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setLat(parsedLat);
						dataObject.setLng(parsedLng);
						dataObject.setImageJson(parsedImageJson);
					}

					// Message request and message response share these four fields; only the
					// response also carries the active family member.
					if (parsedMode.equals("life360-message-req")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setMessageSent(parsedIsMessageSent);
						dataObject.setMessageType(parsedMessageType);
						dataObject.setMessage(parsedMessage);
						dataObject.setCircleId(parsedCircleId);
					}

					// For avatar requests the id is read from notification_user_id, like
					// notifications.
					if (parsedMode.equals("life360-image-avatar-req")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setUserId(parsedUserId);
					}

					// Only this mode keeps circles, family members, quick notes and both account
					// flags.
					if (parsedMode.equals("life360-data-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setCircles(circles);
						dataObject.setFamilyMembers(familyMembers);
						dataObject.setQuickNotes(quickNotes);
						dataObject.setLogedIn(parsedIsLogedIn);
						dataObject.setPremiumAccount(parsedIsPremiumAccount);
					}

					if (parsedMode.equals("life360-message-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setMessageSent(parsedIsMessageSent);
						dataObject.setMessageType(parsedMessageType);
						dataObject.setMessage(parsedMessage);
						dataObject.setCircleId(parsedCircleId);
						dataObject.setActiveFamilyMember(familyMember);
					}

					// Call response carries only the call state, which is -10 if it was absent.
					if (parsedMode.equals("life360-call-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setPhoneCallState(parsedPhoneCallState);
					}

					// This response carries only the phone number, which is null if it was absent.
					if (parsedMode.equals("life360-call-from-watch-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setPhoneNumber(parsedPhoneNumber);
					}

					// Notification response keeps type, user, circle, message, header and extra,
					// and any of them may be null.
					if (parsedMode.equals("life360-notification-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setNotificationType(parsetType);
						dataObject.setUserId(parsedUserId);
						dataObject.setCircleId(parsedCircleId);
						dataObject.setMessage(parsedMessage);
						dataObject.setHeader(parsedHeader);
						dataObject.setPushExtra(parsedPushExtra);
					}

					// Avatar response pairs the user id with the image JSON string.
					if (parsedMode.equals("life360-image-avatar-rsp")) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
						dataObject.setUserId(parsedUserId);
						dataObject.setImageJson(parsedImageJson);
					}

					// Fallback for any other mode string, so an unknown mode is not reported as
					// null.
					if (dataObject == null) {
						dataObject = new WatchDataObject(parsedMode, parsedLife360PackageName, parsedModelVersion);
					}
				}
			}
		}

		String log = "DataObject from parser: " + dataObject;
		return dataObject;
	}

	/**
	 * Returns null for a null input. Numeric and boolean fields are always written, defaults
	 * included, so an unset call state appears as -10 and an unset position as 0.0. String,
	 * Boolean and list fields are written only when they are not null. Passing the result to parse
	 * restores only the fields that belong to its mode.
	 */
	public static JsonObject toMap(WatchDataObject dataObject) {
		JsonObject result = null;
		if (dataObject != null) {
			result = new JsonObject();
			result.addProperty("model_version", dataObject.modelVersion);
			result.addProperty("is_message_sent", dataObject.isMessageSent);
			result.addProperty("message_type", dataObject.messageType);

			result.addProperty("phone_call_state", dataObject.phoneCallState);

			result.addProperty("is_loged_in", dataObject.isLogedIn);

			// Coordinates go out as JSON numbers, and parse reads them back with getAsDouble, so a
			// value such as 37.5 survives the round trip.
			result.addProperty("lat", dataObject.lat);
			result.addProperty("lng", dataObject.lng);
			result.addProperty("zoom", dataObject.zoom);
			result.addProperty("map_size_dp", dataObject.mapSizeDp);
			result.addProperty("density", dataObject.density);

			if (dataObject.life360PackageName != null) {
				result.addProperty("life360_package_name", dataObject.life360PackageName);
			}

			if (dataObject.imageJson != null) {
				result.addProperty("image_json", dataObject.imageJson);
			}

			if (dataObject.mode != null) {
				result.addProperty("mode", dataObject.mode);
			}

			if (dataObject.notificationType != null) {
				result.addProperty("notification_type", dataObject.notificationType);
			}

			// userId and message use the notification_ key names, which parse reads back for every
			// mode.
			if (dataObject.userId != null) {
				result.addProperty("notification_user_id", dataObject.userId);
			}

			if (dataObject.message != null) {
				result.addProperty("notification_message", dataObject.message);
			}

			if (dataObject.header != null) {
				result.addProperty("notification_header", dataObject.header);
			}

			if (dataObject.pushExtra != null) {
				result.addProperty("notification_extra", dataObject.pushExtra);
			}

			if (dataObject.phoneNumber != null) {
				result.addProperty("phone_number", dataObject.phoneNumber);
			}

			if (dataObject.isPremiumAccount != null) {
				result.addProperty("is_premium_account", dataObject.isPremiumAccount);
			}

			if (dataObject.circleId != null) {
				result.addProperty("circle_id", dataObject.circleId);
			}

			// An empty list is still written as []. Members whose conversion returns null are
			// skipped, so the array can be shorter than the list.
			if (dataObject.familyMembers != null) {
				JsonArray jsonArray = new JsonArray();
				if (dataObject.familyMembers != null) {
					for (BProjectFamilyMember familyMember : dataObject.familyMembers) {
						JsonObject map = BProjectFamilyMember.toJsonObject(familyMember);
						if (map != null) {
							jsonArray.add(map);
						}
					}
				}
				result.add("family_members", jsonArray);
			}

			if (dataObject.circles != null) {
				JsonArray jsonArray = new JsonArray();
				if (dataObject.circles != null) {
					for (BProjectCircle circle : dataObject.circles) {
						JsonObject map = BProjectCircle.toJsonObject(circle);
						if (map != null) {
							jsonArray.add(map);
						}
					}
				}
				result.add("circles", jsonArray);
			}

			// Notes are written as they are; trimming and blank removal happen only in parse.
			if (dataObject.quickNotes != null) {
				JsonArray jsonArray = new JsonArray();
				if (dataObject.quickNotes != null) {
					for (String note : dataObject.quickNotes) {
						jsonArray.add(new JsonPrimitive(note));
					}
				}
				result.add("quick_notes", jsonArray);
			}

			// The active member is written as one nested object, the shape that parse reads back
			// for active_family_member.
			if (dataObject.activeFamilyMember != null) {
				result.add("active_family_member", BProjectFamilyMember.toJsonObject(dataObject.activeFamilyMember));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "DataObject [modelVersion=" + modelVersion + ", familyMembers=" + familyMembers + ", circles="
				+ circles + ", quickNotes=" + quickNotes + ", isLogedIn=" + isLogedIn + ", isPremiumAccount="
				+ isPremiumAccount + ", mode=" + mode + ", bProjectFamilyMember=" + activeFamilyMember
				+ ", isMessageSent=" + isMessageSent + ", phoneCallState=" + phoneCallState + ", message="
				+ message + ", userId=" + userId + ", circleId=" + circleId + ", imageJson=" + imageJson
				+ ", notificationType=" + notificationType + ", header=" + header + ", pushExtra=" + pushExtra
				+ ", messageType=" + messageType + ", phoneNumber=" + phoneNumber + ", lat=" + lat + ", lng="
				+ lng + ", zoom=" + zoom + ", mapSizeDp=" + mapSizeDp + ", density=" + density
				+ ", life360PackageName=" + life360PackageName + "]";
	}

	/**
	 * A 31-multiplier hash over all 25 fields, matching equals. A null field adds 0 at its step,
	 * booleans add 1231 or 1237 as Boolean.hashCode does, and doubles are folded from their 64-bit
	 * pattern as Double.hashCode does.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activeFamilyMember == null) ? 0 : activeFamilyMember.hashCode());
		result = prime * result + ((circleId == null) ? 0 : circleId.hashCode());
		result = prime * result + ((circles == null) ? 0 : circles.hashCode());
		result = prime * result + density;
		result = prime * result + ((familyMembers == null) ? 0 : familyMembers.hashCode());
		result = prime * result + ((header == null) ? 0 : header.hashCode());
		result = prime * result + ((imageJson == null) ? 0 : imageJson.hashCode());
		result = prime * result + (isLogedIn ? 1231 : 1237);
		result = prime * result + (isMessageSent ? 1231 : 1237);
		result = prime * result + ((isPremiumAccount == null) ? 0 : isPremiumAccount.hashCode());
		long temp;
		temp = Double.doubleToLongBits(lat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((life360PackageName == null) ? 0 : life360PackageName.hashCode());
		temp = Double.doubleToLongBits(lng);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + mapSizeDp;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + messageType;
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		result = prime * result + modelVersion;
		result = prime * result + ((notificationType == null) ? 0 : notificationType.hashCode());
		result = prime * result + phoneCallState;
		result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		result = prime * result + ((pushExtra == null) ? 0 : pushExtra.hashCode());
		result = prime * result + ((quickNotes == null) ? 0 : quickNotes.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result + zoom;
		return result;
	}

	/**
	 * Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ. Lists are
	 * compared element by element through List.equals, so their order matters.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass is used rather than instanceof, so an instance of a subclass never equals a
		// plain WatchDataObject.
		if (getClass() != obj.getClass()) {
			return false;
		}
		WatchDataObject other = (WatchDataObject) obj;
		if (activeFamilyMember == null) {
			if (other.activeFamilyMember != null) {
				return false;
			}
		} else if (!activeFamilyMember.equals(other.activeFamilyMember)) {
			return false;
		}
		if (circleId == null) {
			if (other.circleId != null) {
				return false;
			}
		} else if (!circleId.equals(other.circleId)) {
			return false;
		}
		if (circles == null) {
			if (other.circles != null) {
				return false;
			}
		} else if (!circles.equals(other.circles)) {
			return false;
		}
		if (density != other.density) {
			return false;
		}
		if (familyMembers == null) {
			if (other.familyMembers != null) {
				return false;
			}
		} else if (!familyMembers.equals(other.familyMembers)) {
			return false;
		}
		if (header == null) {
			if (other.header != null) {
				return false;
			}
		} else if (!header.equals(other.header)) {
			return false;
		}
		if (imageJson == null) {
			if (other.imageJson != null) {
				return false;
			}
		} else if (!imageJson.equals(other.imageJson)) {
			return false;
		}
		if (isLogedIn != other.isLogedIn) {
			return false;
		}
		if (isMessageSent != other.isMessageSent) {
			return false;
		}
		if (isPremiumAccount == null) {
			if (other.isPremiumAccount != null) {
				return false;
			}
		} else if (!isPremiumAccount.equals(other.isPremiumAccount)) {
			return false;
		}
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat)) {
			return false;
		}
		if (life360PackageName == null) {
			if (other.life360PackageName != null) {
				return false;
			}
		} else if (!life360PackageName.equals(other.life360PackageName)) {
			return false;
		}
		if (Double.doubleToLongBits(lng) != Double.doubleToLongBits(other.lng)) {
			return false;
		}
		if (mapSizeDp != other.mapSizeDp) {
			return false;
		}
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		} else if (!message.equals(other.message)) {
			return false;
		}
		if (messageType != other.messageType) {
			return false;
		}
		if (mode == null) {
			if (other.mode != null) {
				return false;
			}
		} else if (!mode.equals(other.mode)) {
			return false;
		}
		if (modelVersion != other.modelVersion) {
			return false;
		}
		if (notificationType == null) {
			if (other.notificationType != null) {
				return false;
			}
		} else if (!notificationType.equals(other.notificationType)) {
			return false;
		}
		if (phoneCallState != other.phoneCallState) {
			return false;
		}
		if (phoneNumber == null) {
			if (other.phoneNumber != null) {
				return false;
			}
		} else if (!phoneNumber.equals(other.phoneNumber)) {
			return false;
		}
		if (pushExtra == null) {
			if (other.pushExtra != null) {
				return false;
			}
		} else if (!pushExtra.equals(other.pushExtra)) {
			return false;
		}
		if (quickNotes == null) {
			if (other.quickNotes != null) {
				return false;
			}
		} else if (!quickNotes.equals(other.quickNotes)) {
			return false;
		}
		if (userId == null) {
			if (other.userId != null) {
				return false;
			}
		} else if (!userId.equals(other.userId)) {
			return false;
		}
		if (zoom != other.zoom) {
			return false;
		}
		return true;
	}

}

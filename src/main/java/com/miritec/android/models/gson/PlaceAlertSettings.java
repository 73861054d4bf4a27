/*
 * Holds per-member place alert settings for a circle and turns them into ContentValues rows keyed
 * by circle, member and place. toContentValuesArray walks each member and each of its alerts,
 * skips incomplete entries, and builds one row per remaining alert through toContentValues.
 * AlertSettings.fromCursor works the other way, reading one row back into an AlertSettings.
 */
package com.miritec.android.models.gson;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import com.miritec.android.core.models.gson.Place;

public class PlaceAlertSettings {

	public List<MemberAlerts> members;

	/**
	 * Returns null when circleId is empty, and an empty array when members is null or no alert
	 * passes the checks. A member is skipped if it, its memberId or its alerts list is missing,
	 * and an alert is skipped without a placeId or placeName. Example: one member with alerts for
	 * a named place A and an unnamed place B yields a one-element array.
	 */
	public ContentValues[] toContentValuesArray(final String circleId) {
		ContentValues[] result = null;
		if (!TextUtils.isEmpty(circleId)) {
			final ArrayList<ContentValues> list = new ArrayList<ContentValues>();
			if (members != null) {
				for (final MemberAlerts memberAlerts : members) {
					if (memberAlerts != null && !TextUtils.isEmpty(memberAlerts.memberId) && memberAlerts.alerts != null) {
						for (final AlertSettings alerts : memberAlerts.alerts) {
							if (alerts != null && !TextUtils.isEmpty(alerts.placeId) && !TextUtils.isEmpty(alerts.placeName)) {
								list.add(toContentValues(circleId, memberAlerts.memberId, alerts));
							}
						}
					}
				}
			}
			result = list.toArray(new ContentValues[list.size()]);
		}
		return result;
	}

	private ContentValues toContentValues(final String circleId, final String memberId, final AlertSettings alertSettings) {
		final ContentValues result = new ContentValues();
		result.put("circle_id", circleId);
		result.put("member_id", memberId);
		result.put("place_id", alertSettings.placeId);
		result.put("place_name", alertSettings.placeName);
		// The type is stored by its numeric id; with no type the row simply has no place_type key.
		if (alertSettings.placeType != null) {
			result.put("place_type", alertSettings.placeType.id);
		}
		result.put("arrives", alertSettings.arrives);
		result.put("leaves", alertSettings.leaves);
		return result;
	}

	public static class MemberAlerts {
		public String memberId;
		public List<AlertSettings> alerts;
	}

	public static class AlertSettings {
		public String placeId;
		public String placeName;
		public Place.Type placeType;
		public boolean arrives;
		public boolean leaves;

		/**
		 * Each column is optional: a missing column leaves its field at the default, null or
		 * false. Flags become true only when the stored integer is exactly 1, so 2 reads as false.
		 */
		public static AlertSettings fromCursor(final Cursor cursor) {
			final AlertSettings result = new AlertSettings();
			int index = cursor.getColumnIndex("place_id");
			if (index != -1) {
				result.placeId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("place_name");
			if (index != -1) {
				result.placeName = cursor.getString(index);
			}
			index = cursor.getColumnIndex("place_type");
			if (index != -1) {
				result.placeType = Place.Type.fromId(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("arrives");
			if (index != -1) {
				result.arrives = cursor.getInt(index) == 1;
			}
			index = cursor.getColumnIndex("leaves");
			if (index != -1) {
				result.leaves = cursor.getInt(index) == 1;
			}
			return result;
		}
	}
}

/*
 * Moves place alert settings between JSON-shaped objects and database rows. Per-member lists of
 * per-place arrive and leave flags are flattened into ContentValues rows keyed by circle, member
 * and place. A single row is read back from a Cursor into AlertSettings. The column names written
 * by toContentValues match those fromCursor reads, though circle and member ids are not read back.
 */
package com.miritec.android.core.models.gson;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceAlertSettings {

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
         * Each column is optional: getColumnIndex gives -1 when the cursor lacks it, and the field
         * then keeps its default of null or false. An unknown place_type id yields a null
         * placeType. arrives and leaves are true only for a stored 1, so a stored 2 reads as
         * false.
         */
        public static AlertSettings fromCursor(Cursor cursor) {

            final AlertSettings settings = new AlertSettings();

            int columnIndex = cursor.getColumnIndex("place_id");
            if (columnIndex != -1) {
                settings.placeId = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("place_name");
            if (columnIndex != -1) {
                settings.placeName = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("place_type");
            if (columnIndex != -1) {
                settings.placeType = Place.Type.fromId(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("arrives");
            if (columnIndex != -1) {
                settings.arrives = cursor.getInt(columnIndex) == 1;
            }

            columnIndex = cursor.getColumnIndex("leaves");
            if (columnIndex != -1) {
                settings.leaves = cursor.getInt(columnIndex) == 1;
            }

            return settings;

        }

    }

    public List<MemberAlerts> members;

    /**
     * Returns null when circleId is null or empty. Otherwise it returns an array, possibly empty,
     * with one row per usable alert. Members lacking an id or an alert list are skipped, as are
     * alerts lacking a place id or name. For example, two members with three valid alerts and one
     * nameless alert give three rows.
     */
    public ContentValues[] toContentValuesArray(String circleId) {

        if (!TextUtils.isEmpty(circleId)) {

            final List<ContentValues> valuesList = new ArrayList<>();

            if (members != null) {
                for (MemberAlerts memberAlerts : members) {
                    if (memberAlerts == null ||
                            TextUtils.isEmpty(memberAlerts.memberId) ||
                            memberAlerts.alerts == null) {
                        continue;
                    }

                    for (AlertSettings alertSettings : memberAlerts.alerts) {
                        if (alertSettings != null &&
                                !TextUtils.isEmpty(alertSettings.placeId) &&
                                !TextUtils.isEmpty(alertSettings.placeName)) {
                            final ContentValues values = toContentValues(circleId, memberAlerts.memberId, alertSettings);
                            valuesList.add(values);
                        }
                    }
                }
            }

            final ContentValues[] array = new ContentValues[valuesList.size()];
            valuesList.toArray(array);

            return array;
        }

        return null;

    }

    public static ContentValues toContentValues(String circleId, String memberId, AlertSettings settings) {

        final ContentValues values = new ContentValues();

        values.put("circle_id", circleId);
        values.put("member_id", memberId);

        values.put("place_id", settings.placeId);
        values.put("place_name", settings.placeName);
        // With a null type the key is omitted entirely, so the row has no place_type entry.
        if (settings.placeType != null) {
            values.put("place_type", settings.placeType.id);
        }

        values.put("arrives", settings.arrives);
        values.put("leaves", settings.leaves);

        return values;

    }

}

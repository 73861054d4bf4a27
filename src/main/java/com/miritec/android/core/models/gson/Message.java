/*
 * Models a chat message that moves between three forms: JSON through Gson (using the
 * SerializedName keys), database rows read from a Cursor, and ContentValues written back. The
 * Cursor constructor reads the core columns directly and treats the other columns as optional,
 * skipping one when getColumnIndex returns -1. It hands intentions and activity fields to static
 * and instance helpers that MessageThread also calls on thread rows. Intentions and types are
 * stored in the database by enum constant name, while JSON uses the short serialized codes. The
 * insert and update builders produce different column sets, so an update overwrites only some
 * fields.
 */
package com.miritec.android.core.models.gson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Message
{
    private static final String LOG_TAG = "gson/Message";

    /**
     * Values for the reaction field, which is stored and read as a plain int, so any other number
     * passes through unchanged.
     */
    public static final int REACTION_NONE = 0;
    public static final int REACTION_HEART = 1;

    /**
     * Kind of user activity a message reacts to. Only the first two constants have JSON codes;
     * OLD_PLACE_REACTION and NONE are matched by their constant names. The activity_action column
     * holds the constant name, which getActivityAction reads back with valueOf.
     */
    public enum UserActivityAction
    {
        @SerializedName("PlaceReaction")
        PLACE_REACTION,
        @SerializedName("CheckInReaction")
        CHECK_IN_REACTION,
        OLD_PLACE_REACTION,
        NONE
    }

    // Actions that other clients can perform on a message, grouped by intention.
    public enum Action
    {
        CHECK_IN,
        ENABLE_LOCATION_SHARING,
        CALL,
        GET_DIRECTIONS,
        SHOW_MAP,
        ACT,
        IMG,
        PHOTO
    }

    /**
     * Each intention pairs a JSON code for what a message lets its receivers do with the fixed set
     * of actions it enables; HELP, for instance, enables both CALL and GET_DIRECTIONS. In the
     * database, intentions are stored as a comma-joined list of constant names such as HELP,ACT,
     * not as the JSON codes.
     */
    public enum Intention
    {
        // send a one-time location check in
        @SerializedName( "chr" )
        ONE_TIME_LOCATE( Sets.immutableEnumSet( Action.CHECK_IN ) ),

        // send message and allow requesting to always share location
        @SerializedName( "slr" )
        ALWAYS_LOCATE( Sets.immutableEnumSet( Action.ENABLE_LOCATION_SHARING ) ),

        // send message and allow calling / getting directions
        @SerializedName( "pan" )
        HELP( Sets.immutableEnumSet( Action.CALL, Action.GET_DIRECTIONS ) ),

        // send message and show map
        @SerializedName( "map" )
        SHOW_MAP( Sets.immutableEnumSet( Action.SHOW_MAP ) ),

        @SerializedName( "act" )
        ACT( Sets.immutableEnumSet( Action.ACT ) ),

        @SerializedName( "img" )
        IMG( Sets.immutableEnumSet( Action.IMG ) ),

        @SerializedName( "photo" )
        PHOTO( Sets.immutableEnumSet( Action.PHOTO ) );

        /**
         * Built with Guava's Sets.immutableEnumSet, so no caller can change the actions of a
         * constant that the whole app shares.
         */
        public final Set<Action> actions;

        Intention( Set<Action> actions )
        {
            this.actions = actions;
        }
    }

    public enum ActivityMessageType
    {
        SENDER, RECEIVER, THIRD_PERSON
    }

    /**
     * Place attached to a message. The copy constructor copies field by field, and every field is
     * a primitive or a string, so a copy shares nothing mutable with its source.
     */
    public static class Location
    {
        public double latitude;
        public double longitude;
        public String name;

        public long timestamp;
        public float accuracy;
        public String address1;
        public String address2;
        public String placeType;

        public Location()
        {
            /* do nothing */
        }

        public Location(Location location)
        {
            this.latitude = location.latitude;
            this.longitude = location.longitude;
            this.name = location.name;
            this.timestamp = location.timestamp;
            this.accuracy = location.accuracy;
            this.address1 = location.address1;
            this.address2 = location.address2;
            this.placeType = location.placeType;
        }
    }

    /**
     * Image reference of a photo message; hasValidPhotoData treats it as usable only with a
     * non-empty url and positive dimensions.
     */
    public static class Photo
    {
        public String url;
        public int width;
        public int height;

        public Photo()
        {
            /* do nothing */
        }

        public Photo(Photo photo)
        {
            this.url = photo.url;
            this.width = photo.width;
            this.height = photo.height;
        }

        /**
         * Fills all three fields in one call, for example create(url, 640, 480).
         */
        public static Photo create(String url, int w, int h)
        {
            Photo photo = new Photo();
            photo.url = url;
            photo.width = w;
            photo.height = h;
            return photo;
        }
    }

    /**
     * Message kind. JSON uses one-letter codes, while the database type column holds the constant
     * name, which getFromName parses back. UNSUPPORTED has no code and is both the default and the
     * fallback for unknown or empty values.
     */
    public enum Type
    {
        @SerializedName( "m" )
        TEXT,
        @SerializedName( "p" )
        PHOTO,
        @SerializedName( "v" )
        VIDEO,
        @SerializedName( "a" )
        AUDIO,
        @SerializedName( "s" )
        STICKER,
        UNSUPPORTED
    }

    /*
     * JSON properties
     */
    public String id;

    /**
     * Id given on the sending side, carried in JSON as clientMessageId and stored in the client_id
     * column; the Cursor constructor reads that column only when it exists.
     */
    @SerializedName( "clientMessageId" )
    public String clientId;

    public String threadId;
    public String senderId;
    public String senderName;
    /**
     * Defaults to UNSUPPORTED, so a message whose JSON has no type field still has a type;
     * toInsertContentValues calls type.name() on it.
     */
    public Type type = Type.UNSUPPORTED;
    public String text;
    @SerializedName( "activityType")
    public String activityType;
    /**
     * Creation time in seconds: the Cursor constructor multiplies it by 1000 before comparing it
     * with System.currentTimeMillis.
     */
    public long timestamp;
    public boolean failedToSend;
    public boolean sent;
    public boolean read;
    public boolean deleted;
    public boolean first;
    public Location location;
    /**
     * Holds one of the REACTION_ constants and is written by both ContentValues builders without a
     * condition.
     */
    public int reaction;

    /**
     * Stored in the optional property_type column and written only when non-null.
     */
    public String typeProperty;

    /**
     * Comes from the JSON key interfaces and may be null; the Cursor path always sets a list,
     * possibly empty.
     */
    @SerializedName("interfaces")
    public List<Intention> intentions;

    /**
     * Defaults to NONE; both ContentValues builders also replace a null value with NONE before
     * writing its name.
     */
    @SerializedName( "actionKey" )
    public UserActivityAction userActivityAction = UserActivityAction.NONE;

    /**
     * Stored in activity_direct_object; getDirectObject reads it back as an empty string when the
     * column is missing or NULL.
     */
    @SerializedName( "directObject" )
    public String activityDirectObject;

    /**
     * Comes from the JSON key messageObjects and is stored in activity_receivers as a JSON object
     * string; a null map and an empty map are both stored as no value.
     */
    @SerializedName( "messageObjects" )
    public HashMap<String, String> activityReceivers;

    public Photo photo;

    /**
     * Ids of the participants who have seen the message, rebuilt from a comma-separated column; it
     * is null rather than empty when nobody is listed.
     */
    public ArrayList<String> seenBy;
    public long seenByTimestamp;

    /**
     * Still read from the show_map column by the Cursor constructor and written by
     * toInsertContentValues.
     */
    @Deprecated
    public boolean showMap;

    /**
     * No Arg Constructor
     */
    public Message()
    {
        /* do nothing */
    }

    /**
     * Builds a message from a database row. The columns _id, thread_id, sender_id, type, content,
     * created_at and the flag columns are read without checking that they exist. Flags are stored
     * as ints and count as true when greater than zero. The failed-to-send rule treats created_at
     * as seconds: with created_at 1000 and a current time of 1,070,000 ms the age is 70,000 ms,
     * above the 60,000 ms limit, so an unsent row counts as failed even when failed_to_send is 0.
     */
    public Message(Cursor messageCursor)
    {
        this.id = messageCursor.getString(messageCursor.getColumnIndex("_id"));

        if (messageCursor.getColumnIndex("client_id") > -1)
        {
            this.clientId = messageCursor.getString(messageCursor.getColumnIndex("client_id"));
        }
        this.threadId = messageCursor.getString(messageCursor.getColumnIndex("thread_id"));
        this.senderId = messageCursor.getString(messageCursor.getColumnIndex("sender_id"));
        this.senderName = messageCursor.getString(messageCursor.getColumnIndex("sender_name"));
        // The type column holds a constant name; an unknown or empty value becomes UNSUPPORTED.
        this.type = getFromName(messageCursor.getString(messageCursor.getColumnIndex("type")));
        this.text = messageCursor.getString(messageCursor.getColumnIndex("content"));

        int activityTypeIndex = messageCursor.getColumnIndex("activity_type");
        // Leaves activityType null when the column is absent or NULL, so getActivityType falls
        // back to its default.
        if (activityTypeIndex > -1 && !messageCursor.isNull(activityTypeIndex))
        {
            this.activityType = messageCursor.getString(activityTypeIndex);
        }

        this.timestamp = messageCursor.getLong(messageCursor.getColumnIndex("created_at"));
        this.sent = messageCursor.getInt(messageCursor.getColumnIndex("sent")) > 0;
        this.read = messageCursor.getInt(messageCursor.getColumnIndex("read")) > 0;
        this.deleted = messageCursor.getInt(messageCursor.getColumnIndex("deleted")) > 0;
        this.first = messageCursor.getInt(messageCursor.getColumnIndex("first")) > 0;
        this.showMap = messageCursor.getInt(messageCursor.getColumnIndex("show_map")) > 0;
        // an unsent message older than a minute counts as failed
        this.failedToSend = !sent && (messageCursor.getInt(messageCursor.getColumnIndex("failed_to_send")) > 0 || System.currentTimeMillis() - timestamp * 1000L > 60000L);

        // The location columns are read only when has_location exists and is set, so a row without
        // coordinates gives a null location rather than a Location at 0,0.
        boolean hasLocation = messageCursor.getColumnIndex("has_location") != -1 && messageCursor.getInt(messageCursor.getColumnIndex("has_location")) > 0;

        if (hasLocation)
        {
            this.location = new Location();
            this.location.latitude = messageCursor.getDouble(messageCursor.getColumnIndex("location_latitude"));
            this.location.longitude = messageCursor.getDouble(messageCursor.getColumnIndex("location_longitude"));
            this.location.name = messageCursor.getString(messageCursor.getColumnIndex("location_name"));
            this.location.timestamp = messageCursor.getLong(messageCursor.getColumnIndex("location_timestamp"));
            this.location.accuracy = messageCursor.getFloat(messageCursor.getColumnIndex("location_accuracy"));
            this.location.address1 = messageCursor.getString(messageCursor.getColumnIndex("location_address1"));
            this.location.address2 = messageCursor.getString(messageCursor.getColumnIndex("location_address2"));
            this.location.placeType = messageCursor.getString(messageCursor.getColumnIndex("location_place_type"));
        }
        else
        {
            this.location = null;
        }

        // A missing reaction column leaves reaction at 0, which is REACTION_NONE.
        int reactionColumnCursorIndex = messageCursor.getColumnIndex("reaction");
        if (reactionColumnCursorIndex > -1)
        {
            this.reaction = messageCursor.getInt(reactionColumnCursorIndex);
        }

        int photoKeyIndex = messageCursor.getColumnIndex("photo_key");
        // A Photo is created whenever the photo_key column exists, even when its value is NULL, so
        // callers should check hasValidPhotoData rather than test for null.
        if (photoKeyIndex != -1)
        {
            this.photo = new Photo();
            this.photo.url = messageCursor.getString(photoKeyIndex);
            this.photo.width = messageCursor.getInt(messageCursor.getColumnIndex("photo_width"));
            this.photo.height = messageCursor.getInt(messageCursor.getColumnIndex("photo_height"));
        }

        // For example, a,b,c becomes the list [a, b, c], while a null or empty value leaves seenBy
        // null.
        String seenByConcatenated = messageCursor.getString(messageCursor.getColumnIndex("seen_by_concatenated_participants"));
        if (!TextUtils.isEmpty(seenByConcatenated))
        {
            this.seenBy = new ArrayList<String>();
            Collections.addAll(this.seenBy, seenByConcatenated.split(","));
        }
        else
        {
            this.seenBy = null;
        }

        this.seenByTimestamp = messageCursor.getLong(messageCursor.getColumnIndex("seen_by_timestamp"));

        // Always leaves intentions non-null, possibly empty.
        setActions(messageCursor);

        // Reads the activity fields with the same helpers MessageThread applies to thread rows, so
        // both kinds of row share the activity column names.
        setActivity(messageCursor);

        // property_type is optional in the same way as activity_type.
        int typeIndex = messageCursor.getColumnIndex("property_type");
        if (typeIndex > -1 && !messageCursor.isNull(typeIndex))
        {
            this.typeProperty = messageCursor.getString(typeIndex);
        }
    }

    /**
     * Copies a message, duplicating the Location, the Photo, the seenBy and intentions lists and
     * the receivers map, so changing any of these on the copy leaves the source unchanged. Strings
     * and enums are shared because they cannot change.
     */
    public Message(Message message)
    {
        this.id = message.id;
        this.clientId = message.clientId;
        this.threadId = message.threadId;
        this.senderId = message.senderId;
        this.senderName = message.senderName;
        this.type = message.type;
        this.text = message.text;
        this.activityType = message.activityType;
        this.timestamp = message.timestamp;
        this.sent = message.sent;
        this.read = message.read;
        this.deleted = message.deleted;
        this.first = message.first;
        this.showMap = message.showMap;
        this.failedToSend = message.failedToSend;
        this.location = message.location != null ? new Location(message.location) : null;
        this.reaction = message.reaction;
        this.seenBy = message.seenBy != null ? new ArrayList<String>(message.seenBy) : null;
        this.seenByTimestamp = message.seenByTimestamp;
        this.intentions = message.intentions != null ? new ArrayList<Intention>(message.intentions) : null;
        this.userActivityAction = message.userActivityAction;
        this.activityDirectObject = message.activityDirectObject;
        this.activityReceivers = message.activityReceivers != null ? new HashMap<String, String>(message.activityReceivers) : null;
        this.photo = message.photo != null ? new Photo(message.photo) : null;
        this.typeProperty = message.typeProperty;
    }

    public void setActions(Cursor messageCursor)
    {
        this.intentions = cursorToIntentions(messageCursor);
    }

    /**
     * Parses the comma-separated intentions column into constants by name. A null cursor, a
     * missing column or a NULL value gives an empty list, never null. Names that match no constant
     * are dropped one at a time, so HELP,FOO,ACT gives [HELP, ACT]. valueOf needs exact,
     * case-sensitive constant names, so the column must hold the names that
     * intentionsToContentValues writes.
     */
    public static List<Intention> cursorToIntentions(Cursor intentionsCursor)
    {
        List<Intention> intentionsList = new ArrayList<Intention>();
        if (intentionsCursor != null)
        {
            int intentionsIndex = intentionsCursor.getColumnIndex("intentions");
            if (intentionsIndex != -1 && !intentionsCursor.isNull(intentionsIndex))
            {
                String intentionsString = intentionsCursor.getString(intentionsIndex);
                String[] intentionNames = intentionsString.split(",");
                for (String intentionName : intentionNames)
                {
                    try
                    {
                        intentionsList.add(Intention.valueOf(intentionName));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // unsupported intentions are ignored
                    }
                }
            }
        }
        return intentionsList;
    }

    /**
     * Joins constant names with commas, skipping null entries, and removes the trailing comma, so
     * [HELP, null, ACT] gives HELP,ACT. A null list, an empty list or a list holding only nulls
     * gives an empty string, never null; containsIntention relies on this before calling
     * toLowerCase.
     */
    public static String intentionsToContentValues(List<Intention> intentions)
    {
        if (intentions != null && intentions.size() != 0)
        {
            StringBuilder intentionsSb = new StringBuilder();

            for (Intention intention : intentions)
            {
                if (intention == null)
                {
                    continue;
                }
                intentionsSb.append(intention.name()).append(",");
            }

            // The builder is empty only when every entry was null; otherwise its last character is
            // the trailing comma.
            if (intentionsSb.length() > 0)
            {
                return intentionsSb.substring(0, intentionsSb.length() - 1);
            }
            else
            {
                return "";
            }
        }
        else
        {
            return "";
        }
    }

    /**
     * Fills the three activity fields from one row. Each helper returns NONE, an empty string or
     * null when its column is absent.
     */
    public void setActivity(Cursor cursor)
    {
        userActivityAction = getActivityAction(cursor);
        activityDirectObject = getDirectObject(cursor);
        activityReceivers = getActivityReceivers(cursor);
    }

    /**
     * Maps the activity_action column to a constant by name. A null cursor, a missing column, a
     * NULL value or empty text each give NONE without a report. A non-empty name that matches no
     * constant is reported through the silent exception helper and also gives NONE, so callers
     * never receive null.
     */
    public static UserActivityAction getActivityAction(Cursor cursor)
    {
        if (cursor == null)
        {
            return UserActivityAction.NONE;
        }

        int activityActionIndex = cursor.getColumnIndex("activity_action");
        if (activityActionIndex == -1 || cursor.isNull(activityActionIndex))
        {
            return UserActivityAction.NONE;
        }

        String activityAction = cursor.getString(activityActionIndex);
        if (TextUtils.isEmpty(activityAction))
        {
            return UserActivityAction.NONE;
        }

        UserActivityAction userActivityAction = UserActivityAction.NONE;
        try
        {
            userActivityAction = UserActivityAction.valueOf(activityAction);
        }
        catch (IllegalArgumentException e)
        {
            Life360SilentException.report(e);
        }

        return userActivityAction;

    }

    /**
     * Returns the activity_direct_object column, or an empty string for a null cursor, a missing
     * column or a NULL value, so the result is never null. It reads no instance state.
     */
    public String getDirectObject(Cursor cursor)
    {
        if (cursor == null)
        {
            return "";
        }

        int activityDirectObjectIndex = cursor.getColumnIndex("activity_direct_object");
        if (activityDirectObjectIndex == -1 || cursor.isNull(activityDirectObjectIndex))
        {
            return "";
        }

        String activityDirectObject = cursor.getString(activityDirectObjectIndex);
        if (activityDirectObject == null)
        {
            activityDirectObject = "";
        }

        return activityDirectObject;
    }

    /**
     * Parses the activity_receivers column with Gson as a JSON object of string keys to string
     * values; for example, {"a":"b"} gives a map from a to b. A null cursor, a missing column, a
     * NULL value or empty text gives null.
     */
    public HashMap<String, String> getActivityReceivers(Cursor cursor)
    {
        if (cursor == null)
        {
            return null;
        }

        int activityReceiversIndex = cursor.getColumnIndex("activity_receivers");
        if (activityReceiversIndex == -1 || cursor.isNull(activityReceiversIndex))
        {
            return null;
        }

        String activityReceiversJson = cursor.getString(activityReceiversIndex);
        if (TextUtils.isEmpty(activityReceiversJson))
        {
            activityReceivers = null;
            return null;
        }

        // Malformed JSON makes Gson throw a JsonSyntaxException, and this method does not catch
        // it.
        HashMap<String, String> activityReceiversMap = new Gson().fromJson(activityReceiversJson,
                new TypeToken<HashMap<String, String>>()
                {
                }.getType());

        String logMessage = "Activity receivers map: " + activityReceiversMap.toString();
        return activityReceiversMap;
    }

    /**
     * Turns the map back into a JSON object string for activity_receivers. A null or empty map
     * gives null, which toUpdateContentValues turns into an explicit NULL and
     * toInsertContentValues leaves out. serializeNulls keeps entries whose value is null as JSON
     * null rather than dropping them.
     */
    public String activityReceiversToContentValues(HashMap<String, String> activityReceiversMap)
    {
        if (activityReceiversMap == null || activityReceiversMap.keySet().size() == 0)
        {
            return null;
        }

        String contentValues = new GsonBuilder().serializeNulls().enableComplexMapKeySerialization().create().toJson(activityReceiversMap);
        String logMessage = "Activity receivers json string: " + contentValues;
        return contentValues;
    }

    /**
     * True when the intentions include ACT. The test lowercases the joined names and looks for the
     * substring act: [HELP, ACT] becomes help,act, which contains act.
     */
    public boolean isActivityMessage()
    {
        if (this.intentions == null || this.intentions.size() == 0)
        {
            return false;
        }

        return containsIntention(this.intentions, Message.Action.ACT.name().toLowerCase());
    }

    /**
     * WARNING: This method has a known dependency with the
     * {@link #cursorToIntentions(android.database.Cursor)}
     */
    public static boolean isActivityMessageFromCursor(Cursor messageCursor)
    {
        // A null cursor gives false. Otherwise the list from cursorToIntentions is never null, so
        // only an empty list returns early.
        if (messageCursor == null)
        {
            return false;
        }

        List<Intention> intentions = cursorToIntentions(messageCursor);

        if (intentions == null || intentions.size() == 0)
        {
            return false;
        }

        return containsIntention(intentions, Message.Action.ACT.name().toLowerCase());
    }

    /**
     * Substring test on the lowercased, comma-joined constant names, so intentionName is matched
     * as lowercase text, not as a whole constant, and any joined name that contains it counts. An
     * empty name, or a null or empty list, gives false.
     */
    public static boolean containsIntention(List<Intention> intentions, String intentionName)
    {
        if (TextUtils.isEmpty(intentionName))
        {
            return false;
        }

        String intentionsString = intentionsToContentValues(intentions).toLowerCase();
        if (TextUtils.isEmpty(intentionsString))
        {
            return false;
        }

        return intentionsString.contains(intentionName);
    }

    /**
     * Reads a single column from a row without building a full Message; like the readers below it,
     * it assumes the column exists.
     */
    public static String getId(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    public static String getSenderId(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex("sender_id"));
    }

    /**
     * Falls back to stationary when activityType is null or empty, for example for rows that have
     * no activity_type column.
     */
    public String getActivityType()
    {
        return TextUtils.isEmpty(this.activityType) ? "stationary" : this.activityType;
    }

    public static long getCreatedAt(Cursor cursor)
    {
        return cursor.getLong(cursor.getColumnIndex("created_at"));
    }

    /**
     * Parses a stored Type constant name such as PHOTO. Matching is case sensitive, so photo or
     * the JSON code p match nothing; they are reported and UNSUPPORTED is returned. Null or empty
     * input returns UNSUPPORTED without a report.
     */
    public static Type getFromName(String messageTypeString)
    {
        if (!TextUtils.isEmpty(messageTypeString))
        {
            try
            {
                return Type.valueOf(messageTypeString);
            }
            catch (IllegalArgumentException e)
            {
                Life360SilentException.report(e);
            }
        }

        return Type.UNSUPPORTED;
    }

    /**
     * Static form of the photo block in the Cursor constructor, used for thread rows. It checks
     * the cursor with Preconditions.checkNotNull, then returns null only when the photo_key column
     * is absent.
     */
    public static Photo getPhotoData(Cursor cursor)
    {
        Preconditions.checkNotNull(cursor);

        Photo photo = null;
        int photoKeyIndex = cursor.getColumnIndex("photo_key");
        if (photoKeyIndex != -1)
        {
            photo = new Photo();
            photo.url = cursor.getString(photoKeyIndex);
            photo.width = cursor.getInt(cursor.getColumnIndex("photo_width"));
            photo.height = cursor.getInt(cursor.getColumnIndex("photo_height"));
        }
        return photo;
    }

    /**
     * Builds a full row for insertion. Booleans go in as booleans, intentions as the comma-joined
     * names and type as its constant name. Location columns are written only when a location is
     * set, and has_location is 1 or 0 to mark which case applies. The direct object, receivers,
     * property type and activity type columns are left out when their values are null.
     */
    public ContentValues toInsertContentValues()
    {
        ContentValues insertValues = new ContentValues();
        insertValues.put("_id", this.id);
        insertValues.put("client_id", this.clientId);
        insertValues.put("thread_id", this.threadId);
        insertValues.put("sender_id", this.senderId);
        insertValues.put("type", this.type.name());
        insertValues.put("content", this.text);
        insertValues.put("created_at", this.timestamp);
        insertValues.put("failed_to_send", this.failedToSend);
        insertValues.put("sent", this.sent);
        insertValues.put("read", this.read);
        insertValues.put("deleted", this.deleted);
        insertValues.put("first", this.first);
        insertValues.put("show_map", this.showMap);
        // A null or empty list is stored as an empty string, which cursorToIntentions reads back
        // as an empty list.
        insertValues.put("intentions", intentionsToContentValues(this.intentions));

        if (this.location != null)
        {
            insertValues.put("has_location", 1);
            insertValues.put("location_latitude", this.location.latitude);
            insertValues.put("location_longitude", this.location.longitude);
            insertValues.put("location_name", this.location.name);
            insertValues.put("location_timestamp", this.location.timestamp);
            insertValues.put("location_accuracy", this.location.accuracy);
            insertValues.put("location_address1", this.location.address1);
            insertValues.put("location_address2", this.location.address2);
            insertValues.put("location_place_type", this.location.placeType);
        }
        else
        {
            insertValues.put("has_location", 0);
        }

        // Replacing null with NONE keeps name() from throwing, and as a side effect it also
        // changes this object's field.
        if (this.userActivityAction == null)
        {
            this.userActivityAction = UserActivityAction.NONE;
        }
        insertValues.put("activity_action", this.userActivityAction.name());

        if (this.activityDirectObject != null)
        {
            insertValues.put("activity_direct_object", this.activityDirectObject);
        }

        // Receivers are written only when the map has entries.
        String activityReceiversJsonStr = activityReceiversToContentValues(activityReceivers);
        if (activityReceiversJsonStr != null)
        {
            insertValues.put("activity_receivers", activityReceiversJsonStr);
        }

        insertValues.put("reaction", this.reaction);

        if (this.typeProperty != null)
        {
            insertValues.put("property_type", this.typeProperty);
        }
        if (this.activityType != null)
        {
            insertValues.put("activity_type", this.activityType);
        }

        return insertValues;
    }

    /**
     * Builds the columns to overwrite on an existing row; client_id, sender_id, type, content and
     * show_map are not included. sent, read, deleted and first are written only when true, so an
     * update can set them but never clear them: a row already marked read stays read even when
     * this message has read false. Location columns are likewise written only when a location is
     * set, so a null location keeps the stored one, while a missing direct object or receivers map
     * is written as NULL.
     */
    public ContentValues toUpdateContentValues()
    {
        ContentValues updateValues = new ContentValues();

        updateValues.put("_id", this.id);

        updateValues.put("thread_id", this.threadId);
        updateValues.put("created_at", this.timestamp);
        updateValues.put("failed_to_send", this.failedToSend);
        updateValues.put("intentions", intentionsToContentValues(this.intentions));

        if (this.location != null)
        {
            updateValues.put("has_location", 1);
            updateValues.put("location_latitude", this.location.latitude);
            updateValues.put("location_longitude", this.location.longitude);
            updateValues.put("location_timestamp", this.location.timestamp);
            updateValues.put("location_name", this.location.name);
            updateValues.put("location_accuracy", this.location.accuracy);
            updateValues.put("location_address1", this.location.address1);
            updateValues.put("location_address2", this.location.address2);
            updateValues.put("location_place_type", this.location.placeType);
        }

        if (this.userActivityAction == null)
        {
            this.userActivityAction = UserActivityAction.NONE;
        }
        updateValues.put("activity_action", this.userActivityAction.name());

        if (this.activityDirectObject != null)
        {
            updateValues.put("activity_direct_object", this.activityDirectObject);
        }
        else
        {
            updateValues.putNull("activity_direct_object");
        }

        String activityReceiversJsonStr = activityReceiversToContentValues(activityReceivers);
        if (activityReceiversJsonStr != null)
        {
            updateValues.put("activity_receivers", activityReceiversJsonStr);
        }
        else
        {
            updateValues.putNull("activity_receivers");
        }

        if (this.sent)
        {
            updateValues.put("sent", this.sent);
        }

        if (this.read)
        {
            updateValues.put("read", this.read);
        }

        if (this.deleted)
        {
            updateValues.put("deleted", this.deleted);
        }

        if (this.first)
        {
            updateValues.put("first", this.first);
        }

        updateValues.put("reaction", this.reaction);

        if (this.typeProperty != null)
        {
            updateValues.put("property_type", this.typeProperty);
        }
        if (this.activityType != null)
        {
            updateValues.put("activity_type", this.activityType);
        }

        return updateValues;
    }

    /**
     * Needs a non-empty url and positive width and height; a Photo built from a row whose
     * photo_key is NULL fails this check.
     */
    public boolean hasValidPhotoData()
    {
        return photo != null && !TextUtils.isEmpty(photo.url) && photo.width > 0 && photo.height > 0;
    }

    /**
     * True for a message that has a location but lacks a coordinate (an exact 0 latitude or
     * longitude), a place type or an activity type. Without a location it is always false.
     */
    public boolean hasOldPlaceReactionMessage()
    {
        return this.location != null && (this.location.longitude == 0 || this.location.latitude == 0 || TextUtils.isEmpty(this.location.placeType) || TextUtils.isEmpty(this.activityType));
    }

    /**
     * Returns the text with the update_app_to_view_photo resource string, and everything after it,
     * cut off and the rest trimmed. Text that does not contain that string is returned unchanged,
     * and null or empty text gives an empty string. For example, Sunset followed by a space and
     * the resource string gives Sunset.
     */
    public String getPhotoMessageText(Context context)
    {
        String photoMessageText;

        if (TextUtils.isEmpty(this.text))
        {
            photoMessageText = "";
        }
        else
        {
            String updateAppToViewPhoto = context.getString(R.string.update_app_to_view_photo);
            int updateAppToViewPhotoIndex = this.text.indexOf(updateAppToViewPhoto);

            photoMessageText = this.text;

            if (updateAppToViewPhotoIndex > -1)
            {
                photoMessageText = photoMessageText.substring(0, updateAppToViewPhotoIndex).trim();
            }
        }

        return photoMessageText;
    }

    /**
     * Row for storing the photo columns under this message's _id. photo must be non-null, because
     * its fields are read without a check.
     */
    public ContentValues toPhotoContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("_id", this.id);
        values.put("photo_key", this.photo.url);
        values.put("photo_width", this.photo.width);
        values.put("photo_height", this.photo.height);
        return values;
    }
}

package com.miritec.android.circle;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.models.MapLocation;
import com.miritec.utils360.cache.PersistentCache;
import com.miritec.utils360.error_handling.Preconditions;

import java.lang.reflect.Type;

/**
 * Maintains a persistent cache of family members, keyed by circle id and member id.
 */
public class FamilyMemberCache extends PersistentCache<FamilyMember>
{
    /**
     * Makes a unique key from circle id and member id.
     *
     * @param circleId the circle id of the member.
     * @param memberId the id of the member.
     * @return the familyMember key.
     */
    public static String makeKey(String circleId, String memberId)
    {
        // Plain concatenation with no separator: circle "c1" and member "m2" give the key "c1m2".
        return circleId + memberId;
    }

    /**
     * Lazy singleton created under the class lock. The first creation also loads persisted entries
     * through reload().
     */
    public static FamilyMemberCache getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (FamilyMemberCache.class)
            {
                if (sInstance == null)
                {
                    FamilyMemberCache instance = new FamilyMemberCache(context);
                    instance.reload();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    private FamilyMemberCache(Context context)
    {
        super(context, FamilyMember.class);
    }


    @Override
    protected String cacheName()
    {
        return FamilyMemberCache.class.getSimpleName();
    }

    @Override
    protected String keyOf(FamilyMember object)
    {
        // A null member or one without an id cannot be keyed: Preconditions.fail() is called and
        // null is returned.
        if (object != null && !TextUtils.isEmpty(object.id))
        {
            // The missing circleId is written onto the object itself, so the cached member keeps
            // the active circle id from then on.
            if (TextUtils.isEmpty(object.circleId))
            {
                // If [circleId] is missing, assume the FamilyMember is part of the active circle.
                object.circleId = CirclesManager.getInstance(context).getActiveCircleId();
            }

            return makeKey(object.circleId, object.id);
        }

        Preconditions.fail();

        return null;
    }

    @Override
    protected Gson newGson()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(MapLocation.class, new MapLocationDeserializer());
        return builder.create();
    }

    /**
     * Custom JSON deserializer for MapLocation that also applies the top level location fields when present.
     */
    public static class MapLocationDeserializer implements JsonDeserializer<MapLocation>
    {
        @Override
        public MapLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return parseMapLocation(json, typeOfT, context);
        }

        public MapLocation parseMapLocation(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            MapLocation mapLocation;
            // A plain Gson without this deserializer does the base parse, so this call cannot
            // recurse into parseMapLocation. The "m"-prefixed keys below then override fields that
            // are present.
            mapLocation = new Gson().fromJson(json, typeOfT);
            JsonObject jsonObject = json.getAsJsonObject();

            // If values of the MapLocation objects are available in the JSON,
            // set them on the object.
            if (jsonObject.has("mLatitude"))
            {
                mapLocation.setLatitude(jsonObject.get("mLatitude").getAsDouble());
            }

            if (jsonObject.has("mLongitude"))
            {
                mapLocation.setLongitude(jsonObject.get("mLongitude").getAsDouble());
            }

            if (jsonObject.has("mAccuracy"))
            {
                mapLocation.setAccuracy(jsonObject.get("mAccuracy").getAsFloat());
            }


            if (jsonObject.has("mTime"))
            {
                mapLocation.setTime(jsonObject.get("mTime").getAsLong());
            }

            return mapLocation;
        }
    }

    /**
     * The default (and only) instance.
     */
    private static volatile FamilyMemberCache sInstance;
}

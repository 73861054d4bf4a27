/*
 * Converts server JSON into app model objects for Gson. Each nested class is a JsonDeserializer
 * whose deserialize forwards to a typed parse method. The map-location parser reads fields one by
 * one, skips missing or JSON-null values, scales second timestamps to milliseconds and accepts
 * either numbers or booleans for flags. Place parsing runs a private Gson with the place-type
 * deserializer registered and then overrides the coordinates. Family members go to
 * FamilyMember.fromJson, relation groups come from two enum lookups that fall back to UNKNOWN, and
 * booleans accept "1" or "true".
 */
package com.miritec.android.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberRelationGroup;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.map.models.MapLocation;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.lang.reflect.Type;

/**
 * Custom Gson deserializers.
 */
public class GsonDeserializers {

    public static class MapLocationDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            return parseMapLocation(json, type, context);
        }

        /**
         * Builds a MapLocation field by field. Each value is set only when its key exists and is
         * not JSON null; otherwise the field keeps the default it started with. The address and
         * wifiState are the exceptions, as noted below.
         */
        public MapLocation parseMapLocation(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            MapLocation ret = new MapLocation();
            JsonObject jobj = json.getAsJsonObject();
            // Coordinates are applied only as a pair, so a location that has just one of them gets
            // neither.
            if(jobj.has("latitude") && !jobj.get("latitude").isJsonNull() && jobj.has("longitude") && !jobj.get("longitude").isJsonNull())
            {
                ret.setLatitude(jobj.getAsJsonPrimitive("latitude").getAsDouble());
                ret.setLongitude(jobj.getAsJsonPrimitive("longitude").getAsDouble());
            }
            if(jobj.has("startTimestamp") && !jobj.get("startTimestamp").isJsonNull())
            {
                // Times arrive in seconds and are stored in milliseconds, so 1500000000 becomes
                // 1500000000000. startTimestamp wins over since when both exist.
                ret.since = jobj.getAsJsonPrimitive("startTimestamp").getAsLong() * 1000;
            }
            else if(jobj.has("since") && !jobj.get("since").isJsonNull())
            {
                ret.since = jobj.getAsJsonPrimitive("since").getAsLong() * 1000;
            }
            // endTimestamp wins over timestamp for the location's time, with the same
            // seconds-to-milliseconds scaling.
            if(jobj.has("endTimestamp") && !jobj.get("endTimestamp").isJsonNull())
            {
                ret.setTime(jobj.getAsJsonPrimitive("endTimestamp").getAsLong() * 1000);
            }
            else if(jobj.has("timestamp") && !jobj.get("timestamp").isJsonNull())
            {
                ret.setTime(jobj.getAsJsonPrimitive("timestamp").getAsLong() * 1000);
            }
            if(jobj.has("accuracy") && !jobj.get("accuracy").isJsonNull())
            {
                ret.setAccuracy(jobj.getAsJsonPrimitive("accuracy").getAsFloat());
            }
            // A missing or null address part is passed as an empty string, so setAddress always
            // receives two non-null values.
            ret.setAddress(
                    (jobj.has("address1") && !jobj.get("address1").isJsonNull() ? jobj.getAsJsonPrimitive("address1").getAsString() : ""),
                    (jobj.has("address2") && !jobj.get("address2").isJsonNull() ? jobj.getAsJsonPrimitive("address2").getAsString() : ""));
            if(jobj.has("shortAddress") && !jobj.get("shortAddress").isJsonNull())
            {
                ret.setShortAddress(jobj.getAsJsonPrimitive("shortAddress").getAsString());
            }
            try
            {
                // Battery may arrive as a number or as a numeric string. An empty string leaves
                // battery unset.
                if(jobj.has("battery") && !jobj.get("battery").isJsonNull() && !TextUtils.isEmpty(jobj.getAsJsonPrimitive("battery").getAsString()))
                {
                    ret.battery = jobj.getAsJsonPrimitive("battery").getAsFloat();
                }
            }
            catch(NumberFormatException e)
            {
                // A non-numeric battery value is reported and replaced with 100, so the whole
                // location still parses.
                Life360SilentException.report(e);
                ret.battery = 100.0f;
            }
            catch(NullPointerException e)
            {
                Life360SilentException.report(e);
                ret.battery = 100.0f;
            }
            JsonElement jechargetemp = jobj.get("charge");
            if(jechargetemp != null && !jechargetemp.isJsonNull())
            {
                // charge is read as an integer first, so 1 gives true and 0 gives false. A string
                // such as "true" fails integer parsing and is retried as a boolean.
                try
                {
                    ret.charging = jechargetemp.getAsInt() > 0;
                }
                catch(NumberFormatException e)
                {
                    try
                    {
                        ret.charging = jechargetemp.getAsBoolean();
                    }
                    catch(NumberFormatException f)
                    {
                    }
                }
            }
            if(jobj.has("wifiState") && !jobj.get("wifiState").isJsonNull())
            {
                // Only the exact string "0" means off. Any other value, such as "1" or "2", means
                // on, and an absent or null value also counts as on.
                ret.wifiState = !jobj.getAsJsonPrimitive("wifiState").getAsString().equals("0");
            }
            else
            {
                ret.wifiState = true;
            }
            // The same element variable is reused for inTransit, which is parsed the same
            // number-then-boolean way as charge.
            jechargetemp = jobj.get("inTransit");
            if(jechargetemp != null && !jechargetemp.isJsonNull())
            {
                try
                {
                    ret.inTransit = jechargetemp.getAsInt() > 0;
                }
                catch(NumberFormatException e)
                {
                    try
                    {
                        ret.inTransit = jechargetemp.getAsBoolean();
                    }
                    catch(NumberFormatException f)
                    {
                    }
                }
            }
            jechargetemp = jobj.get("name");
            if(jechargetemp != null && !jechargetemp.isJsonNull())
            {
                ret.name = jechargetemp.getAsString();
            }
            return ret;
        }
    }

    public static class PlaceTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            return parsePlaceType(json, type, context);
        }

        public Place.Type parsePlaceType(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // A JSON null place type yields null. Otherwise the element must be an integer id,
            // which is looked up through Place.Type.fromId.
            if(json.isJsonNull())
            {
                return null;
            }
            int id = json.getAsInt();
            return Place.Type.fromId(id);
        }
    }

    public static class PlaceDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            return parsePlace(json, type, context);
        }

        public Place parsePlace(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Sets up a Gson instance with the Place.Type deserializer registered.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Place.Type.class, new PlaceTypeDeserializer());
            // A new Gson is built on every call and the passed context is not used. As a result,
            // adapters registered on the calling Gson do not apply to Place's own fields, and only
            // Place.Type goes through a custom deserializer.
            Gson gson = builder.create();

            // Deserialize non-special items
            Place place = gson.fromJson(json, Place.class);

            // Use the top-level latitude and longitude when present
            JsonObject jobj = json.getAsJsonObject();
            // Both keys must be present and non-null; otherwise the coordinates Gson already
            // mapped onto the Place are kept.
            if (jobj.has("latitude") && !jobj.get("latitude").isJsonNull() && jobj.has("longitude") && !jobj.get("longitude").isJsonNull()) {
                place.setLatitude(jobj.getAsJsonPrimitive("latitude").getAsDouble());
                place.setLongitude(jobj.getAsJsonPrimitive("longitude").getAsDouble());
            }
            return place;
        }
    }

    public static class FamilyMemberDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            return parseFamilyMember(json, type, context);
        }

        public FamilyMember parseFamilyMember(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Turns the element back into a JSON string and parses it again with
            // FamilyMember.fromJson, bypassing the Gson context.
            return FamilyMember.fromJson(json.toString());
        }
    }

    public static class FamilyMemberRelationGroupDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            return parseFamilyMemberRelationGroup(json, type, context);
        }

        public FamilyMemberRelationGroup parseFamilyMemberRelationGroup(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            JsonObject jobj = json.getAsJsonObject();

            // Parse the age group
            JsonElement agetemp = jobj.get("ageGroup");
            FamilyMemberRelationGroup.AgeGroup age = FamilyMemberRelationGroup.AgeGroup.UNKNOWN;
            if (agetemp != null && !agetemp.isJsonNull()) {
                String ageString = agetemp.getAsString();
                try {
                    // The string is upper-cased before the constant lookup, so the server's letter
                    // case does not matter. A value that names no constant is reported, and age
                    // stays UNKNOWN.
                    age = FamilyMemberRelationGroup.AgeGroup.valueOf(ageString.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Life360SilentException.report(e);
                }
            }
            JsonElement gendertemp = jobj.get("gender");
            FamilyMemberRelationGroup.Gender gender = FamilyMemberRelationGroup.Gender.UNKNOWN;
            if (gendertemp != null && !gendertemp.isJsonNull()) {
                String genderString = gendertemp.getAsString();
                try {
                    // Gender follows the same rule, so a missing, null or unrecognized gender
                    // leaves UNKNOWN.
                    gender = FamilyMemberRelationGroup.Gender.valueOf(genderString.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Life360SilentException.report(e);
                }
            }
            return FamilyMemberRelationGroup.valueOf(age, gender);
        }
    }

    public static class BooleanDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            return parseBoolean(json, type, context);
        }

        public Boolean parseBoolean(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            String boolString = json.getAsString();
            // The match is exact and case-sensitive: "1" and "true" give true, while "TRUE", "0",
            // "yes" or any other string give false.
            return boolString.equals("1") || boolString.equals("true");
        }
    }

}

/*
 * Each nested class turns one JSON element into a model value and holds no state. They fail
 * differently: a location that org.json cannot parse ends the Gson read with a JsonParseException,
 * while an unrecognised age group or gender is absorbed so the rest of the object still parses.
 */
package com.miritec.android.models.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.miritec.MapLocationParser;
import com.miritec.android.data.map.MapLocation;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson readers for the platform's encodings in the older member model: booleans sent as "1"/"0",
 * location objects, and the relation group's age group and gender names.
 */
public final class TypeAdapters {

    /**
     * Never instantiated; only the nested adapters are used.
     */
    private TypeAdapters() {
    }

    /**
     * "1" and "true" read as true; anything else as false.
     */
    public static class BooleanAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsString also gives the text of JSON numbers and booleans, so a bare 1 or true is
            // accepted; an object throws.
            String value = json.getAsString();
            // Case-sensitive: "TRUE" or "yes" read as false.
            return "1".equals(value) || "true".equals(value);
        }
    }

    public static class MapLocationAdapter implements JsonDeserializer<MapLocation> {
        @Override
        public MapLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // The Gson tree is written back to text and parsed as an org.json object, which is
                // the input MapLocationParser takes.
                return MapLocationParser.parse(new JSONObject(json.toString()));
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * Unknown or missing names stay UNKNOWN.
     */
    public static class RelationGroupAdapter implements JsonDeserializer<FamilyMember.RelationGroup> {
        @Override
        public FamilyMember.RelationGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            FamilyMember.RelationGroup group = new FamilyMember.RelationGroup();
            // A relation group that is not a JSON object throws IllegalStateException here.
            JsonObject object = json.getAsJsonObject();
            JsonElement age = object.get("ageGroup");
            if (age != null && !age.isJsonNull()) {
                try {
                    // Upper-cased under Locale.US so a lowercase wire name finds its constant
                    // whatever the device locale; a Turkish default locale would turn i into a
                    // dotted capital.
                    group.ageGroup = FamilyMember.AgeGroup.valueOf(age.getAsString().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                    group.ageGroup = FamilyMember.AgeGroup.UNKNOWN;
                }
            }
            JsonElement gender = object.get("gender");
            if (gender != null && !gender.isJsonNull()) {
                try {
                    group.gender = FamilyMember.Gender.valueOf(gender.getAsString().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                    group.gender = FamilyMember.Gender.UNKNOWN;
                }
            }
            return group;
        }
    }
}

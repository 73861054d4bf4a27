/*
 * Configures Gson for JSON from the server. registerAdapters installs four number adapters, turns
 * on null serialisation, and adds a boolean deserializer for primitive fields. The number adapters
 * convert parse failures into JsonSyntaxException. The nested deserializers map raw JSON onto
 * model types. The member and location deserializers write a source name into the location object,
 * then parse it with a new Gson built by registerAdapters. That inner parse uses the number and
 * boolean rules but none of the nested deserializers, so MemberLocationDeserializer is never
 * re-entered.
 */
package com.miritec.model_store.base.remotestore;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.PlaceType;
import com.miritec.model_store.places.CompoundCircleId;

import java.io.IOException;
import java.lang.reflect.Type;

public class RemoteGsonAdapters {
    // Number adapters read values as strings and treat an empty string like JSON null.
    private static TypeAdapter<Number> intAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter writer, Number number) throws IOException {
            writer.value(number);
        }

        @Override
        public Number read(JsonReader reader) throws IOException {
            // Consumes the null token before returning; without this, the reader would stay on it
            // and the next read would fail.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            try {
                // nextString also accepts a JSON number and returns its literal text: 12 gives
                // "12", but 12.0 gives "12.0", which parseInt rejects. A JSON boolean makes
                // nextString throw IllegalStateException, which this catch does not handle.
                String value = reader.nextString();
                if ("".equals(value)) {
                    return null;
                }
                // Example: "42" returns 42. "3000000000" overflows an int and ends up as a
                // JsonSyntaxException.
                return Integer.valueOf(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    };
    private static TypeAdapter<Number> longAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter writer, Number number) throws IOException {
            writer.value(number);
        }

        @Override
        public Number read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            try {
                String value = reader.nextString();
                if ("".equals(value)) {
                    return null;
                }
                // Takes values that overflow int: "3000000000" returns 3000000000L.
                return Long.valueOf(Long.parseLong(value));
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    };
    private static TypeAdapter<Number> floatAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter writer, Number number) throws IOException {
            writer.value(number);
        }

        @Override
        public Number read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            try {
                String value = reader.nextString();
                if ("".equals(value)) {
                    return null;
                }
                // "1.5" gives 1.5f. Text with more precision than a float holds is rounded, not
                // rejected.
                return Float.valueOf(Float.parseFloat(value));
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    };
    private static TypeAdapter<Number> doubleAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter writer, Number number) throws IOException {
            writer.value(number);
        }

        @Override
        public Number read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            try {
                String value = reader.nextString();
                if ("".equals(value)) {
                    return null;
                }
                // Parses with Double.parseDouble, so "1e3" returns 1000.0.
                return Double.valueOf(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    };

    public static GsonBuilder registerAdapters(GsonBuilder builder) {
        // Null fields are written out as JSON null instead of being omitted.
        builder.serializeNulls();
        // Registered for both primitive and boxed types. When a primitive field reads null, Gson
        // leaves that field at its default value.
        builder.registerTypeAdapter(Integer.TYPE, intAdapter);
        builder.registerTypeAdapter(Integer.class, intAdapter);
        builder.registerTypeAdapter(Long.TYPE, longAdapter);
        builder.registerTypeAdapter(Long.class, longAdapter);
        builder.registerTypeAdapter(Float.TYPE, floatAdapter);
        builder.registerTypeAdapter(Float.class, floatAdapter);
        builder.registerTypeAdapter(Double.TYPE, doubleAdapter);
        builder.registerTypeAdapter(Double.class, doubleAdapter);
        // Only primitive boolean is covered; boxed Boolean fields keep Gson's default handling.
        builder.registerTypeAdapter(Boolean.TYPE, new BooleanDeserializer());
        return builder;
    }

    /**
     * Builds a MemberEntity from just the member id, the circle id and the location. Every other
     * constructor argument is a fixed null, false, 0 or 0L.
     */
    public static class MemberDeserializer implements JsonDeserializer<MemberEntity> {
        @Override
        public MemberEntity deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parseMember(element, type, context);
        }

        public MemberEntity parseMember(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject json = element.getAsJsonObject();
            // A missing key gives "", but a key present with a JSON null value makes getAsString
            // throw.
            String memberId = json.has("id") ? json.get("id").getAsString() : "";
            String circleId = json.has("circle_id") ? json.get("circle_id").getAsString() : "";
            // Edits the incoming tree in place, so the location's source becomes MQTT before
            // parsing. When location is missing or null, no source is added and the parsed
            // location is null.
            if (json.get("location") instanceof JsonObject) {
                json.getAsJsonObject("location").addProperty("source", MemberLocation.Source.MQTT.name());
            }
            // The new Gson lacks MemberLocationDeserializer, so the MQTT source set above survives
            // instead of being overwritten with HTTP. A Gson is built on every call.
            return new MemberEntity(new CompoundCircleId(memberId, circleId), null, null, null, null, null, false, null, null, null, RemoteGsonAdapters.registerAdapters(new GsonBuilder()).create().fromJson(json.get("location"), MemberLocation.class), 0, 0L);
        }
    }

    public static class MemberLocationDeserializer implements JsonDeserializer<MemberLocation> {
        @Override
        public MemberLocation deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parseLocation(element, type, context);
        }

        /**
         * Any source already present in the object is replaced with HTTP. Parsing with a fresh
         * Gson rather than context.deserialize avoids calling this deserializer again for the same
         * type.
         */
        public MemberLocation parseLocation(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject json = element.getAsJsonObject();
            json.addProperty("source", MemberLocation.Source.HTTP.name());
            return RemoteGsonAdapters.registerAdapters(new GsonBuilder()).create().fromJson(json, MemberLocation.class);
        }
    }

    public static class CompoundCircleIdDeserializer implements JsonDeserializer<CompoundCircleId> {
        @Override
        public CompoundCircleId deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parseCompoundCircleId(element, type, context);
        }

        public CompoundCircleId parseCompoundCircleId(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A JSON string "abc" becomes CompoundCircleId("abc", ""), placing it where
            // MemberDeserializer puts the member id.
            String id = element.getAsString();
            return new CompoundCircleId(id, "");
        }
    }

    public static class PlaceTypeDeserializer implements JsonDeserializer<PlaceType> {
        @Override
        public PlaceType deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parsePlaceType(element, type, context);
        }

        public PlaceType parsePlaceType(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // The null check matters only when this is called directly. Through Gson's
            // registration, a JSON null returns null before deserialize is reached.
            if (element.isJsonNull()) {
                return null;
            }
            // getAsInt accepts either the number 2 or the string "2".
            return PlaceType.fromId(element.getAsInt());
        }
    }

    public static class IdentifierDeserializer implements JsonDeserializer<Identifier> {
        @Override
        public Identifier deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parseIdentifier(element, type, context);
        }

        public Identifier parseIdentifier(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Takes any primitive as its text, so 7 becomes Identifier("7"); an object or array
            // makes getAsString throw.
            String id = element.getAsString();
            return new Identifier(id);
        }
    }

    // Accepts "1" and "true" as true; anything else is false.
    public static class BooleanDeserializer implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parseBoolean(element, type, context);
        }

        public Boolean parseBoolean(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // The match is case-sensitive: JSON true, "true" and 1 give true, while "TRUE" and
            // "yes" give false.
            String value = element.getAsString();
            return Boolean.valueOf(value.equals("1") || value.equals("true"));
        }
    }
}

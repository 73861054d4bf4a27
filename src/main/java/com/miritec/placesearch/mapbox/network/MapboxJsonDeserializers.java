/*
 * Gson deserializers for the whole geocoding response and for single features, registered by
 * MapboxPlaceClient.createGson. Each one maps a JSON object with a fresh default Gson that has
 * none of these adapters registered, so parsing never calls back into the same deserializer. Any
 * non-object element, such as an array or a primitive, yields null instead of an exception.
 */
package com.miritec.placesearch.mapbox.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.miritec.placesearch.mapbox.models.MapboxFeature;
import com.miritec.placesearch.mapbox.models.MapboxGeocodingResponse;

import java.lang.reflect.Type;

public class MapboxJsonDeserializers {
    public static class MapboxGeocodingResponseDeserializer implements JsonDeserializer {

        public MapboxGeocodingResponse parseGeocodingResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GsonBuilder gson = new GsonBuilder();
            return json.isJsonObject() ? gson.create().fromJson(json, MapboxGeocodingResponse.class) : null;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseGeocodingResponse(json, typeOfT, context);
        }
    }

    public static class MapboxFeatureDeserializer implements JsonDeserializer {
        /**
         * Same approach as the response parser, so a non-object feature element becomes a null
         * entry in the list.
         */
        public MapboxFeature parseFeature(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GsonBuilder gson = new GsonBuilder();
            return json.isJsonObject() ? gson.create().fromJson(json, MapboxFeature.class) : null;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseFeature(json, typeOfT, context);
        }
    }


}

/*
 * Supplies the Gson deserializers used by the circle code client. One reads booleans leniently
 * from strings or numbers. The other maps a JSON object to CircleCodeInfo and any other element to
 * null.
 */
package com.miritec.circlecodes.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.miritec.circlecodes.models.CircleCodeInfo;

import java.lang.reflect.Type;

public class CircleCodeGsonAdapters
{
    public static class BooleanDeserializer implements JsonDeserializer<Boolean>
    {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            return parseBoolean(json, typeOfT, context);
        }

        // Accepts "1" and "true" as true
        public Boolean parseBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Every element is read as a string, so "1" and true give true, while "0", "yes" or 2
            // give false.
            String boolAsString = json.getAsString();
            return boolAsString.equals("1") || boolAsString.equals("true");
        }
    }

    public static class CircleCodeInfoDeserializer implements JsonDeserializer {
        @Override
        public CircleCodeInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            return deserializeCircleCodeInfo(json, typeOfT, context);
        }

        public CircleCodeInfo deserializeCircleCodeInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh builder has no adapters registered, so parsing does not re-enter this
            // deserializer, and booleans inside the object follow Gson's default rules.
            GsonBuilder g = new GsonBuilder();
            return json.isJsonObject() ? g.create().fromJson(json, CircleCodeInfo.class) : null;
        }
    }
}

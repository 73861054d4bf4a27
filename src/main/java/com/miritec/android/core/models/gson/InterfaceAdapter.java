/*
 * Wraps each value as {"CLASSNAME": name, "DATA": data} on write, and on read loads the named
 * class to decode DATA. Reading the name back therefore needs a class with exactly that name to
 * exist in the app.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Lets Gson write and read a field declared as an interface: the concrete class name is written
 * beside the object's data, and read back to pick the class to create.
 */
public class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * Keys of the wrapper object; changing them breaks reading JSON that was written earlier.
     */
    private static final String CLASSNAME = "CLASSNAME";
    private static final String DATA = "DATA";

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.add(CLASSNAME, new JsonPrimitive(src.getClass().getName()));
        // Serializes by the runtime class. The adapter must therefore be registered for the
        // interface type rather than the concrete class, or this call would re-enter it.
        object.add(DATA, context.serialize(src));
        return object;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Input that is not a JSON object makes Gson throw here, before the CLASSNAME check.
        JsonObject object = json.getAsJsonObject();
        JsonElement className = object.get(CLASSNAME);
        if (className == null) {
            throw new JsonParseException("no " + CLASSNAME + " in " + json);
        }
        Class<?> klass;
        try {
            // A class name that cannot be loaded, such as one that has since been renamed, is
            // reported as a JsonParseException.
            klass = Class.forName(className.getAsString());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
        // When DATA is missing, object.get returns null and Gson decodes that to null.
        return context.deserialize(object.get(DATA), klass);
    }
}

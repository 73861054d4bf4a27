/*
 * Reads an EmergencyContactId from a bare JSON string value and gives it an empty circle id. The
 * remote store fills in the real circle after parsing, because the JSON carries none.
 */
package com.miritec.safety.model_store.emergency_contacts;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EmergencyContactIdSerializer implements JsonDeserializer<EmergencyContactId> {

    @Override
    public EmergencyContactId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String contactId = json.getAsString();
        return new EmergencyContactId(contactId, "");
    }
}

package com.miritec.inapppurchase.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom Gson (de)serializers used for network responses.
 */
public class JsonSerializers
{
	/**
	 * Reads a boolean that the server may send either as "1"/"0" or as "true"/"false".
	 */
	public static class BooleanSerializer implements JsonDeserializer<Boolean>
	{
		/**
		 * Only the exact strings "1" and "true" give true. The match is case-sensitive, so "TRUE",
		 * "yes", "0" and "" all give false.
		 */
		@Override
		public Boolean deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			String value = jsonElement.getAsString();
			return value.equals("1") || value.equals("true");
		}
	}
}

/*
 * Lets Gson handle UserAttributes and any subclass of it through UserAttributes.typeAdapter, and
 * returns null for every other type so that Gson falls back to its other factories.
 */
package com.miritec.inappmessaging.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AutoValueGson_Life360AdapterFactory extends Life360AdapterFactory {
  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
    Class<? super T> rawType = typeToken.getRawType();
    if (UserAttributes.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) UserAttributes.typeAdapter(gson);
    }
    return null;
  }
}

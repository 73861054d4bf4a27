package com.miritec.inappmessaging.model;

import com.google.gson.b.a_2;
import com.google.gson.e;
import com.google.gson.r;

public final class AutoValueGson_Life360AdapterFactory extends Life360AdapterFactory {
  @Override
  @SuppressWarnings("unchecked")
  public <T> r<T> create(e gson, a_2<T> typeToken) {
    Class<? super T> rawType = typeToken.getRawType();
    // This matches UserAttributes and every subclass, so AutoValue_UserAttributes also gets this
    // adapter. Other types yield null.
    if (UserAttributes.class.isAssignableFrom(rawType)) {
      return (r<T>) UserAttributes.typeAdapter(gson);
    }
    return null;
  }
}

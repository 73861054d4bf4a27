/*
 * Gson type adapter factory that returns the adapter for NewMemberJoinInfo or AttributionData,
 * using isAssignableFrom so subclasses of either also match; any other type gets null, which makes
 * Gson try its next factory.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.miritec.android.appsflyer.model.AttributionData;

public final class AutoValueGson_Life360AdapterFactory extends Life360AdapterFactory {

  @SuppressWarnings("unchecked")
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    if (NewMemberJoinInfo.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) NewMemberJoinInfo.typeAdapter(gson);
    }
    if (AttributionData.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) AttributionData.typeAdapter(gson);
    }
    return null;
  }

}

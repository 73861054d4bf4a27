/*
 * create returns a new instance of a concrete subclass as a TypeAdapterFactory for use with a Gson
 * builder.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.TypeAdapterFactory;

public abstract class Life360AdapterFactory implements TypeAdapterFactory {

    public static TypeAdapterFactory create() {
        return new AutoValueGson_Life360AdapterFactory();
    }
}

/*
 * Supplies the Gson type adapter factory for this package by returning the concrete factory that
 * handles UserAttributes.
 */
package com.miritec.inappmessaging.model;

import com.google.gson.TypeAdapterFactory;

public abstract class Life360AdapterFactory implements TypeAdapterFactory {
    public static TypeAdapterFactory create() {
        return new AutoValueGson_Life360AdapterFactory();
    }
}

package com.miritec.inappmessaging.model;

import com.google.gson.s;

public abstract class Life360AdapterFactory implements s {
    /**
     * Returns a new factory on each call. It serves only UserAttributes and its subclasses.
     */
    public static s create() {
        return new AutoValueGson_Life360AdapterFactory();
    }
}

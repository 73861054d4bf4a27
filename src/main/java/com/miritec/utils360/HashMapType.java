/*
 * Describes the generic type HashMap<K, V> at runtime, with key and value types chosen by the
 * caller, for APIs that accept a java.lang.reflect.Type instead of a plain Class.
 */
package com.miritec.utils360;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Parameterized type describing a {@link HashMap} with the given key and value types.
 */
public class HashMapType implements ParameterizedType
{
    private Type keyType;
    private Type valueType;


    public HashMapType(Type keyType, Type valueType)
    {
        this.keyType = keyType;
        this.valueType = valueType;
    }


    @Override
    public Type[] getActualTypeArguments()
    {
        return new Type[] {keyType, valueType};
    }

    @Override
    public Type getRawType()
    {
        return HashMap.class;
    }

    @Override
    public Type getOwnerType()
    {
        // Null marks HashMap as a top-level class with no enclosing type.
        return null;
    }
}

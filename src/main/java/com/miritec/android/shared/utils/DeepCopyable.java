package com.miritec.android.shared.utils;

/**
 * An object whose clone() is a deep copy: the copy shares no mutable state with the original.
 */
public interface DeepCopyable extends Cloneable {
    Object clone();
}

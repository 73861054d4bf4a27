package com.miritec.android.utils;

/**
 * A value whose clone() makes an independent copy of it; public, unlike Object.clone().
 */
public interface Copyable {
    Object clone();
}

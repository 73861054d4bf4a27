package com.miritec.android.shared.utils;

/**
 * Thrown when an invalid argument is passed in.
 */
public final class InvalidArgumentException extends Exception
{
}

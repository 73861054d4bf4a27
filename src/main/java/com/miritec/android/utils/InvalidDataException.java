package com.miritec.android.utils;

/**
 * Thrown when data handed to a screen or adapter is missing or inconsistent, so that it cannot be
 * shown.
 */
public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}

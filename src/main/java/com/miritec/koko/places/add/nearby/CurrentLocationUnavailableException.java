package com.miritec.koko.places.add.nearby;

/**
 * An exception that indicates that the requested current location was not available.
 */
public class CurrentLocationUnavailableException extends Exception {

}

/*
 * Checked exception that fetchMode in MapOptionsPresenter throws, wrapping the cause, when the map
 * mode cannot be read.
 */
package com.miritec.koko.map.map_with_options;

public class MapModeUnavailableException extends Exception {

    public MapModeUnavailableException(Throwable cause) {
        super(cause);
    }

    public MapModeUnavailableException() {

    }
}

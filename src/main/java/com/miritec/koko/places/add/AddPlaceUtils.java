/*
 * Reports whether a mode is editable: true only for 2 and 3.
 */
package com.miritec.koko.places.add;

public class AddPlaceUtils {

    public static boolean isEditableMode(int mode) {
        return (mode == 3 || mode == 2);
    }
}

/*
 * Declares an empty interface that puts no methods on its implementers.
 */
package com.miritec.koko.settings.circle_chooser;

public interface CircleChooserCallbacks {
}

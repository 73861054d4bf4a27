/*
 * An unchecked exception type that adds no fields or constructors.
 */
package com.miritec.android.settings.data;

public class SettingsCursorException extends RuntimeException {
}

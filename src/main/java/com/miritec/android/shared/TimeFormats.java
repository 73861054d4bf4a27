/*
 * Holds a shared 12-hour clock pattern with minutes and an AM/PM marker.
 */
package com.miritec.android.shared;

public class TimeFormats {

    public static final CharSequence timeFormat = "h:mm a";

}

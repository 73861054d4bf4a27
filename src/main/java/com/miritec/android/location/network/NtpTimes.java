/*
 * Holds the three timestamps t0, t1 and t2 from the now endpoint.
 */
package com.miritec.android.location.network;

public class NtpTimes {
    public long t0;
    public long t1;
    public long t2;
}

/*
 * Holds a list of per-member alert settings, each pairing a member id with a low-battery flag.
 */
package com.miritec.android.core.models.gson;

import java.util.List;

public class MemberAlerts {
    public List<AlertSettings> alerts;

    public static class AlertSettings {
        public String memberId;
        public boolean lowBattery;
    }
}

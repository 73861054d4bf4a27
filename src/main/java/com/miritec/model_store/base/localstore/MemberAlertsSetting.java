/*
 * Holds a list of per-member alert settings, each pairing a member id with a low-battery flag;
 * both classes get their values only through their constructors.
 */
package com.miritec.model_store.base.localstore;

import java.util.List;

public class MemberAlertsSetting {
    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getAlerts.
     */
    private List<AlertSettings> alerts;

    public static class AlertSettings {
        public static final String LOW_BATTERY_KEY = "low_battery_key";
        private String memberId;
        private boolean lowBattery;

        public String getMemberId() {
            return memberId;
        }

        public boolean isLowBattery() {
            return lowBattery;
        }

        public AlertSettings(String memberId, boolean lowBattery) {
            this.memberId = memberId;
            this.lowBattery = lowBattery;
        }

        @Override
        public String toString() {
            // Output looks like MemberAlertsSetting.AlertSettings(memberId=m1, lowBattery=true).
            StringBuilder sb = new StringBuilder();
            sb.append("MemberAlertsSetting.AlertSettings(memberId=");
            sb.append(getMemberId());
            sb.append(", lowBattery=");
            sb.append(isLowBattery());
            sb.append(")");
            return sb.toString();
        }
    }

    public List<AlertSettings> getAlerts() {
        return this.alerts;
    }

    public MemberAlertsSetting(List<AlertSettings> alerts) {
        this.alerts = alerts;
    }
}

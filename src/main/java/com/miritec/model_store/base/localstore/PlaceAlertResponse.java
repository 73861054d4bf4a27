/*
 * Nests data as a list of members, each pairing a member id with a list of per-place alert
 * settings: place id, name, type, and arrive and leave flags. Nothing in this class assigns
 * members, so getMembers returns null for an instance made with the default constructor. The
 * nested classes are immutable once constructed and expose only getters and toString.
 */
package com.miritec.model_store.base.localstore;

import java.util.List;

public class PlaceAlertResponse {
    private List<MemberAlerts> members;

    @Override
    public String toString() {
        return "PlaceAlertResponse(members=" + this.getMembers() + ")";
    }

    public List<MemberAlerts> getMembers() {
        return this.members;
    }

    /**
     * Immutable alert settings for one place, set entirely through the constructor.
     */
    public static class AlertSettings {
        private final String placeId;
        private final String placeName;
        private final PlaceType placeType;
        private final boolean arrives;
        private final boolean leaves;

        @Override
        public String toString() {
            return "PlaceAlertResponse.AlertSettings(placeId=" + this.getPlaceId() + ", placeName=" + this.getPlaceName() + ", placeType=" + this.getPlaceType() + ", arrives=" + this.isArrives() + ", leaves=" + this.isLeaves() + ")";
        }

        public String getPlaceId() {
            return this.placeId;
        }

        public String getPlaceName() {
            return this.placeName;
        }

        public PlaceType getPlaceType() {
            return this.placeType;
        }

        public boolean isArrives() {
            return this.arrives;
        }

        public boolean isLeaves() {
            return this.leaves;
        }

        public AlertSettings(String placeId, String placeName, PlaceType placeType, boolean arrives, boolean leaves) {
            this.placeId = placeId;
            this.placeName = placeName;
            this.placeType = placeType;
            this.arrives = arrives;
            this.leaves = leaves;
        }
    }

    /**
     * Groups the alert settings that belong to one member id.
     */
    public static class MemberAlerts {
        private final String memberId;
        private final List<AlertSettings> alerts;

        @Override
        public String toString() {
            return "PlaceAlertResponse.MemberAlerts(memberId=" + this.getMemberId() + ", alerts=" + this.getAlerts() + ")";
        }

        public String getMemberId() {
            return this.memberId;
        }

        public List<AlertSettings> getAlerts() {
            // May return null when the instance came from the single-argument constructor.
            return this.alerts;
        }

        /**
         * Leaves alerts null rather than empty, so callers of getAlerts must handle null.
         */
        public MemberAlerts(String memberId) {
            this.memberId = memberId;
            this.alerts = null;
        }

        public MemberAlerts(String memberId, List<AlertSettings> alerts) {
            this.memberId = memberId;
            this.alerts = alerts;
        }
    }

}

/*
 * Holds metric property values. MemberStatusProperty maps each member status to the text label
 * that getValue returns.
 */
package com.miritec.kokocore.utils;

public class Metric {

    /**
     * Values of the member status metrics property.
     **/
    public enum MemberStatusProperty {

        PLACE("place"),
        IN_TRANSIT("in-transit"),
        GETTING_ADDRESS("getting-address"),
        ADDRESS("address"),
        /**
         * The label is "noaddress" with no hyphen, unlike the other labels with more than one
         * word; match it exactly.
         */
        NO_ADDRESS("noaddress"),
        ADDRESS_FAILED("address-failed"),
        LOCATION_PAUSED("location-paused"),
        OUT_OF_BATTERY("out-of-battery"),
        LOGGED_OUT("logged-out"),
        LOST_CONNECTION("lost-connection"),
        LOCATION_PERMISSIONS("location-permissions");

        private final String label;

        MemberStatusProperty(String label) {
            this.label = label;
        }

        /**
         * Returns the label from the constant's declaration, not name(); for example, IN_TRANSIT
         * gives "in-transit".
         */
        public String getValue() {
            return label;
        }

    }

}

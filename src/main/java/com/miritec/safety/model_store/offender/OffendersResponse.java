/*
 * Holds the decoded offenders reply: a list of offenders, each with personal, location and
 * optional charge details, which OffendersRemoteStore.convertResponse reads to build
 * OffenderEntity values. Only getters exist. Offender and Charge declare no setters or
 * constructors, so their private fields can only be filled by reflection, such as by a JSON
 * library, and otherwise keep Java defaults.
 */
package com.miritec.safety.model_store.offender;

import java.util.List;

public final class OffendersResponse {
    /**
     * May be null; convertResponse then yields an entity with no offenders.
     */
    private final List<Offender> offenders;

    public static final class Offender {
        private String address;
        private String age;
        /**
         * May be null, in which case convertResponse stores null for both charge description and
         * charge code.
         */
        private Charge charge;
        private String city;
        /**
         * Text date read by convertResponse with the pattern yyyy-MM-dd.
         */
        private String dob;
        private String height;
        /**
         * Copied as the OffenderEntity id by convertResponse.
         */
        private String id;
        /**
         * Primitive doubles, so a missing coordinate reads as 0.0 rather than null.
         */
        private double latitude;
        private double longitude;
        private String name;
        private String photo;
        private String race;
        private String sex;
        private String state;
        private String weight;
        private String zipcode;

        public final String getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final String getAge() {
            return this.age;
        }

        public final String getDob() {
            return this.dob;
        }

        public final String getHeight() {
            return this.height;
        }

        public final String getWeight() {
            return this.weight;
        }

        public final String getRace() {
            return this.race;
        }

        public final String getSex() {
            return this.sex;
        }

        public final String getPhoto() {
            return this.photo;
        }

        public final double getLongitude() {
            return this.longitude;
        }

        public final double getLatitude() {
            return this.latitude;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getCity() {
            return this.city;
        }

        public final String getState() {
            return this.state;
        }

        public final String getZipcode() {
            return this.zipcode;
        }

        public final Charge getCharge() {
            return this.charge;
        }
    }

    public static final class Charge {
        /**
         * int fields read as 0 when no value was set, so an absent count or age cannot be told
         * apart from 0.
         */
        private int approximateConvictionAge;
        private int approximateConvictionYear;
        private int approximateVictimAge;
        private String causeNumber;
        /**
         * Charge code text; convertResponse copies it into OffenderEntity after the address.
         */
        private String charge;
        private int convictionAge;
        private String convictionCity;
        private String convictionCounty;
        private String convictionDate;
        private String convictionState;
        private int counts;
        private String court;
        /**
         * Charge description text; convertResponse passes it ahead of the coordinates.
         */
        private String description;
        private String offenseDate;
        private String riskLevel;
        private String sentence;
        private String statute;
        private String victimAge;
        private String victimRelation;
        private String victimSex;

        public final String getCharge() {
            return this.charge;
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getOffenseDate() {
            return this.offenseDate;
        }

        public final String getCauseNumber() {
            return this.causeNumber;
        }

        public final String getStatute() {
            return this.statute;
        }

        public final String getVictimAge() {
            return this.victimAge;
        }

        public final String getCourt() {
            return this.court;
        }

        public final String getSentence() {
            return this.sentence;
        }

        public final String getVictimSex() {
            return this.victimSex;
        }

        public final String getVictimRelation() {
            return this.victimRelation;
        }

        public final int getConvictionAge() {
            return this.convictionAge;
        }

        public final String getConvictionState() {
            return this.convictionState;
        }

        public final String getConvictionCity() {
            return this.convictionCity;
        }

        public final String getConvictionCounty() {
            return this.convictionCounty;
        }

        public final String getConvictionDate() {
            return this.convictionDate;
        }

        public final int getApproximateConvictionAge() {
            return this.approximateConvictionAge;
        }

        public final int getApproximateConvictionYear() {
            return this.approximateConvictionYear;
        }

        public final int getApproximateVictimAge() {
            return this.approximateVictimAge;
        }

        public final String getRiskLevel() {
            return this.riskLevel;
        }

        public final int getCounts() {
            return this.counts;
        }
    }

    /**
     * Returns the held list itself, so changes to it are visible through this object.
     */
    public final List<Offender> getOffenders() {
        return this.offenders;
    }

    /**
     * Stores the given list reference as it is; a null list is accepted.
     */
    public OffendersResponse(List<Offender> offenders) {
        this.offenders = offenders;
    }
}

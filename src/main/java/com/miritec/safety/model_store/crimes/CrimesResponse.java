/*
 * Models the crimes list returned by the remote API and converts it into sorted, de-duplicated
 * CrimeEntity objects. toCrimeEntities() turns each Crime into a CrimeEntity, converting its
 * seconds timestamp to a Date and its type string to a CrimeTypeDef constant, and collects the
 * results in a set ordered by CrimeEntity.COMPARATOR.
 */
package com.miritec.safety.model_store.crimes;

import com.miritec.model_store.base.entity.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class CrimesResponse {

    /**
     * May be null; getCrimes() substitutes an empty list so the loop in toCrimeEntities needs no
     * null check.
     */
    private List<Crime> crimes;

    List<Crime> getCrimes() { return crimes != null ? crimes : Collections.emptyList(); }

    public List<CrimesEntity.CrimeEntity> toCrimeEntities() {
        // Sorting with COMPARATOR puts the newest crimes first and keeps only one of any crimes
        // that share both timestamp and id.
        SortedSet<CrimesEntity.CrimeEntity> crimeEntities = new TreeSet<>(CrimesEntity.CrimeEntity.COMPARATOR);
        for (CrimesResponse.Crime crime : getCrimes()) {
            crimeEntities.add(new CrimesEntity.CrimeEntity(
                    new Identifier<>(crime.getId()),
                    new Date(crime.getIncidentDate() * 1000),
                    crimeTypeFromString(crime.getType()),
                    crime.getLatitude(),
                    crime.getLongitude(),
                    crime.getDescription(),
                    crime.getAddress())
            );
        }

        // Copies the sorted set into a list that keeps the newest-first order.
        return new ArrayList<>(crimeEntities);
    }

    /**
     * The match ignores case, so "Theft" and "THEFT" both give TYPE_THEFT (2), while an unlisted
     * string such as "fraud" gives TYPE_OTHER (0). The argument must be non-null, since
     * equalsIgnoreCase is called on it.
     */
    static int crimeTypeFromString(String crimeTypeString) {
        if (crimeTypeString.equalsIgnoreCase("assault")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_ASSAULT;
        } else if (crimeTypeString.equalsIgnoreCase("theft")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_THEFT;
        } else if (crimeTypeString.equalsIgnoreCase("arrest")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_ARREST;
        } else if (crimeTypeString.equalsIgnoreCase("vandalism")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_VANDALISM;
        } else if (crimeTypeString.equalsIgnoreCase("burglary")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_BURGLARY;
        } else if (crimeTypeString.equalsIgnoreCase("robbery")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_ROBBERY;
        } else if (crimeTypeString.equalsIgnoreCase("shooting")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_SHOOTING;
        } else if (crimeTypeString.equalsIgnoreCase("arson")) {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_ARSON;
        } else {
            return CrimesEntity.CrimeEntity.CrimeTypeDef.TYPE_OTHER;
        }

    }

    @Override
    public String toString() {
        return "CrimesResponse{" +
                "crimes=" + crimes +
                '}';
    }

    public static class Crime {

        private String address;

        private String description;

        private String id;

        /**
         * Seconds since the epoch, which is why toCrimeEntities multiplies it by 1000 to build a
         * Date.
         */
        private long incidentDate;

        private double latitude;

        private double longitude;

        private String source;

        private String type;

        public String getAddress() {
            return address;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public long getIncidentDate() {
            return incidentDate;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "Crime{" +
                    "address='" + address + '\'' +
                    ", description='" + description + '\'' +
                    ", id='" + id + '\'' +
                    ", incidentDate=" + incidentDate +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", source='" + source + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}

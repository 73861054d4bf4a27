/*
 * Holds the data model for one crime query: a CrimesIdentifier that describes a map rectangle, a
 * time window and paging, and the list of CrimeEntity results for it. The identifier's string
 * value encodes only the bounds and times, so queries that differ only in paging share a key,
 * while page size and page number travel as extra fields. CrimeEntity.COMPARATOR gives the order
 * used both when parsing responses and when merging cached results, so it also decides which
 * crimes count as duplicates. Crime types are plain ints taken from CrimeTypeDef.
 */
package com.miritec.safety.model_store.crimes;

import android.annotation.SuppressLint;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("ParcelCreator")
public class CrimesEntity extends Entity<CrimesEntity.CrimesIdentifier> {

    /**
     * Stored and returned as given, with no copy, so the caller of the constructor and every
     * reader of getCrimes() share one list.
     */
    private final List<CrimeEntity> crimes;

    /**
     * Collections.emptyList() is immutable, so adding to getCrimes() on an entity built this way
     * throws UnsupportedOperationException.
     */
    protected CrimesEntity(CrimesIdentifier id) {
        super(id);
        this.crimes = Collections.emptyList();
    }

    public CrimesEntity(CrimesIdentifier id, List<CrimeEntity> crimes) {
        super(id);
        this.crimes = crimes;
    }

    public List<CrimeEntity> getCrimes() {
        return this.crimes;
    }

    /**
     * One crime record; its id value is the string compared when two crimes have the same
     * timestamp.
     */
    public static class CrimeEntity extends Entity<Identifier<String>> {
        private final Date timeStamp;
        private final int type;
        private final double lat;
        private final double lon;
        private final String description;
        private final String address;

        // Newest first; ties are broken by id in descending order.
        public static Comparator<CrimeEntity> COMPARATOR = (first, second) -> {
            // The arguments are swapped (second before first) so later timestamps sort first. Both
            // timestamps must be non-null, or compareTo throws NullPointerException.
            int comparison = second.getTimeStamp().compareTo(first.getTimeStamp());
            if (comparison == 0) {
                // Reached only on equal timestamps. In a TreeSet, two crimes with equal timestamps
                // and equal id values compare as 0 and are kept once.
                return second.getId().getValue().compareTo(first.getId().getValue());
            }
            return comparison;
        };

        /**
         * Sets every field to null or zero; a CrimeEntity built this way has a null timestamp and
         * cannot be ordered by COMPARATOR.
         */
        protected CrimeEntity(Identifier<String> id) {
            super(id);
            this.timeStamp = null;
            this.type = 0;
            this.lat = 0;
            this.lon = 0;
            this.description = null;
            this.address = null;
        }

        public CrimeEntity(Identifier<String> id, Date timeStamp, int type, double lat, double lon, String description, String address) {
            super(id);
            this.timeStamp = timeStamp;
            this.type = type;
            this.lat = lat;
            this.lon = lon;
            this.description = description;
            this.address = address;
        }

        @Override
        public String toString() {
            return "CrimeEntity(timeStamp: " + timeStamp + ", type: " + type + ", lat: " + lat + ", lon: " + lon +
                                ", description: "+ description + ", address: " + address + ")";
        }

        public Date getTimeStamp() {
            return timeStamp;
        }

        public int getType() {
            return type;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getDescription() {
            return description;
        }

        public String getAddress() {
            return address;
        }


        /**
         * Source retention only, so these are compile-time int constants with no runtime
         * annotation; CrimesResponse.crimeTypeFromString maps type strings onto them and falls
         * back to 0.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CrimeTypeDef {
            int TYPE_OTHER = 0;
            int TYPE_ASSAULT = 1;
            int TYPE_THEFT = 2;
            int TYPE_ARREST = 3;
            int TYPE_VANDALISM = 4;
            int TYPE_BURGLARY = 5;
            int TYPE_ROBBERY = 6;
            int TYPE_SHOOTING = 7;
            int TYPE_ARSON = 8;
        }
    }

    public static class CrimesIdentifier extends Identifier<String> {

        /**
         * Two digits each for year, month, day, hour, minute and second, giving 12 digits. The US
         * locale keeps the digits independent of the device locale.
         */
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        private final double topLeftLat;
        private final double topLeftLong;
        private final double bottomRightLat;
        private final double bottomRightLong;
        private final Date startTime;
        private final Date endTime;
        private final long crimesPageSize;
        /**
         * Boxed so that null can mean unpaged; CrimesRemoteStore calls the unpaged endpoint when
         * this is null.
         */
        private final Integer crimesPageNum;

        public CrimesIdentifier(double topLeftLat, double topLeftLong, double bottomRightLat, double bottomRightLong, Date startTime, Date endTime, long pageSize) {
            // Each coordinate is rounded to 4 decimals, so 12.345678 contributes 12.3457. Page
            // size and page number are left out of the string, so identifiers that differ only in
            // those fields have the same value.
            super(String.format(Locale.US, "%.4f:%.4f:%.4f:%.4f:%s:%s", topLeftLat, topLeftLong, bottomRightLat, bottomRightLong, DATE_FORMAT.format(startTime), DATE_FORMAT.format(endTime)));
            this.topLeftLat = topLeftLat;
            this.topLeftLong = topLeftLong;
            this.bottomRightLat = bottomRightLat;
            this.bottomRightLong = bottomRightLong;
            this.startTime = startTime;
            this.endTime = endTime;
            this.crimesPageSize = pageSize;
            // This constructor always produces an unpaged identifier.
            this.crimesPageNum = null;
        }

        /**
         * Builds the same id string as the seven-argument constructor. pageNum may also be null
         * here, which again means unpaged.
         */
        public CrimesIdentifier(double topLeftLat, double topLeftLong, double bottomRightLat, double bottomRightLong, Date startTime, Date endTime, long pageSize, Integer pageNum) {
            super(String.format(Locale.US, "%.4f:%.4f:%.4f:%.4f:%s:%s", topLeftLat, topLeftLong, bottomRightLat, bottomRightLong, DATE_FORMAT.format(startTime), DATE_FORMAT.format(endTime)));
            this.topLeftLat = topLeftLat;
            this.topLeftLong = topLeftLong;
            this.bottomRightLat = bottomRightLat;
            this.bottomRightLong = bottomRightLong;
            this.startTime = startTime;
            this.endTime = endTime;
            this.crimesPageSize = pageSize;
            this.crimesPageNum = pageNum;
        }

        public double getTopLeftLat() {
            return topLeftLat;
        }

        public double getTopLeftLong() {
            return topLeftLong;
        }

        public double getBottomRightLat() {
            return bottomRightLat;
        }

        public double getBottomRightLong() {
            return bottomRightLong;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public long getCrimesPageSize() {
            return crimesPageSize;
        }

        public Integer getCrimesPageNum() {
            return crimesPageNum;
        }
    }
}

/*
 * Defines two value types for location fingerprinting: a cell tower signature and a record of one
 * scanned wifi access point. A cell signature can be built from a modern CellInfo, a legacy
 * CellLocation or raw fields, and it round-trips through a semicolon-separated string. Equality
 * and hashing work on type, cell id and area code, and the network code is compared only for some
 * radio types. A wifi record round-trips through a "<=>"-separated string and counts how often its
 * BSSID has been seen.
 */
package com.miritec.android.location;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Locale;

/**
 * Data holders for cell tower and wifi scan information.
 */
public class LocationModels {


    /**
     * This represents the signature of a cell tower
     */
    public static class CellSignature {

        //All towers
        int type;
        /**
         * Filled from the radio-specific identity in the constructors: CID/CI or base station id
         * for cellId, LAC/TAC or system id for areaCode.
         */
        int cellId;
        int areaCode;

        //BSIC for GSM, network id for CDMA, PCI for LTE
        int networkCode = 0;
        /**
         * Milliseconds since the epoch, taken at construction by both platform-object
         * constructors; excluded from equals and hashCode, so readings of one tower taken at
         * different times are equal.
         */
        long timestamp = 0;

        public CellSignature(int type, int cellId, int areaCode, int networkCode, long timestamp) {
            this.type = type;
            this.cellId = cellId;
            this.areaCode = areaCode;
            this.networkCode = networkCode;
            this.timestamp = timestamp;
        }

        /**
         * Types are mapped to a representative TelephonyManager network type: GSM to EDGE, CDMA to
         * CDMA, LTE to LTE, WCDMA to UMTS.
         */
        public CellSignature(CellInfo info) {


            // Types are tested in order, and any CellInfo that is not GSM, CDMA, LTE or WCDMA
            // leaves the tower fields at their defaults.
            if (info instanceof CellInfoGsm) {
                // Gets the identity of the GSM cell
                CellInfoGsm wifiCellGSM = (CellInfoGsm) info;
                CellIdentityGsm identityGsm = wifiCellGSM.getCellIdentity();
                type = TelephonyManager.NETWORK_TYPE_EDGE;
                cellId = identityGsm.getCid();
                areaCode = identityGsm.getLac();

                // getBsic exists only from API 24, so on older devices a GSM signature keeps
                // networkCode 0; equals skips the network code for GSM on those same devices,
                // which keeps the two consistent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    networkCode = identityGsm.getBsic();
                }

            } else if (info instanceof CellInfoCdma) {
                // Gets the identity of the CDMA cell
                CellInfoCdma wifiCellCDMA = (CellInfoCdma) info;
                CellIdentityCdma identityCDMA = wifiCellCDMA.getCellIdentity();
                type = TelephonyManager.NETWORK_TYPE_CDMA;
                cellId = identityCDMA.getBasestationId();
                areaCode = identityCDMA.getSystemId();
                networkCode = identityCDMA.getNetworkId();

            } else if (info instanceof CellInfoLte) {
                // Gets the identity of the LTE cell
                CellInfoLte wifiCellLTE = (CellInfoLte) info;
                CellIdentityLte identityLTE = wifiCellLTE.getCellIdentity();
                type = TelephonyManager.NETWORK_TYPE_LTE;
                cellId = identityLTE.getCi();
                areaCode = identityLTE.getTac();
                networkCode = identityLTE.getPci();
            } else if (info instanceof CellInfoWcdma) {
                // Gets the identity of the WCDMA cell
                CellInfoWcdma wifiCellWCDMA = (CellInfoWcdma) info;
                CellIdentityWcdma identityWCDMA = wifiCellWCDMA.getCellIdentity();
                type = TelephonyManager.NETWORK_TYPE_UMTS;
                // WCDMA sets no networkCode, so it stays 0, and equals never compares it for UMTS.
                cellId = identityWCDMA.getCid();
                areaCode = identityWCDMA.getLac();
            }

            timestamp = System.currentTimeMillis();
        }


        /**
         * Construct a cell signature from a cell location
         */
        public CellSignature(CellLocation location) {
            // Anything that is not a GsmCellLocation is cast to CdmaCellLocation, so callers may
            // pass only these two subclasses; any other subclass throws ClassCastException at the
            // cast.
            if (location instanceof GsmCellLocation) {
                type = TelephonyManager.NETWORK_TYPE_EDGE;
                GsmCellLocation gsmLocation = (GsmCellLocation) location;
                cellId = gsmLocation.getCid();
                areaCode = gsmLocation.getLac();
            } else {
                type = TelephonyManager.NETWORK_TYPE_CDMA;
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                cellId = cdmaLocation.getBaseStationId();
                areaCode = cdmaLocation.getSystemId();
                networkCode = cdmaLocation.getNetworkId();
            }
            timestamp = System.currentTimeMillis();
        }

        public long getTimestamp() {
            return timestamp;
        }


        @Override
        public boolean equals(Object object) {
            if (!(object instanceof  CellSignature)) {
                return false;
            }

            CellSignature that = (CellSignature) object;

            //Network codes are compared only for CDMA, LTE and, on API 24+, GSM
            boolean result = this.type == that.type &&
                             this.cellId == that.cellId &&
                             this.areaCode == that.areaCode;
            // Checked against this.type only, which is safe because result is already false when
            // the two types differ.
            if (result &&
                (    this.type == TelephonyManager.NETWORK_TYPE_CDMA ||
                     this.type == TelephonyManager.NETWORK_TYPE_LTE  || ((this.type == TelephonyManager.NETWORK_TYPE_EDGE) &&(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N))
                ) )//We need to check the bsic/psc/network code
            {
                result = this.networkCode == that.networkCode ;
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Leaves out networkCode, so objects that equals treats as equal always hash alike;
            // for example type 1, cellId 2, areaCode 3 gives 31 * (31 * 1 + 2) + 3 = 1026.
            return 31 * (31 * type + cellId) + areaCode;
        }

        /* Puts type;cellId;areaCode;networkCode;timestamp into a string */

        @Override
        public String toString() {
            // Field order here must match the indices fromString reads; for example type 4, cellId
            // 100, areaCode 7, networkCode 0, timestamp 1234 gives "4;100;7;0;1234".
            StringBuffer buff = new StringBuffer();
            buff.append(type);
            buff.append(";");
            buff.append(cellId);
            buff.append(";");
            buff.append(areaCode);
            buff.append(";");
            buff.append(networkCode);
            buff.append(";");
            buff.append(timestamp);
            return buff.toString();
        }

        /* Converts a CellSignature string representation to a CellSignature object */

        public static CellSignature fromString(String data) {
            if (data == null) {
                return null;
            }
            String[] fields = data.split(";");
            // Returns null for null or short input, ignores any fields after the fifth, and lets a
            // NumberFormatException from a non-numeric field reach the caller.
            if (fields.length < 5) {
                return null;
            } else {
                return new CellSignature(Integer.parseInt(fields[0]),
                                         Integer.parseInt(fields[1]),
                                         Integer.parseInt(fields[2]),
                                         Integer.parseInt(fields[3]),
                                         Long.parseLong(fields[4]));
            }
        }
    }

    /**
     * Tracks a scanned wifi access point.
     */

    public static class WifiScanInfo {

        /**
         * The BSSID of the access point recorded before this one.
         */
        String prevBssid = "";
        long firstTimestamp = 0;
        /**
         * Set only through the constructor or setSeenCount; nothing here increments it.
         */
        int seenCount = 0;
        int level = 0;
        final String bssid;

        public String getBssid() {
            return bssid;
        }


        public WifiScanInfo(String bssid, String prev, long firstTimestamp, int seenCount, int level) {
            this.bssid = bssid;
            this.prevBssid = prev;
            this.firstTimestamp = firstTimestamp;
            this.seenCount = seenCount;
            this.level = level;
        }


        public int getSeenCount() {
            return seenCount;
        }

        public void setSeenCount(int count) {
            this.seenCount = count;
        }

        /**
         * Starts a fresh sighting with the current time as the first timestamp and a seen count of
         * 0.
         */
        public WifiScanInfo(String bssid, String prev, int level) {
            this(bssid, prev, System.currentTimeMillis(), 0, level);
        }

        public static WifiScanInfo fromString(String data) {
            if (data == null) {
                return null;
            }
            // Expects exactly the five fields serialize writes, so a round trip relies on neither
            // BSSID containing "<=>"; a wrong field count yields an empty record rather than null,
            // while a non-numeric number field throws NumberFormatException.
            String[] fields = data.split("<=>", 0);
            if (fields.length != 5) {
                return new WifiScanInfo("", "", 0);
            } else {
                return new WifiScanInfo(fields[0], fields[1], Long.parseLong(fields[2]), Integer.parseInt(fields[3]),
                                        Integer.parseInt(fields[4]));
            }
        }


        @Override
        public String toString() {
            return "WifiScanInfo{" +
                                "bssid='" + bssid + '\'' +
                                ", prevBssid='" + prevBssid + '\'' +
                                ", firstTimestamp=" + firstTimestamp +
                                ", seenCount=" + seenCount +
                                ", level=" + level +
                                '}';
        }

        /**
         * The inverse of fromString, giving bssid, prevBssid, firstTimestamp, seenCount and level
         * in that order.
         */
        public String serialize() {
            return String.format(Locale.getDefault(), "%s<=>%s<=>%d<=>%d<=>%d", bssid, prevBssid, firstTimestamp,
                                 seenCount, level);
        }
    }
}

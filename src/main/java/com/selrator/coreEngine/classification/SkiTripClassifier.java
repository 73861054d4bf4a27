/*
 * Decides whether a trip's GPS track looks like skiing. It counts fixes above a configured speed,
 * finds the top speed, takes the net altitude change from the first fix to the last, and counts
 * large bearing jumps between consecutive fixes. Thresholds come from the collision configuration
 * loaded for the given context. The summary goes to both the user-friendly log and the core log
 * before the decision. A trip counts as ski only when few fixes are fast, the top speed is low,
 * the net altitude change is under its threshold and sharp turns are frequent.
 */
package com.selrator.coreEngine.classification;

import android.content.Context;

import com.selrator.coreEngine.InternalConfiguration.CollisionConfiguration;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.model.GpsTimeRecord;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

import java.util.List;

public class SkiTripClassifier {

    /**
     * Classifies the trip as a ski trip from GPS speed, altitude and heading changes
     *
     * @param gpsTimeRecords is the trip GPS
     */
    public boolean classifySkiTrip(List<GpsTimeRecord> gpsTimeRecords, Context context) {
        // A null list returns false before any configuration is loaded.
        if (gpsTimeRecords == null) {
            return false;
        }
        int lSize = gpsTimeRecords.size();

        String skiTripClassifier_lSize = "lSize = " + lSize;

        CollisionConfiguration config = CollisionConfigurationManager.getCollisionConfiguration(context);

        // Tracks with fewer than 50 fixes are never classified as ski, whatever the configured
        // thresholds.
        if (lSize < 50) {
            return false;
        }
        // Net change only, last minus first: a track that climbs and comes back down scores near
        // zero, and a descent is negative.
        double altitudeChangeCondition = gpsTimeRecords.get(lSize - 1).getAltitude() - gpsTimeRecords.get(0).getAltitude();

        String skiFilter_altitude = "altitudeChangeCondition = " + altitudeChangeCondition;

        int countSpeedSC = 0;
        int countHeadingChangeSCThreshold = 0;
        double headingDiff = 0;
        float maxSpeed = 0;

        for (int i = 0; i < lSize; i++) {
            //speed condition
            if (gpsTimeRecords.get(i).getSpeed() > config.getSkiSpeedThreshold()) {
                countSpeedSC++;
            }

            if (gpsTimeRecords.get(i).getSpeed() > maxSpeed) {
                maxSpeed = gpsTimeRecords.get(i).getSpeed();
            }

            // Heading change condition
            if (i >= 1) {
                headingDiff = gpsTimeRecords.get(i).getBearing() - gpsTimeRecords.get(i - 1).getBearing();
                // The bearing difference is folded into 0..180 so that crossing north counts as a
                // small turn: 350 to 10 gives headingDiff -340, and min(340, 20) = 20.
                if (Math.min(Math.abs(headingDiff), 360.0 - Math.abs(headingDiff)) > config.getSkiHeadingChangeThreshold()) {
                    countHeadingChangeSCThreshold++;
                }
            }
        }

        String skiFilter_result = " SKI filter: " + lSize + " Number of GPS points used for calculation \n"
                + countSpeedSC + " number of GPS points with speed greater than "
                + config.getSkiSpeedThreshold() + "\nFinal Altitude Reading – First Altitude Reading = " + altitudeChangeCondition
                + "\nNumber of theta’s greater than Ski_Heading_Change_Thres = " + countHeadingChangeSCThreshold
                + "\nMax speed observed  = " + maxSpeed+ " mph \n";



        EngineUtils.logUserFriendly("CollisionTag " + skiFilter_result, context);
        CoreLogger.logEntry(true, "CollisionTag , SkiFilter","classifySkiTrip", skiFilter_result);


        // All four tests must pass, and every comparison is strict, so a value exactly equal to
        // its threshold fails that test.
        if (countSpeedSC < config.getSkiSpeedCountThreshold()
                && maxSpeed < config.getSkiMaxSpeedThreshold()
                && altitudeChangeCondition < config.getSkiAltitudeChangeThreshold()
                && countHeadingChangeSCThreshold > config.getSkiHeadingChangeCountThreshold()) {
            CoreLogger.logEntry(true, "SkiFilter","classifySkiTrip", "Ski filter true");
            return true;
        }
        return false;
    }
}

package com.selrator.coreEngine.classification;

import com.selrator.coreEngine.model.GpsTimeRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Judges from GPS speed whether a trace looks like skiing, using sliding 30-second windows. m and
 * sumAcrossSpeedCondition keep the figures from the last call that reached the fit.
 */
public class SkiSpeedAnalyzer {

    private float m;
    private float sumAcrossSpeedCondition;
    private long triptime;
    private static boolean debugLogging = false;

    /**
     * Least-squares slope of a line through the origin fitted to the given points
     *
     * @param xVector - x co-ordinates of the points
     * @param yVector - y co-ordinates of the points
     * @return slope of the fitted line, 0 if all x values are 0
     */
    private float getSlope(List<Float> xVector, List<Float> yVector) {

        float sx = 0;
        float sy = 0;
        int n = xVector.size();

        // The slope through the origin is Σxy / Σx²; sx holds Σxy and sy holds Σx². For x = [1, 2]
        // and y = [3, 6] this gives 15 / 5 = 3. yVector must be at least as long as xVector.
        for (int i = 0; i < n; i++) {
            sx += xVector.get(i).floatValue() * yVector.get(i).floatValue();
            sy += xVector.get(i).floatValue() * xVector.get(i).floatValue();
        }

        // All x values are zero, so the quotient would be undefined.
        if (sy == 0) {
            return 0;
        }

        if (debugLogging) {
            String linearRegression_log = "l = " + n;
            String linearRegression_log1 = "sumOfMultiplications = " + sx;
            String linearRegression_log2 = "sumOfSquares = " + sy;
            String linearRegression_log3 = Arrays.toString(xVector.toArray());
            String linearRegression_log4 = Arrays.toString(yVector.toArray());

        }

        return (sx / sy);

    }

    /**
     * Generate the data for accumulationConditions, speed check
     * @param gpsSpeedList - trip route
     * @param accumSCList - list for accumulation condition
     * @param speedSCList - list for speed check
     */
    private void populateList(List<GpsTimeRecord> gpsSpeedList,List<Float> accumSCList, List<Float> speedSCList ) {
        int count = 0;
        int listSizeSpeed = gpsSpeedList.size();
        float accumSC = 0;
        float speedDiff;

        List<Float> deltaSpeedArray = new ArrayList<>();
        // This list has one entry fewer than the points; entry k is the change from point k to
        // point k+1.
        for (int i = 1; i < listSizeSpeed; i++) {
            float robSpeed = gpsSpeedList.get(i).getSpeed()- gpsSpeedList.get(i-1).getSpeed();
            deltaSpeedArray.add(robSpeed);
        }

         /*--
        accumSC = accumulated speed change for a window of 30 seconds
        speedSC = difference between the max and min speed for the window.*/

        for (int i = 0; i < listSizeSpeed; i++) {

            // count is the last index within 30 s of point i and only moves forward. Each delta is
            // added once below and removed once here, so the pass stays linear.
            long windowStartTime = gpsSpeedList.get(i).getGpsTimeReceived();
            if (i != 0) {
                float deltaRob = deltaSpeedArray.get(i-1);
                float toSub = Math.abs(deltaRob);
                accumSC -= toSub;
            }

            // A point exactly 30000 ms after the window start is still inside the window.
            while ((count + 1 < listSizeSpeed) && (
                    ((gpsSpeedList.get(count + 1).getGpsTimeReceived() - windowStartTime) <= 30000L))) {

                float deltaRob = deltaSpeedArray.get(count);
                float toSub = Math.abs(deltaRob);
                accumSC += toSub;
                count++;
            }
            //for speed change we will need to iterate over a window surrounding i at this point.

            List<Float> speed = new ArrayList<>();
            for (int j = i; j <= count; j++) {
                float tempSpeedForMinMax = gpsSpeedList.get(j).getSpeed();
                speed.add(tempSpeedForMinMax);
            }

            // Only windows of 21 points or more count. Both lists grow together, so index k in one
            // matches index k in the other.
            if(speed.size() > 20) {
                accumSCList.add(accumSC);

                float maxSpeedData = Collections.max(speed);
                float minSpeedData = Collections.min(speed);
                speedDiff = maxSpeedData - minSpeedData;
                speedSCList.add(speedDiff);

                if (debugLogging) {
                    String speedCheck_log = Arrays.toString(speed.toArray());
                    String speedCheck = "accumSC = " + accumSC;
                    String speedCheck_log1 = "maxSpeed - minSpeed = " + (maxSpeedData - minSpeedData);
                }
            }
        }

        if(debugLogging) {
            String skiTripClassifier_speedSC_log = "Size of GPS array = " + listSizeSpeed;
            String speedCheck = "Number of valid windows = " + accumSCList.size();
        }
    }


    /**
     * Ski Thresholds are met or not?
     * @param m - slope
     * @param sumAcrossSpeedCondition - maximum accumulated speed change
     * @return true if thresholds are met otherwise false
     */
    private boolean checkSkiThresholdMet(Float m, Float sumAcrossSpeedCondition) {
        if (m > 2.55F && sumAcrossSpeedCondition > 82.29F) {
            return true;
        }
        return false;
    }

    public float getM() {
        return m;
    }

    /**
     * Ski Thresholds are met or not?
     * @param gpsSpeedList - trip route
     * @param startPointTime - time of trip start
     * @return true if thresholds are met otherwise false
     */
    public boolean isTripSki(List<GpsTimeRecord> gpsSpeedList, long startPointTime) {

        List<Float> ranges = new ArrayList<>();
        List<Float> accumulations = new ArrayList<>();
        List<GpsTimeRecord> tempgpsSpeedList = new ArrayList<>();
        tempgpsSpeedList.addAll(gpsSpeedList);

        // With startPointTime 0, triptime keeps its earlier value, which is 0 on a new instance.
        // The end time comes from getTimestamp, while windows use getGpsTimeReceived. An empty
        // list throws here unless startPointTime is 0.
        if(startPointTime != 0) {
            triptime = tempgpsSpeedList.get(tempgpsSpeedList.size() - 1).getTimestamp() - startPointTime;
        }
        if (triptime > 300000L) {
            return false;
        }

        //populate the accumulationConditions list and speedCheck list
        populateList(tempgpsSpeedList,accumulations,ranges);

        // With fewer than 50 windows, m and sumAcrossSpeedCondition stay unchanged. This check
        // also keeps Collections.max away from an empty list.
        if (accumulations.size() < 50) {
            return false;
        } else {
            // Speed range is x and accumulated change is y.
            m = getSlope(ranges, accumulations);
            sumAcrossSpeedCondition = Collections.max(accumulations);
            return checkSkiThresholdMet(m, sumAcrossSpeedCondition);
        }
    }

    public float getSumAcrossSpeedCondition() {
        return sumAcrossSpeedCondition;
    }

    public long getTriptime() {
        // Converts milliseconds to whole seconds, truncating: 125999 gives 125.
        if(triptime != 0) { return triptime / 1000; } // returned in seconds

        return 0;
    }
}

/*
 * Declares the accuracy levels a strategy can return from getAccuracy, from highest to no power.
 */
package com.miritec.android.location.strategies;

public interface ISamplingStrategy {

    enum Accuracy {
        HIGH,
        BALANCED,
        NO_POWER
    }
}

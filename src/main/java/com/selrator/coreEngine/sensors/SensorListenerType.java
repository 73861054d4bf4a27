/*
 * Chooses how TransitionDataManager starts and stops transition updates; only BROADCAST is tested
 * for.
 */
package com.selrator.coreEngine.sensors;

public enum SensorListenerType {
    BROADCAST,
    CALLBACK
}

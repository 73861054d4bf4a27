/*
 * Declares no members, so implementing it adds no methods.
 */
package com.miritec.koko.settings.premium_benefits.crash_detection_limitation;

public interface CrashDetectionLimitationMarker {
}

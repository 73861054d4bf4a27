/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package com.miritec.koko.places.alerts;

public interface AlertsDialogMarker {
}

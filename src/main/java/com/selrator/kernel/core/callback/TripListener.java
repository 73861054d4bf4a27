/*
 * Callback for stopping a trip with three int codes and for receiving a driving event.
 */
package com.selrator.kernel.core.callback;

import com.selrator.coreEngine.driving.events2.DrivingEvent;

public interface TripListener {
    void stopTrip2(int terminationId, int terminationType, int objection);

    void onEventOccurred(DrivingEvent drivingRecord);
}

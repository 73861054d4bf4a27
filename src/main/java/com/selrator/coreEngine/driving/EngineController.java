/*
 * Operations that monitors use to stop trips, manage the objection bitmask, read the engine mode
 * and end a snooze.
 */
package com.selrator.coreEngine.driving;

public interface EngineController {
    void stopTrip(int terminationId, int terminationType, int objection);

    void addObjection(int objection);

    int getEngineMode();

    boolean hasObjection(int objection);

    void removeObjection(int objection);

    void resetSnooze();

}

/*
 * Fills an EmergencyCallerModule's fields with their collaborators.
 */
package com.miritec.koko.safety.emergency_caller;

public interface EmergencyCallerInjector {

    void inject(EmergencyCallerModule module);

}

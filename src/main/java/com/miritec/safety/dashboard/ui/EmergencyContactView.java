/*
 * Contract for a view showing an emergency-contact count and a circle name.
 */
package com.miritec.safety.dashboard.ui;

public interface EmergencyContactView {
    void setEmergencyContactCount(int num_em_contacts);
    void setCircleName(String name);
}

/*
 * Contract for a view that displays a count of crime incidents.
 */
package com.miritec.safety.dashboard.ui;

public interface CrimeIncidentsView {

    void setNumCrimeIncidents(int num_incidents);

}

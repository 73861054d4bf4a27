/*
 * Crime view type that receives the nearby crime incident count.
 */
package com.miritec.koko.safety_dashboard.presenter;

public interface CrimeView extends com.miritec.safety.dashboard.ui.CrimeIncidentsView {
}

/*
 * Marker view type for circle name and emergency contact count.
 */
package com.miritec.koko.safety_dashboard.presenter;

import com.miritec.safety.dashboard.ui.EmergencyContactView;

public interface CircleDashboardView extends EmergencyContactView {
}

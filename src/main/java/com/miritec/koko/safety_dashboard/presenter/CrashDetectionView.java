/*
 * Crash detection view type that the presenter switches on and off.
 */
package com.miritec.koko.safety_dashboard.presenter;

public interface CrashDetectionView extends com.miritec.safety.dashboard.ui.CrashDetectionView {
}

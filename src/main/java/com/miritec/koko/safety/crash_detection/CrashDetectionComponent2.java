/*
 * Marker view type for crash detection that adds nothing to MvpView.
 */
package com.miritec.koko.safety.crash_detection;

public interface CrashDetectionComponent2 extends com.miritec.kokocore.mvp.MvpView {
}

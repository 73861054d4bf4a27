/*
 * View contract for the safety detail screen; it adds nothing to MvpView.
 */
package com.miritec.koko.safety.crime_offender_report.crime_offender_details;

import com.miritec.kokocore.mvp.MvpView;

interface SafetyDetailContract extends MvpView {
}

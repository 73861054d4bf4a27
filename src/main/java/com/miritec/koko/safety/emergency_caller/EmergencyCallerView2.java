/*
 * Display calls that the presenter forwards: the countdown's remaining value and the call dialog.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.kokocore.mvp.MvpView;

public interface EmergencyCallerView2 extends MvpView{
    void showCallDialog();

    void showCountdown(int remaining);
}

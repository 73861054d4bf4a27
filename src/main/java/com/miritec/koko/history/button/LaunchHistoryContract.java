/*
 * The two view calls the presenter uses to place the button and show or hide it.
 */
package com.miritec.koko.history.button;

import com.miritec.kokocore.mvp.MvpView;

public interface LaunchHistoryContract extends MvpView {
    void setSliderTop(int top);

    void setVisible(boolean visible);
}

/*
 * Adds a single showContent request to MvpView.
 */
package com.miritec.koko.pillardi;

import com.miritec.kokocore.mvp.MvpView;

public interface PillarScreen extends MvpView {

    void showContent();
}

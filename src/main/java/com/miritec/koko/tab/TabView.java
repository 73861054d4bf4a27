/*
 * MVP view of a tab that can be hidden and shown.
 */
package com.miritec.koko.tab;

import com.miritec.kokocore.mvp.MvpView;

public interface TabView extends MvpView {

    void hide();

    void show();
}

/*
 * View operations the presenter calls to show or hide the panel and to highlight a mode.
 */
package com.miritec.koko.map_options;

import com.miritec.kokocore.mvp.MvpView;

public interface MapOptionsContract extends MvpView {
    void hide();
    void show();
    void setActiveMapMode(int mapOptionsMode);
}

/*
 * Navigation calls, beyond the base list view, that the settings view presenter makes on its view.
 */
package com.miritec.koko.settings.circle_alerts;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.kokocore.mvp.ViewState;

public interface CircleAlertSettingsViewContract extends BaseListView2 {
    void pushScreen(Router router, ViewState viewState);

    void goBack();
}

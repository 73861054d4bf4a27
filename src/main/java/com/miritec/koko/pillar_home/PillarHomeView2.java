/*
 * A list view that can also show a profile state on a Conductor router the caller supplies.
 */
package com.miritec.koko.pillar_home;

import com.miritec.koko.base_list.BaseListView2;
import com.miritec.kokocore.mvp.ViewState;

public interface PillarHomeView2 extends BaseListView2 {

    void showProfile(com.bluelinelabs.conductor.Router router, ViewState profileState);

}

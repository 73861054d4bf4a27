/*
 * View contract for the member tab that adds a sliding panel height setter to TabView.
 */
package com.miritec.koko.tab.member;

import com.miritec.koko.tab.TabView;

public interface MemberView extends TabView {
    void setSlidingPanelHeight(float h);
}

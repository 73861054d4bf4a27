// Stand-in for BottomBar's OnTabSelectListener (com.roughike.bottombar).
package com.roughike.bottombar;

public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}

/*
 * Settings tab view type, adding nothing to TabView.
 */
package com.miritec.koko.tab.settings;

import com.miritec.koko.tab.TabView;

public interface SettingsTabScreen extends TabView {

}

/*
 * Injection entry points for the settings tab: filling the builder and creating the home
 * subcomponent.
 */
package com.miritec.koko.tab.settings;

import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeSubcomponent;

public interface SettingsTabSubcomponent {

    void inject(SettingsTabBuilder settingsTabBuilder);

    HomeSubcomponent createHomeComponent(HomeModule module);
}

/*
 * Declares the single callback through which a SettingListInjector is filled with its
 * dependencies.
 */
package com.miritec.koko.settings.home.setting_list;

public interface SettingListInjectable {
    void injectRouter(SettingListInjector injector);
}

/*
 * Gets a SettingListAdapter from the app's dependency graph: the constructor asks the setting list
 * component to fill component, which a Lombok getter exposes.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.di.AppComponent;

import lombok.Getter;

public class SettingListInjector {

    @Getter
    SettingListAdapter component;

    public SettingListInjector(AppComponent applicationComponent) {
        applicationComponent
                .getRootSubcomponent()
                .getSettingListComponent()
                .injectRouter(this);
    }

    }

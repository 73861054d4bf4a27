/*
 * Assembles the settings screen's two sections and returns them in order: a family section whose
 * header follows the active circle, then a universal section with a fixed header. Both sections
 * are built as OptionalSettingList. It also builds the list adapter from the application's
 * dependency component.
 */
package com.miritec.android.koko.settings;

import android.app.Application;

import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.setting_list.SettingListAdapter;
import com.miritec.koko.settings.home.setting_list.SettingListCircleHeader;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.koko.settings.home.setting_list.SettingListModule;
import com.miritec.koko.settings.home.setting_list.SettingListSection;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Factory providing the settings list sections to Koko.
 */

public class SettingListFactory extends SettingListModule {

    @Override
    public Queue<SettingListSection> provideSections(Scheduler subscribeScheduler,
                                                     Scheduler observeScheduler,
                                                     Observable<CircleEntity> activeCircleObservable,
                                                     Application context) {

        //Setup family settings queue
        SettingListCircleHeader circleHeader = new SettingListCircleHeader(SettingListHeader.HeaderType.FAMILY_SETTINGS, activeCircleObservable);
        ListItemWrapper<SettingListHeader> circleHeaderWrapper = new ListItemWrapper<>(circleHeader);
        // Each OptionalSettingList decides its extra account rows from flags read in its own
        // constructor, so the two sections evaluate them separately.
        OptionalSettingList familySettings = new OptionalSettingList(subscribeScheduler, observeScheduler, circleHeaderWrapper, context);

        //Setup universal settings queue
        SettingListHeader universalHeader = new SettingListHeader(SettingListHeader.HeaderType.UNIVERSAL_SETTINGS);
        ListItemWrapper<SettingListHeader> settingListUniversalHeaderWrapper = new ListItemWrapper<>(universalHeader);
        SettingListSection universalSettings = new OptionalSettingList(subscribeScheduler, observeScheduler, settingListUniversalHeaderWrapper, context);

        // Capacity is exactly 2, and add throws IllegalStateException when the queue is full, so a
        // third section needs a larger queue. FIFO order puts family settings before universal
        // settings.
        Queue<SettingListSection> sections = new ArrayBlockingQueue<>(2);
        sections.add(familySettings);
        sections.add(universalSettings);

        return sections;
    }

    @Override
    public SettingListAdapter provideInjector(Application context, Queue<SettingListSection> sections) {
        // The cast throws ClassCastException unless the Application implements AppComponent.
        return new SettingListAdapter((AppComponent) context, sections);
    }

}

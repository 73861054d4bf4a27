/*
 * Builds the settings screen's sections and the adapter that shows them. provideSections makes two
 * sections in a fixed order: a family settings section with a circle-driven header, then a
 * universal settings section. It returns them in a two-slot queue, and provideInjector hands that
 * queue to a new SettingListAdapter.
 */
package com.miritec.koko.settings.home.setting_list;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class SettingListModule {

    public Queue<SettingListSection> provideSections(
            Scheduler mainScheduler,
            Scheduler ioScheduler,
            Observable<CircleEntity> circleObservable,
            Application application) {

        // Create Circle Settings Section
        SettingListCircleHeader circleSettingsHeader = new SettingListCircleHeader(SettingListHeader.HeaderType.FAMILY_SETTINGS, circleObservable);
        ListItemWrapper<SettingListHeader> circleSectionHeaderWrapper = new ListItemWrapper<>(circleSettingsHeader);
        SettingListSection circleSettingsSection = new SettingListSection(mainScheduler, ioScheduler, circleSectionHeaderWrapper, application);

        // Create Universal Settings Section
        SettingListHeader universalHeader = new SettingListHeader(SettingListHeader.HeaderType.UNIVERSAL_SETTINGS);
        ListItemWrapper<SettingListHeader> universalSectionHeaderWrapper = new ListItemWrapper<>(universalHeader);
        SettingListSection universalSettingsSection = new SettingListSection(mainScheduler, ioScheduler, universalSectionHeaderWrapper, application);

        // Section Queue
        Queue<SettingListSection> accountSettingsSections = new ArrayBlockingQueue<>(2);
        // Insertion order is the order they are polled: circle settings first, then universal
        // settings.
        accountSettingsSections.add(circleSettingsSection);
        accountSettingsSections.add(universalSettingsSection);

        return accountSettingsSections;
    }

    public SettingListAdapter provideInjector(Application application, Queue<SettingListSection> sections) {
        // The Application must also implement AppComponent, or this cast throws
        // ClassCastException.
        return new SettingListAdapter((AppComponent)application, sections);
    }

    }

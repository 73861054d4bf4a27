package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class DCMListModule {

    /**
     * One member section under one header. The settings store and the event bus are handed in by
     * the member list component; the section itself needs only the schedulers.
     */
    public Queue<DCMListPresenter> createQueue(final Scheduler subscribeOn, final Scheduler observeOn,
                                               final CircleSettingFetcher settingsStore,
                                               final EventBus eventBus) {
        DCMListHeader header = new DCMListHeader(SettingListHeader.HeaderType.CIRCLE_MANAGEMENT);
        ListItemWrapper<DCMListHeader> headerWrapper = new ListItemWrapper<>(header);

        Queue<DCMListPresenter> queue = new ArrayBlockingQueue<>(1);
        queue.add(new DCMListPresenter(subscribeOn, observeOn, headerWrapper));
        return queue;
    }

    DCMListController provideController(Application application, Queue<DCMListPresenter> queue) {
        // The Application must implement AppComponent, or this cast throws ClassCastException.
        return new DCMListController((AppComponent) application, queue);
    }
}

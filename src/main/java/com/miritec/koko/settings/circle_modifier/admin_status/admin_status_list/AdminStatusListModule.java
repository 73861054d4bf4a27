/*
 * Module code for the admin status list. createQueue builds the header and one
 * AdminStatusListManager and puts the manager in a queue, and provideController wraps that queue
 * in a controller. The application given to provideController is cast to AppComponent, so it must
 * implement that interface or a ClassCastException is thrown.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AdminStatusListModule {

    public Queue<AdminStatusListManager> createQueue(final Scheduler subscribeOn, final Scheduler observeOn,
                                                     final MemberRepository memberStore,
                                                     final MemberStore memberRepository,
                                                     final EventBus eventTracker,
                                                     final AnalyticsTracker analytics) {

        // ADMIN_STATUS sets the header's type, its id suffix and the title it binds.
        AdminStatusHeader memberHeader = new AdminStatusHeader(SettingListHeader.HeaderType.ADMIN_STATUS);
        ListItemWrapper headerWrapper = new ListItemWrapper(memberHeader);

        AdminStatusListManager manager = new AdminStatusListManager(subscribeOn, observeOn, headerWrapper,
                memberStore, memberRepository, eventTracker, analytics);
        // A capacity of one holds exactly this manager; add on a full ArrayBlockingQueue throws
        // IllegalStateException.
        Queue<AdminStatusListManager> queue = new ArrayBlockingQueue<>(1);
        queue.add(manager);

        return queue;
    }

    AdminStatusListController provideController(Application application,
                               Queue<AdminStatusListManager> queue) {
        return new AdminStatusListController((AppComponent) application, queue);
    }
}

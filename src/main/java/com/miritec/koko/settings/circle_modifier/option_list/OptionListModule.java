/*
 * Builds the objects for the circle option list: two OptionListPresenters, one per header type,
 * and the interactor that holds them. Both presenters share the same schedulers, circle-name
 * subject, circle id and member repository. provideInteractor takes the queue that
 * createPresenters returns.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class OptionListModule {

    public Queue<OptionListPresenter> createPresenters(Scheduler subscribeOn,
                                                       Scheduler observeOn,
                                                       Subject<String> circleNameSubject,
                                                       String circleId,
                                                       MemberRepository memberStore) {
        OptionListHeader detailsHeader = new OptionListHeader(SettingListHeader.HeaderType.CIRCLE_DETAILS);
        ListItemWrapper detailsWrapper = new ListItemWrapper(detailsHeader);
        OptionListPresenter detailsPresenter =
                new OptionListPresenter(subscribeOn, observeOn, circleNameSubject, circleId, memberStore, detailsWrapper);

        OptionListHeader managementHeader = new OptionListHeader(SettingListHeader.HeaderType.CIRCLE_MANAGEMENT);
        ListItemWrapper managementWrapper = new ListItemWrapper(managementHeader);
        OptionListPresenter managementPresenter =
                new OptionListPresenter(subscribeOn, observeOn, circleNameSubject, circleId, memberStore, managementWrapper);

        // Capacity 2 fits exactly the two presenters, and add on a full ArrayBlockingQueue throws
        // IllegalStateException, so a third section needs a larger capacity. Insertion order fixes
        // the section order: details first, then management.
        Queue<OptionListPresenter> presenters = new ArrayBlockingQueue<>(2);
        presenters.add(detailsPresenter);
        presenters.add(managementPresenter);
        return presenters;
    }

    public OptionListInteractor provideInteractor(Application application, Queue<OptionListPresenter> presenters) {
        // The application must implement AppComponent; otherwise this cast throws
        // ClassCastException.
        return new OptionListInteractor((AppComponent) application, presenters);
    }
}

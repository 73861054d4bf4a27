/*
 * Base interactor for one tab: once started, it listens on the event bus for bundles naming the
 * selected tab index and shows or hides its tab view to match. A bundle index equal to
 * selectedTabIndex calls showView on the TabPresenter and pushes true into the shared selection
 * subject; any other index calls hideView and pushes false. The lifecycle state goes out through
 * events(), ACTIVE on onStart and INACTIVE on onStop.
 */
package com.miritec.koko.tab;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.workflow.InteractorEvent;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;

public abstract class AbstractTabPresenter extends BaseInteractor {
    protected TabPresenter tabPresenter;
    protected EventBus bundleRegistry;
    /**
     * Starts as INACTIVE, so a subscriber to events() before onStart still receives a state.
     */
    protected BehaviorSubject<InteractorEvent> tabEvents = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    private final BehaviorSubject<Boolean> tabSelectedSubject;

    /**
     * Stays 0 until setSelectedTabIndex is called, so a tab left unset treats index 0 as its own.
     */
    private int selectedTabIndex;

    protected AbstractTabPresenter(Scheduler subscribeOn, Scheduler observeOn,
                                   TabPresenter tabPresenter,
                                   EventBus bundleRegistry, BehaviorSubject<Boolean> tabSelectedSubject) {
        super(subscribeOn, observeOn);
        this.tabPresenter = tabPresenter;
        this.bundleRegistry = bundleRegistry;
        this.tabSelectedSubject = tabSelectedSubject;
    }

    public void setSelectedTabIndex(int selectedTabIndex) {
        this.selectedTabIndex = selectedTabIndex;
    }

    @Override
    public void onStart() {
        // Registered with this as the owner so that unsubscribe(this) in onStop removes it.
        // Example: with selectedTabIndex 2, a bundle holding 2 shows the view and emits true,
        // while a bundle holding 0 hides it and emits false.
        bundleRegistry.subscribe(4, this, bundle -> {
            int tabSelectionIndex = bundle.getInt("KEY_TAB_INDEX_SELECTED");
            if(tabSelectionIndex == selectedTabIndex) {
                tabPresenter.showView();
                tabSelectedSubject.onNext(true);
            }
            else {
                tabPresenter.hideView();
                tabSelectedSubject.onNext(false);
            }
        });
        tabEvents.onNext(InteractorEvent.ACTIVE);
    }

    @Override
    public void onStop() {
        bundleRegistry.unsubscribe(this);
        tabEvents.onNext(InteractorEvent.INACTIVE);
    }

    public Observable<InteractorEvent> events() {
        return tabEvents.hide();
    }

}

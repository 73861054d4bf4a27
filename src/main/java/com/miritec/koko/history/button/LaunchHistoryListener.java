/*
 * Reacts to event-bus messages for the history button while its view is attached. Member-selection
 * and visibility events set the remembered member and show or hide the button, slider events
 * reposition it, and breadcrumb or button clicks open history for the remembered member. onStart
 * subscribes the four handlers and onStop disposes and unsubscribes, and the presenter pairs these
 * with view attach and detach.
 */
package com.miritec.koko.history.button;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.BaseMapPresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Scheduler;

import java.util.Objects;

public class LaunchHistoryListener extends BaseInteractor {
    protected final LaunchHistoryInteractor interactor;
    protected final LaunchHistoryPresenter presenter;
    protected final EventBus bus;
    /**
     * The member history opens for; null after the default member is selected, and overwritten by
     * both selection and visibility events, whichever arrives last.
     */
    protected MemberEntity selectedMember;
    private final AnalyticsTracker analytics;

    protected LaunchHistoryListener(Scheduler subscribeScheduler,
                                 Scheduler observeScheduler,
                                 LaunchHistoryInteractor interactor,
                                 LaunchHistoryPresenter presenter,
                                 EventBus bus,
                                 AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler);
        this.interactor = interactor;
        this.presenter = presenter;
        this.bus = bus;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        bus.subscribe(3, this, this::onMemberSelected);
        bus.subscribe(12, this, this::onSliderTop);
        bus.subscribe(30, this, this::onBreadcrumbClicked);
        bus.subscribe(35, this, this::onBreadcrumbVisibility);
    }

    private void onMemberSelected(Bundle bundle) throws Exception {
        MemberEntity member = bundle.getParcelable("KEY_MEMBER_SELECTED");

        // Example: selecting the default member hides the button and clears the member, so a later
        // click calls showHistory with null.
        if (Objects.equals(member, BaseMapPresenter.DEFAULT_MEMBER)) {
            selectedMember = null;
            presenter.setBreadcrumbVisible(false);
        } else {
            selectedMember = member;
            presenter.setBreadcrumbVisible(true);
        }
    }

    private void onSliderTop(Bundle bundle) throws Exception {
        int top = bundle.getInt("KEY_SLIDER_TOP");
        presenter.setSliderTop(top);
    }

    private void onBreadcrumbClicked(Bundle bundle) throws Exception {
        interactor.showHistory(selectedMember);
    }

    private void onBreadcrumbVisibility(Bundle bundle) throws Exception {
        // A missing visibility key means hidden, and the member read from the same bundle is null
        // if that key is absent.
        boolean visible = bundle.getBoolean("KEY_HISTORY_BREADCRUMB_BUTTON_VISIBILITY", false);
        presenter.setBreadcrumbVisible(visible);

        // keep track of the selected member.
        selectedMember = bundle.getParcelable("KEY_HISTORY_BREADCRUMB_SELECTED_MEMBER");
    }

    @Override
    public void onStop() {
        // Disposes the base interactor's subscriptions and then leaves the bus, so none of the
        // four handlers runs after the view detaches.
        dispose();
        bus.unsubscribe(this);
    }

    /**
     * Reached from the presenter when the button is clicked; the event is logged before history
     * opens.
     */
    void trackViewed() {
        analytics.logEvent("bc-viewed");
        interactor.showHistory(selectedMember);
    }
}

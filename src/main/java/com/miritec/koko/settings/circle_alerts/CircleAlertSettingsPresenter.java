/*
 * Business presenter for the circle alert settings list. It extends the list presenter with the
 * view presenter and the interactor queue. While started it listens on the event bus, and it
 * routes the empty-state button to the circle code invite screen.
 */
package com.miritec.koko.settings.circle_alerts;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;

import io.reactivex.Scheduler;

import java.util.Queue;

/**
 * Business logic layer.
 */
public class CircleAlertSettingsPresenter extends BaseListPresenter {
    private final CircleAlertSettingsRouter router;
    private final CircleAlertSettingsViewPresenter viewPresenter;
    private final EventBus analytics;

    protected CircleAlertSettingsPresenter(Scheduler ioScheduler, Scheduler mainScheduler,
                                           CircleAlertSettingsRouter router,
                                           CircleAlertSettingsViewPresenter viewPresenter,
                                           Queue<BaseListInteractor<? extends ViewHolderModel,
                                                   ? extends ListItemWrapper>> interactorQueue,
                                           EventBus analytics) {
        super(ioScheduler, mainScheduler, interactorQueue,
                viewPresenter);
        this.router = router;
        this.viewPresenter = viewPresenter;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for event 25 on the bus and runs onSmartNotificationsTabSelected for each one.
        // The subscription is handed to addDisposable alongside the base presenter's other
        // subscriptions.
        addDisposable(analytics.observe(25)
                .subscribe(bundle -> onSmartNotificationsTabSelected(bundle)));
    }

    /**
     * refreshList on the view presenter pops the current controller. The event then emitted on 26
     * carries index 1 under KEY_SELECT_NEW_TAB_INDEX.
     */
    private void onSmartNotificationsTabSelected(Bundle bundle) throws Exception {
        viewPresenter.refreshList();
        // Let others know who the new tab is
        Bundle eventBundle = new Bundle();
        eventBundle.putInt("KEY_SELECT_NEW_TAB_INDEX", 1);
        analytics.emit(26, eventBundle);
    }

    @Override
    public void onStop() {
        // Only defers to the base class; no extra cleanup happens here.
        super.onStop();
    }

    @Override
    public void onEmptyStateButtonClicked() {
        // Without an attached view there is no context to start navigation from, so the click is
        // ignored.
        if (viewPresenter.getView() != null) {
            router.openCircleCodeInvite(((BaseListView2) viewPresenter.getView()).getViewContext());
        }
    }

}

/*
 * Opens the active circle's message thread list when asked, and while started listens on the event
 * bus for active-circle changes, requesting the new circle's data when the local circle manager
 * doesn't hold it. Launching needs an Activity context. It records a launched flag in shared
 * preferences and builds the list activity's intent. It then attaches the inherited active circle
 * id through a pluggable putter and starts the activity.
 */
package com.miritec.android.koko.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.messaging.ui.message_thread_list.MessageThreadListActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.koko.messaging.LaunchMessagingPresenter;
import com.miritec.koko.messaging.LaunchMessagingRouter;
import com.miritec.koko.messaging.MessagingInteractor;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Scheduler;

/**
 * Presenter for displaying the active circle's message thread list.
 */
public class MessageThreadListPresenter extends MessagingInteractor {

    /**
     * Adds the active circle id to the launch intent. The protected constructor fills it with
     * ActivityUtils::putActiveCircleExtra, while the package-private one accepts any
     * implementation.
     */
    private final ActiveCircleIntentPutter intentPutter;

    protected MessageThreadListPresenter(Scheduler subscribeScheduler,
                                         Scheduler observeScheduler,
                                         LaunchMessagingRouter router,
                                         LaunchMessagingPresenter presenter,
                                         EventBus eventBus,
                                         Context context) {
        this(subscribeScheduler, observeScheduler, router, presenter, eventBus, context, ActivityUtils::putActiveCircleExtra);
    }

    MessageThreadListPresenter(Scheduler subscribeScheduler,
                               Scheduler observeScheduler,
                               LaunchMessagingRouter router,
                               LaunchMessagingPresenter presenter,
                               EventBus eventBus,
                               Context context,
                               ActiveCircleIntentPutter intentPutter) {
        super(subscribeScheduler, observeScheduler, router, presenter, eventBus, context);
        this.intentPutter = intentPutter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes only after super.onStart() has run. Each Bundle emitted on bus channel 1 goes
        // to onActiveCircleChanged, and the Disposable is handed to addDisposable rather than held
        // in a field here.
        addDisposable(eventBus.observe(1)
                .subscribe(this::onActiveCircleChanged));
    }

    /**
     * Declared to throw Exception so the method reference fits RxJava's Consumer, whose accept may
     * throw. It only fetches circles that are missing; a circle already known to CirclesManager is
     * left alone.
     */
    private void onActiveCircleChanged(Bundle bundle) throws Exception {
        String circleId = bundle.getString("KEY_ACTIVE_CIRCLE_ID");

        // Request the circle if we don't have it.
        if (!CirclesManager.getInstance(context).hasCircle(circleId)) {
            UpdateService.requestCircle(context, circleId);
        }
    }


    @Override
    public void showNotSupported(Context context) {
        // Delegates to launchMessageThreadList and turns its checked exception into a
        // Preconditions failure, so a non-Activity context is reported rather than passing
        // unnoticed.
        try {
            launchMessageThreadList(context);
        } catch (NotActivityContextException e) {
            Preconditions.fail("Requires an Activity context");
        }
    }

    void launchMessageThreadList(Context context) throws NotActivityContextException {
        if (!(context instanceof Activity)) {
            throw new NotActivityContextException();
        }

        // The flag is written with apply(), which persists to disk asynchronously, so
        // startActivity below does not wait on the write.
        SharedPreferences pref = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        pref.edit().putBoolean("messagingLaunched", true).apply();

        Intent intent = MessageThreadListActivity.createIntent(context);
        intentPutter.putActiveCircleChange(intent, activeCircleId);
        context.startActivity(intent);
    }

    protected interface ActiveCircleIntentPutter {

        Intent putActiveCircleChange(Intent intent, String activeCircleId);
    }
}

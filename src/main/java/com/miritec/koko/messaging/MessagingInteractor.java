/*
 * Tracks the active circle id by listening to the event bus between onStart and onStop, and shows
 * a short toast when asked to launch messaging. The presenter drives these calls: its view
 * attaching leads to onStart, detaching to onStop, and a click to showNotSupported.
 */
package com.miritec.koko.messaging;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.R;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

/**
 * Keeps the active circle id while started, and answers a messaging request. This one says that
 * messaging is not supported; subclasses open the messages instead.
 */
public class MessagingInteractor extends BaseInteractor<LaunchMessagingRouter> {

    protected final LaunchMessagingRouter router;
    protected final LaunchMessagingPresenter presenter;
    protected final EventBus eventBus;
    protected final Context context;
    /**
     * Null until the first bus event arrives, and it keeps its last value after onStop.
     */
    protected String activeCircleId;

    protected MessagingInteractor(Scheduler subscribeScheduler,
                                  Scheduler observeScheduler,
                                  LaunchMessagingRouter router,
                                  LaunchMessagingPresenter presenter,
                                  EventBus eventBus,
                                  Context context) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.eventBus = eventBus;
        this.context = context;
    }

    @Override
    public void onStart() {
        // The subscription is registered with addDisposable so that the dispose call in onStop
        // ends it; each onStart adds a new one.
        addDisposable(eventBus.observe(1)
                .subscribe(this::onActiveCircle));
    }

    @Override
    public void onStop() {
        dispose();
    }

    private void onActiveCircle(Bundle bundle) throws Exception {
        // Bundle.getString yields null when the key is absent, which resets the id to null.
        activeCircleId = bundle.getString("KEY_ACTIVE_CIRCLE_ID");
    }

    public void showNotSupported(Context context) {
        // Uses the context passed in, not the stored field; the presenter hands in the view's
        // context.
        Toast.makeText(context, R.string.messaging_not_supported, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Holds the plus menu's open or closed state and turns each shortcut tap into a router action, a
 * menu toggle and, when metrics are on, an analytics event. Calls come in from the presenter.
 * toggleMenu calls back into the presenter to animate the view and broadcasts the new state on the
 * event bus. onStart decides whether the love-note button is shown.
 */
package com.miritec.koko.plus;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Scheduler;
import rx.functions.Func0;

public class PlusInteractor extends BaseInteractor {

    private static final String className = PlusInteractor.class.getCanonicalName();
    private final PlusRouter router;
    private final PlusPresenter presenter;
    private final EventBus eventBus;
    private final Func0<Boolean> loveNotesSupplier;
    private final AnalyticsTracker analytics;
    private final boolean metricsEnabled;

    boolean open;

    public PlusInteractor(Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            PlusPresenter presenter,
            PlusRouter router,
            EventBus eventBus,
            AnalyticsTracker analytics,
            Context context) {
        // The love-note check is wrapped in a supplier so it is re-read on every onStart, while
        // the metrics flag is read once here at construction.
        this(subscribeScheduler,
            observeScheduler,
            presenter,
            router,
            eventBus,
            analytics,
            () -> isLoveNotesEnabled(context),
            Features.isEnabledForAnyCircle(context, "kokoTabMetrics"));
    }

    private static Boolean isLoveNotesEnabled(Context context) {
        return Features.isEnabledForActiveCircle(context, "loveNotes");
    }

    /**
     * Takes the love-note supplier and metrics flag directly instead of reading them from feature
     * settings.
     */
    public PlusInteractor(Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            PlusPresenter presenter,
            PlusRouter router,
            EventBus eventBus,
            AnalyticsTracker analytics,
            Func0<Boolean> loveNotesSupplier,
            boolean metricsEnabled) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.eventBus = eventBus;
        this.analytics = analytics;
        this.loveNotesSupplier = loveNotesSupplier;
        this.metricsEnabled = metricsEnabled;
        this.open = false;
    }

    @Override
    public void onStart() {
        // This can only make the button visible; refresh repeats the check.
        if (this.loveNotesSupplier.call()) {
            this.presenter.showLoveNoteButton();
        }
    }

    public void refresh() {
        onStart();
    }

    @Override
    public void onStop() {
        // Hands release to BaseInteractor.dispose; the presenter calls this when its view
        // detaches.
        this.dispose();
    }

    public void toggleMenu() {
        // open flips on every call, even when the presenter has no view to animate.
        presenter.toggleView();
        this.open = !this.open;
        Bundle out = new Bundle(1);
        out.putBoolean("KEY_PLUS_SCREEN_OPEN", this.open);
        // The same one-entry bundle goes out under two bus codes.
        this.eventBus.emit(22, out);
        this.eventBus.emit(31, out);

        // Logged only when the toggle left the menu open; closing logs nothing.
        if (this.open && metricsEnabled) {
            analytics.logEvent("plus-shortcut-menu-viewed");
        }
    }

    /**
     * Each shortcut handler routes first, then toggles, which closes the menu when it was open,
     * then logs the shortcut name under plus-shortcut-used.
     */
    public void onAddPlaceClicked() {
        router.sendPlusEvent();
        this.toggleMenu();

        if (metricsEnabled) {
            analytics.logEvent("plus-shortcut-used",
                "shortcut",
                "add-place");
        }
    }

    public void onInviteClicked() {
        router.openCircleCodeInvite();
        this.toggleMenu();

        if (metricsEnabled) {
            analytics.logEvent("plus-shortcut-used",
                "shortcut",
                "invite");
        }
    }

    public void onCheckInClicked() {
        router.openCheckin();
        this.toggleMenu();

        if (metricsEnabled) {
            analytics.logEvent("plus-shortcut-used",
                "shortcut",
                "check-in");
        }
    }

    public void onHelpAlertClicked() {
        this.router.openEmergencyCall();
        this.toggleMenu();

        if (metricsEnabled) {
            analytics.logEvent("plus-shortcut-used",
                "shortcut",
                "help-alert");
        }
    }

    public void onAddCircleClicked() {
        this.router.openCircleCreate();
        this.toggleMenu();

        if (metricsEnabled) {
            analytics.logEvent("plus-shortcut-used",
                "shortcut",
                "add-circle");
        }
    }

    public void onLoveNoteClicked() {
        this.router.openLoveNote();
        this.toggleMenu();

        if (metricsEnabled) {
            analytics.logEvent("plus-shortcut-used",
                "shortcut",
                "love-note");
        }
    }

    /**
     * Reports the state as tracked here, flipped by each toggleMenu call.
     */
    public boolean isOpen() {
        return this.open;
    }
}

/*
 * Routes a chosen alerts setting to the circle alert settings screen. onSettingSelected stores the
 * caller as the router and pushes the selected id into the subscriber's subject. The subscriber
 * answers by calling openAlerts, which logs an analytics event and renders the circle alerts
 * screen through that router. setSubscriber must be called before the first selection.
 */
package com.miritec.koko.settings.alerts;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.settings.circle_alerts.CircleAlertSettingsInjector;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.kokocore.utils.AnalyticsTracker;

public class AlertsPresenter extends BaseRouter {
    private final AppComponent app;
    private final AnalyticsTracker analytics;
    /**
     * Built once in the constructor from the app component. Each openAlerts asks it for a new
     * screen.
     */
    CircleAlertSettingsInjector circleAlerts;
    private LifecyclePresenter router;
    private AlertsSubscriber subscriber;


    public AlertsPresenter(Application application, AnalyticsTracker analyticsTracker) {
        app = (AppComponent) application;
        this.analytics = analyticsTracker;
        circleAlerts = new CircleAlertSettingsInjector(app);
    }

    public void setSubscriber(AlertsSubscriber s){ this.subscriber = s; }

    /**
     * router is set before onNext, because the subscriber handles values on the calling thread.
     * openAlerts can therefore run inside this call and already needs the router.
     */
    public void onSettingSelected(LifecyclePresenter presenter, String selectedId) {
        this.router = presenter;
        subscriber.getSubject().onNext(selectedId);
    }

    /**
     * Runs for every selected id; the id is never checked. A call before any onSettingSelected
     * finds router null.
     */
    public void openAlerts() {
        analytics.logEvent("settings-alerts-accessed");
        router.renderState(circleAlerts.createScreen());
    }
}

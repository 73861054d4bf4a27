/*
 * Routes for the caller screen and hands back the PremiumCallerInteractor that CallerModule sets;
 * until setInteractor runs, both getters return null.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CallerScreenController extends BaseRouter {
    private PremiumCallerInteractor interactor;

    public void setInteractor(PremiumCallerInteractor interactor) {
        this.interactor = interactor;
    }

    public PremiumCallerInteractor getCallerInteractor() {
        return interactor;
    }

    private final AppComponent hostApp;


    @Override
    public BaseInteractor getInteractor() {
        return getCallerInteractor();
    }

    /** Constructor */
    public CallerScreenController(Application application) {
        // The application must implement AppComponent, or this cast throws ClassCastException at
        // construction.
        this.hostApp = (AppComponent) application;
    }
}

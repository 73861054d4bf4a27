/*
 * Drives the screens shown after login on a Conductor router. It installs the tab bar as root,
 * exposes the tab bar's presenter, and attaches onboarding and premium routers as children of this
 * router. The tab bar builder is made once in the constructor and reused, while each
 * showOnboarding or showPremium call builds a fresh child. The premium presenter is held in a
 * field so dismissPremium can stop it.
 */
package com.miritec.koko.logged_in;

import android.app.Application;
import android.content.Context;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_in.onboarding.OnboardingInjector;
import com.miritec.koko.logged_in.onboarding.OnboardingInteractor;
import com.miritec.koko.premium.injection.PremiumPresenter;
import com.miritec.koko.premium.injection.PremiumRouter;
import com.miritec.koko.premium.injection.PremiumRouterHost;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarPresenter;
import com.miritec.kokocore.mvp.BaseRouter;

/**
 * Logged In Controller is responsible for any flows taken on after successful login
 */
public class LoggedInController extends BaseRouter {

    private final TabBarBuilder tabBarComponent;
    private final AppComponent application;

    private OnboardingInteractor onboardingComponent;

    private PremiumPresenter premiumComponent;

    /**
     * The Application is cast to AppComponent, so it must implement that interface or construction
     * throws ClassCastException.
     */
    public LoggedInController(Application application, Context context) {
        this.application = (AppComponent) application;
        tabBarComponent = new TabBarBuilder((AppComponent) application,
                context);
    }

    /**
     * The tab bar controller is set as root only when the router has no root controller. Otherwise the
     * router is left unchanged.
     */
    public void ensureRoot(Router router) {
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(tabBarComponent.createController()));
        }
    }

    public TabBarPresenter getTabBarView() {
        return tabBarComponent.getInteractor().getPresenter();
    }

    /**
     * Attaches the onboarding router as a child before handing the given Router to the interactor.
     * Another call adds a further child and replaces the held interactor.
     */
    public OnboardingInteractor showOnboarding(Router router) {
        OnboardingInjector onboardingInjector = new OnboardingInjector(application);
        addChild(onboardingInjector.getRouter());
        onboardingComponent = onboardingInjector.getInteractor();
        onboardingComponent.setRouter(router);
        return onboardingComponent;
    }

    /**
     * Starts the premium presenter right after its router becomes a child. Each call replaces
     * premiumComponent, so dismissPremium acts only on the most recently shown presenter.
     */
    public void showPremium() {
        PremiumRouter premiumRouter = new PremiumRouterHost(application).getRouter();
        addChild(premiumRouter);
        premiumComponent = premiumRouter.getPresenter();
        premiumComponent.onStart();
    }

    /**
     * Does nothing when no premium presenter is held. Otherwise it stops the presenter and clears
     * the field, so a repeated call is a no-op.
     */
    public void dismissPremium() {
        if (premiumComponent != null) {
            premiumComponent.onStop();
            premiumComponent = null;
        }
    }
}

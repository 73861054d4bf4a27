/*
 * Switches the app's root routing between a logged-in and a logged-out branch. Each attach call
 * builds that branch's holder or injector from the application component, adds its router as a
 * child, keeps its presenter or interactor and hands it the Conductor router. The matching detach
 * call clears the children, stops and forgets that object, then releases the branch's
 * subcomponent.
 */
package com.miritec.koko.root;

import android.app.Application;
import android.content.Context;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.dependencies.RootDependencies;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_in.LoggedInController2;
import com.miritec.koko.logged_in.LoggedInHolder;
import com.miritec.koko.logged_out.LoggedOutInjector;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class RootRouter extends BaseRouter {

    private final AppComponent application;
    private final RootDependencies dependencies;

    public RootDependencies getDependencies() {
        return dependencies;
    }

    private LoggedInController2 loggedInRouter;
    private LoggedOutInteractor loggedOutInteractor;

    /**
     * The cast throws ClassCastException unless the Application also implements AppComponent. The
     * dependencies are built once here from that component.
     */
    public RootRouter(Application application, Context context) {
        this.application = (AppComponent) application;
        this.dependencies = new RootDependencies(this.application);
    }

    public LoggedInController2 attachLoggedIn(Router router) {
        LoggedInHolder injector = new LoggedInHolder(application);
        addChild(injector.getRouter());
        loggedInRouter = injector.getPresenter();
        loggedInRouter.setRouter(router);
        return loggedInRouter;
    }

    public void detachLoggedIn() {
        // Removes every child, not just the logged-in one, so any child added by attachLoggedOut
        // goes too.
        removeAllChildren();
        if (loggedInRouter != null) {
            loggedInRouter.onStop();
            loggedInRouter = null;
        }
        // Runs even when nothing was attached, and only after onStop, so the presenter is stopped
        // before its component is released.
        application.getRootSubcomponent().releaseLoggedInComponent();
    }

    public LoggedOutInteractor attachLoggedOut(Router router){
        LoggedOutInjector injector = new LoggedOutInjector(application);
        addChild(injector.getRouter());
        loggedOutInteractor = injector.getInteractor();
        loggedOutInteractor.setRouter(router);
        return loggedOutInteractor;
    }

    public void detachLoggedOut() {
        // Removes every child, so any logged-in child is cleared here as well.
        removeAllChildren();
        if (loggedOutInteractor != null) {
            loggedOutInteractor.onStop();
            loggedOutInteractor = null;
        }
        // Runs whether or not an interactor was attached.
        application.getRootSubcomponent().releaseLoggedOutComponent();
    }

}

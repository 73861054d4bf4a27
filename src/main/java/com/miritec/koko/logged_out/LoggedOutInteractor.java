/*
 * Decides which logged-out screen, sign in or sign up, is shown and starts it. onStart reads the
 * shouldSignUp flag to pick the first screen. Each start method asks LoggedOutRouter to show a
 * sub-screen on the Conductor router passed to setRouter, configures the returned sub-interactor
 * with the user data, and calls its onStart. ScreenListener lets sub-screens call back into this
 * interactor. setRouter, and setShouldSignUp when needed, must be called before onStart.
 */
package com.miritec.koko.logged_out;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LoggedOutInteractor extends BaseInteractor {

    /**
     * The action type that ScreenListener.onScreenAction switches on.
     */
    public enum LoggedOutScreenType {
        SIGN_IN,
        SIGN_UP
    }

    private final LoggedOutRouter loggedOutRouter;
    /**
     * The Conductor router that every show call receives; it is only set through setRouter.
     */
    private com.bluelinelabs.conductor.Router router18;

    /**
     * Defaults to false, so onStart opens sign in unless this is set beforehand.
     */
    private boolean shouldSignUp;
    Observable<NetworkManager.Status> networkStatus;
    public void setRouter(com.bluelinelabs.conductor.Router router) {
        this.router18 = router;
    }

    public void setShouldSignUp(boolean shouldSignUp) {
        this.shouldSignUp = shouldSignUp;
    }

    public Observable<NetworkManager.Status> getNetworkStatus() {
        return networkStatus;
    }

    /**
     * An inner class, so each listener is bound to the interactor that created it; LoggedOutModule
     * builds it with interactor.new ScreenListener().
     */
    public class ScreenListener {
        public void onScreenAction(LoggedOutScreenType type,
                                   UserData userData,
                                   LifecyclePresenter presenter) {
            // A null type throws a NullPointerException when the enum is switched on. The
            // presenter argument is not read.
            switch (type) {
                case SIGN_UP:
                    onSignUpRequested(userData);
                    break;
                case SIGN_IN:
                    onSignInRequested(userData);
                    break;
            }
        }

        /**
         * Passes true for hasSeenSignInScreen, unlike onStart's sign-up path, which passes false.
         */
        public void continueToSignUp(UserData userData) {
            startSignUp(userData, true);
        }
    }

    protected LoggedOutInteractor(Scheduler subscribeScheduler,
                                  Scheduler observeScheduler,
                                  LoggedOutRouter loggedOutRouter,
                                  Observable<NetworkManager.Status> networkStatus) {
        super(subscribeScheduler, observeScheduler);
        this.loggedOutRouter = loggedOutRouter;
        // Registers this interactor with the router during construction, so the router refers to
        // it as soon as it exists.
        this.loggedOutRouter.setLoggedOutInteractor(this);
        this.networkStatus = networkStatus;
    }

    @Override
    public void onStart() {
        // For example, after setShouldSignUp(true), onStart calls startSignUp with null user data
        // and false.
        if (shouldSignUp) {
            startSignUp(null, false);
        } else {
            // if signing up is false, show sign in screen
            startSignIn();
        }
    }

    public void startSignUp(UserData userData, boolean hasSeenSignInScreen) {
        // Sign in is detached before sign up is shown; startSignIn does the reverse.
        loggedOutRouter.detachSignIn();
        SignUpInteractor subrouter = loggedOutRouter.showSignUp(router18);
        subrouter.setUserData(userData);
        // Records whether the user came from the sign-in screen: true from continueToSignUp, false
        // from onStart.
        subrouter.setExistingUser(hasSeenSignInScreen);
        subrouter.onStart();
    }

    /**
     * Always starts sign in with null user data, so nothing is carried over from a prior screen.
     */
    public void startSignIn() {
        loggedOutRouter.detachSignUp();
        SignInInteractor subrouter = loggedOutRouter.showSignIn(router18);
        // The cast selects the UserData overload of setUserData for the null argument.
        subrouter.setUserData((UserData) null);
        subrouter.onStart();
    }

    /**
     * Shows sign in with the given data and starts it, without detaching sign up first as
     * startSignIn does.
     */
    public void onSignInRequested(UserData userData) {
        SignInInteractor subrouter = loggedOutRouter.showSignInWithData(router18, userData);
        subrouter.onStart();
    }

    public void onSignUpRequested(UserData userData) {
        SignUpInteractor subrouter = loggedOutRouter.showSignUpWithData(router18, userData);
        subrouter.onStart();
    }

    @Override
    public void onStop() {
        // Cleanup goes through BaseInteractor.dispose.
        dispose();
    }
}

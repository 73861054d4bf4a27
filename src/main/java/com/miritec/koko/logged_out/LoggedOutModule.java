/*
 * Provides the logged-out flow's objects: the interactor and its screen listener, the router, a
 * remote API client and the network-status stream taken from it, and an onboarding API client with
 * three helpers built on its API. Every method constructs a new object, except
 * provideNetworkStatus, which reads the stream from the given client.
 */
package com.miritec.koko.logged_out;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.LoginUtil;
import com.miritec.onboarding.util.SignUpUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LoggedOutModule {

    /**
     * The listener is created through the given interactor, so its callbacks act on that exact
     * instance.
     */
    LoggedOutInteractor.ScreenListener provideScreenListener(LoggedOutInteractor interactor) {
        return interactor.new ScreenListener();
    }

    /**
     * The interactor's constructor registers it with loggedOutRouter.
     */
    LoggedOutInteractor provideInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                          LoggedOutRouter loggedOutRouter, Observable<NetworkManager.Status> networkStatus) {
        return new LoggedOutInteractor(subscribeScheduler, observeScheduler, loggedOutRouter, networkStatus);
    }

    LoggedOutRouter provideRouter(Application application) {
        return new LoggedOutRouter(application);
    }

    RemoteApiClient provideRemoteStore(Context context) {
        // Each call makes a new client from the context; the second argument is always false here.
        return new RemoteApiClient(context, false);
    }

    /**
     * The stream comes from the network manager of the client passed in, so it reflects that
     * client's network status.
     */
    Observable<NetworkManager.Status> provideNetworkStatus(RemoteApiClient remoteStore) {
        return remoteStore.getNetworkManager().getNetworkStatusObservable();
    }

    OnboardingApiClient provideOnboardingApi(Context context) {
        return new OnboardingApiClient(context);
    }

    /**
     * The lookup, login and sign-up helpers all take the API from the same kind of client; each
     * call builds a new helper.
     */
    UserLookupUtil provideUserLookupUtil(OnboardingApiClient api) {
        return new UserLookupUtil(api.getApi());
    }

    LoginUtil provideLoginUtil(OnboardingApiClient api) {
        return new LoginUtil(api.getApi());
    }

    SignUpUtil provideSignUpUtil(OnboardingApiClient api) {
        return new SignUpUtil(api.getApi());
    }
}

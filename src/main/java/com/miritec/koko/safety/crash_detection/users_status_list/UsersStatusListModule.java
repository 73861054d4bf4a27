/*
 * Builds the pieces of the users status list. provideUtilities wraps the remote API in a
 * DriverBehaviorRepository. provideRouter creates a presenter, wraps it in a router and links the
 * two to each other.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.DriverBehaviorRepository;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.remotestore.RemoteApiClient;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class UsersStatusListModule {
    /**
     * Holds the presenter from the most recent provideRouter call; each call replaces it.
     */
    protected UsersStatusListPresenter presenter;

    DriverBehaviorRepository provideUtilities(RemoteApiClient remoteStore) {
        return new DriverBehaviorRepository(remoteStore.getApi());
    }

    public UsersStatusListRouter provideRouter(
        Application application,
        Scheduler subscribeScheduler,
        Scheduler observeScheduler,
        DriverBehaviorRepository driverBehaviorManager,
        Observable<CircleEntity> circleStream,
        EventBus tracker,
        String selfMemberId,
        DriveAnalysisManager locationSettings
    ){
        presenter = new UsersStatusListPresenter(
                subscribeScheduler,
                observeScheduler,
                driverBehaviorManager,
                circleStream,
                tracker,
                selfMemberId,
                locationSettings
        );

        // The cast requires the Application to implement AppComponent, otherwise it throws
        // ClassCastException.
        UsersStatusListRouter router
                = new UsersStatusListRouter((AppComponent)application, presenter);

        // The router has to exist before this call, so the presenter is built first without one.
        // The presenter's header-click handler reads this router, so skipping this step would make
        // a header click fail.
        presenter.setRouter(router);

        return router;
    }


}

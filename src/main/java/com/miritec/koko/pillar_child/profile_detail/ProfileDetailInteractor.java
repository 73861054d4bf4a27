package com.miritec.koko.pillar_child.profile_detail;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Passes the record stream to the presenter when started.
 */
public class ProfileDetailInteractor extends BaseInteractor {
    private final ProfileDetailPresenter presenter;
    private final ProfileDetailRouter router;
    Observable<ProfileRecord> recordObservable;

    ProfileDetailInteractor(Scheduler subscribeWorkerScheduler, Scheduler ioWorkerScheduler, ProfileDetailRouter router, ProfileDetailPresenter presenter, Observable<ProfileRecord> recordObservable) {
        super(subscribeWorkerScheduler, ioWorkerScheduler);
        this.router = router;
        this.presenter = presenter;
        this.recordObservable = recordObservable;
    }

    @Override
    public void onStart() {
        // Every onStart subscribes again. The presenter keeps only the disposable from the latest
        // call.
        presenter.subscribeToRecords(recordObservable);
    }

    @Override
    public void onStop() {

    }
}

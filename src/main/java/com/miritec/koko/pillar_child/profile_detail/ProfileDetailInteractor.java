/*
 * Feeds profile records to the presenter for as long as the interactor is started. onStart hands
 * the presenter the record stream cut off by a stop signal, and onStop fires that signal.
 */
package com.miritec.koko.pillar_child.profile_detail;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class ProfileDetailInteractor extends BaseInteractor {
    private final ProfileDetailPresenter presenter;
    private final ProfileDetailRouter router;
    Observable<ProfileRecord> recordObservable;
    /**
     * Never completes; each emission ends every stream currently subscribed through takeUntil, but
     * not streams subscribed afterwards.
     */
    private final PublishSubject<Boolean> stopSignal = PublishSubject.create();

    /**
     * The two schedulers are passed straight to BaseInteractor.
     */
    ProfileDetailInteractor(Scheduler subscribeWorkerScheduler, Scheduler ioWorkerScheduler, ProfileDetailRouter router, ProfileDetailPresenter presenter, Observable<ProfileRecord> recordObservable) {
        super(subscribeWorkerScheduler, ioWorkerScheduler);
        this.router = router;
        this.presenter = presenter;
        this.recordObservable = recordObservable;
    }

    @Override
    public void onStart() {
        // Every onStart subscribes again. The presenter keeps only the disposable from the latest
        // call, so each subscription ends when onStop is called.
        presenter.subscribeToRecords(recordObservable.takeUntil(stopSignal));
    }

    @Override
    public void onStop() {
        stopSignal.onNext(true);
    }
}

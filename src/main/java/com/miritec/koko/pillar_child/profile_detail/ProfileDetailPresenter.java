/*
 * Pushes each profile record it receives onto the attached ProfileDetailView. The interactor
 * supplies that stream through subscribeToRecords during its onStart.
 */
package com.miritec.koko.pillar_child.profile_detail;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.presenter.LifecyclePresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class ProfileDetailPresenter<V extends com.miritec.kokocore.mvp.MvpView> extends LifecyclePresenter<V> {
    private ProfileDetailInteractor interactor;
    Disposable disposable;

    public void setInteractor(ProfileDetailInteractor interactor) {
        this.interactor = interactor;
    }

    public void subscribeToRecords(Observable<ProfileRecord> recordObservable) {
        // Overwrites the previous disposable. Each record casts getView() to ProfileDetailView, so
        // a view of that type must be attached whenever records arrive.
        disposable = recordObservable.subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onRecord((ProfileRecord) o);
            }

            private void onRecord(ProfileRecord record) throws Exception {
                ProfileDetailView view = (ProfileDetailView) getView();
                view.setProfileRecord(record);
            }
        });
    }
}

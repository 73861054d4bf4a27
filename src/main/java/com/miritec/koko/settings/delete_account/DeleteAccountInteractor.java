/*
 * Checks on start whether any of the user's circles is premium, so the presenter can show extra
 * text. On request, it removes the current member through the member store. Deletion results
 * arrive on the observe scheduler: a success is logged to analytics and announced on the event
 * bus, and an error becomes a toast through the presenter. Both subscriptions are registered with
 * addDisposable. The presenter drives the lifecycle by calling onStart when its view attaches and
 * onStop when it detaches.
 */
package com.miritec.koko.settings.delete_account;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.R;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

public class DeleteAccountInteractor extends BaseInteractor {

    private final String tag = DeleteAccountInteractor.class.getSimpleName();
    protected DeleteAccountPresenter presenter;
    protected final EventBus navigator;
    private Flowable<MemberEntity> memberObservable;
    private MemberStore memberStore;
    private final Flowable<List<CircleEntity>> circlesObservable;
    protected AnalyticsTracker analytics;

    public DeleteAccountInteractor(Scheduler ioScheduler, Scheduler mainScheduler,
                                   DeleteAccountPresenter presenter, MemberStore memberStore,
                                   Flowable<MemberEntity> memberObservable, Flowable<List<CircleEntity>> circlesObservable,
                                   EventBus navigator, AnalyticsTracker analytics) {
        super(ioScheduler, mainScheduler);
        this.presenter = presenter;
        this.memberStore = memberStore;
        this.memberObservable = memberObservable;
        this.navigator = navigator;
        this.circlesObservable = circlesObservable;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        // Only the first circles list is taken, so later changes to the circles do not re-run the
        // check while the screen is shown.
        addDisposable(circlesObservable.firstElement()
                .observeOn(this.getObserveScheduler())
                .subscribe(new Consumer<List<CircleEntity>>() {
                    @Override
                    public void accept(List<CircleEntity> circleEntities) throws Exception {
                        onCirclesLoaded(circleEntities);
                    }

                    // Stops at the first premium circle, so showAdditionalInfo is called at most
                    // once per list; an empty list, or one with no premium circle, shows nothing.
                    void onCirclesLoaded(List<CircleEntity> circles) throws Exception {
                        for (CircleEntity circle : circles) {
                            if (circle.isPremium()) {
                                presenter.showAdditionalInfo();
                                break;
                            }
                        }
                    }
                }));
    }

    @Override
    public void onStop() {
        // Called from the presenter when its view detaches.
        dispose();
    }

    public void deleteAccount() {
        // Every member value emitted triggers one removal attempt; the Flowable is turned into an
        // Observable so flatMap can merge the Observable of results each store call returns.
        addDisposable(memberObservable.toObservable()
                .flatMap(new Function<MemberEntity, Observable<Result<MemberEntity>>>() {
                    @Override
                    public Observable<Result<MemberEntity>> apply(MemberEntity memberEntity) throws Exception {
                        return removeMemberOrError(memberEntity);
                    }

                    Observable<Result<MemberEntity>> removeMemberOrError(MemberEntity memberEntity) throws Exception {
                        // A null member becomes an ERROR result, so the subscriber shows the
                        // connection toast instead of the store being called.
                        if (memberEntity == null) {
                            return Observable.just(new Result<MemberEntity>(Result.State.ERROR, null, null));
                        } else {
                            return memberStore.removeMember(memberEntity);
                        }
                    }
                })
                .subscribeOn(this.getSubscribeScheduler())
                .observeOn(this.getObserveScheduler())
                .subscribe(new Consumer<Result<MemberEntity>>() {
                    @Override
                    public void accept(Result<MemberEntity> memberDetailResult) throws Exception {
                        handleDeleteResult(memberDetailResult);
                    }

                    void handleDeleteResult(Result<MemberEntity> memberDetailResult) throws Exception {
                        // Only SUCCESS and ERROR are acted on; any other state is ignored here.
                        if (memberDetailResult.getState().equals(Result.State.SUCCESS)) {
                            // The analytics event is logged before the event bus emit, and the
                            // emitted bundle carries no data.
                            analytics.logEvent("settings-account-accessed", "action", "account-deleted");
                            Bundle bundle = new Bundle();
                            // Notify the app that the account was deleted
                            navigator.emit(19, bundle);
                        } else if (memberDetailResult.getState().equals(Result.State.ERROR)) {
                            // Every ERROR result shows the same connection error text, whatever
                            // caused it.
                            presenter.showToast(R.string.connection_error_toast);
                        }
                    }
                }));
    }
}

/*
 * Drives the confirm-and-join flow for a circle code. onStart subscribes to activity events, logs
 * a view metric, resolves the code through the state manager and pushes up to three member avatars
 * to the presenter. joinCircle sends the join request on Schedulers.io() with up to three retries,
 * then waits for the circle entity stream to report a circle whose id equals the entered code
 * before publishing it as active, all bounded by a twenty-second timeout. circleCode is read by
 * onStart and joinCircle, so setCircleCode has to run first, and joinCircle also needs the
 * resolvedCode set by onStart.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.circlecodes.network.Life360Api;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class CircleCodeConfirmInteractor2 extends BaseInteractor {
    private final Life360Api api;
    private final Flowable<List<CircleEntity>> circleEntities;
    private CircleCodesStateManager circleCodeService;
    private final EventBus circleManager;
    private CircleCodeConfirmPresenter presenter;
    private String circleCode;
    /**
     * Code taken from the state manager's result in onStart and sent alongside the entered code in
     * the join request.
     */
    private String resolvedCode;
    private AnalyticsTracker metrics;
    private PublishSubject<ActivityEvent> activityEvents;
    /**
     * Milliseconds passed to Thread.sleep between join attempts; with 3 retries a join that keeps
     * failing sleeps 3 × 200 = 600 ms in total before giving up.
     */
    long retryDelay = 200L;
    /**
     * Holds the observe scheduler; the join timeout counts time on it.
     */
    Scheduler scheduler;

    public void setCircleCode(String code) {
        this.circleCode = code;
    }

    protected CircleCodeConfirmInteractor2(Scheduler subscribeScheduler, Scheduler observeScheduler, Life360Api api, CircleCodeConfirmPresenter presenter, CircleCodesStateManager circleCodeService, EventBus eventBus, Flowable<List<CircleEntity>> circleEntities, AnalyticsTracker metrics, PublishSubject<ActivityEvent> activityEvents) {
        super(subscribeScheduler, observeScheduler);
        this.api = api;
        this.presenter = presenter;
        this.circleCodeService = circleCodeService;
        this.circleManager = eventBus;
        this.circleEntities = circleEntities;
        this.metrics = metrics;
        this.activityEvents = activityEvents;
        this.scheduler = observeScheduler;
    }

    @Override
    public void onStart() {
        // Only back presses lead to any action, which is logging a decline.
        this.addDisposable(this.activityEvents.subscribe(activityEvent -> handleActivityEvent(activityEvent)));
        this.metrics.logEvent("circlecodes-mapinvitation-view", new Object[]{"source", "enter-code", "mode", "sidemenu"});
        // The returned info supplies both the code kept for the join request and the member list
        // that drives the avatars.
        CircleCodeInfo circleCodeInfo = this.circleCodeService.getOrFetchCircleCode(this.circleCode);
        this.resolvedCode = circleCodeInfo.code;
        List<CircleCodeInfo.MemberInfo> members = circleCodeInfo.membersInfoList;
        Preconditions.checkNotNull(members);
        if(members != null) {
            // Avatars fill slots 1 to 3 from the first three members: a list of two fills slots 1
            // and 2 only, an empty list fills none, and members past the third are never shown.
            if(members.size() > 0) {
                CircleCodeInfo.MemberInfo member = members.get(0);
                this.presenter.showMemberAvatar(member.firstName, member.avatar, 1);
            }

            if(members.size() > 1) {
                CircleCodeInfo.MemberInfo member = members.get(1);
                this.presenter.showMemberAvatar(member.firstName, member.avatar, 2);
            }

            if(members.size() > 2) {
                CircleCodeInfo.MemberInfo member = members.get(2);
                this.presenter.showMemberAvatar(member.firstName, member.avatar, 3);
            }

        }
    }

    private void handleActivityEvent(ActivityEvent activityEvent) throws Exception {
        // Any other activity state falls through the switch with no effect.
        switch (activityEvent.getActivityState()) {
            case ON_BACK_PRESSED:
                this.trackDecline();
                break;
        }
    }

    @Override
    public void onStop() {
        this.dispose();
    }

    public void joinCircle() {
        // The blocking request runs inside Completable.create; an unsuccessful response left after
        // retries becomes an error carrying the error body text, and any thrown exception,
        // including an interrupted sleep, is forwarded as an error.
        this.addDisposable(io.reactivex.Completable.create(emitter -> {
            try {
                Response<Void> response = joinCircleWithRetry(this.api, this.circleCode, this.resolvedCode, this.retryDelay, 3);
                if (response.isSuccessful()) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new RuntimeException(response.errorBody().string()));
                }
            } catch (Exception exception) {
                emitter.onError(exception);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnComplete(() -> {
            presenter.enableFeatures();
            circleCodeService.removeCircleCode(circleCode);
            circleManager.emitEmpty(34);
            metrics.logEvent("circlecodes-haveacode-response", "endpoint", "join", "response", "success");
        }).doOnError(throwable -> {
            Life360SilentException.log(throwable);
            metrics.logEvent("circlecodes-haveacode-response", "endpoint", "join", "response", "unknown-error");
        }).doFinally(() -> this.metrics.logEvent("circlecodes-mapinvitation-action", "source", "enter-code", "action", "join")).andThen(this.circleEntities.filter(list -> {
            return isCircleMember(list);
        }).take(1L).ignoreElements()).observeOn(this.getObserveScheduler()).timeout(20L, TimeUnit.SECONDS, scheduler).subscribe(() -> {
            activateCircle();
        }, throwable -> {
            L360Log.logError("CircleCodeConfirm", "Failed to join circle", throwable);
            presenter.showConnectionError();
            presenter.hideLoading();
        }));
    }

    // Retries the join request after a delay while retries remain and the call fails.
    private static Response<Void> joinCircleWithRetry(Life360Api api, String circleCode, String resolvedCode, long delay, int retries) throws IOException, InterruptedException {
        // With retries at 3 this makes up to 4 calls with 3 sleeps; an unsuccessful response with
        // retries left is turned into an IOException so it shares the retry path, while on the
        // last attempt it is returned as is for the caller to turn into an error.
        try {
            Response<Void> response = api.joinCircleWithCode(circleCode, resolvedCode).execute();
            if (!response.isSuccessful() && retries > 0) {
                throw new IOException();
            } else {
                return response;
            }
        } catch (IOException exception) {
            // Once retries reach zero the IOException propagates to the caller;
            // InterruptedException from the sleep is not caught here.
            if (retries > 0) {
                String errMessage = "Retrying to join circle: " + circleCode;
                Thread.sleep(delay);
                return joinCircleWithRetry(api, circleCode, resolvedCode, delay, retries - 1);
            } else {
                throw exception;
            }
        }
    }

    /**
     * Linear scan comparing each circle's id string to circleId; it returns true at the first
     * match and false once the list is exhausted, including for an empty list.
     */
    private static boolean containsCircleId(List<CircleEntity> circles, String circleId) {
        Iterator iterator = circles.iterator();

        CircleEntity circle;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            circle = (CircleEntity)iterator.next();
        } while(!circle.getId().toString().equals(circleId));

        return true;
    }

    /**
     * Reached both from back presses and from the presenter's trackDecline.
     */
    void trackDecline() {
        this.metrics.logEvent("circlecodes-mapinvitation-action", "source", "enter-code", "action", "decline");
    }

    /**
     * Matches circle ids against circleCode as entered, not against resolvedCode.
     */
    private boolean isCircleMember(List list) throws Exception {
        return containsCircleId(list, this.circleCode);
    }

    /**
     * Runs on the observe scheduler once the joined circle appears; it publishes circleCode on the
     * bus under KEY_ACTIVE_CIRCLE_ID with id 1 before changing the loading state.
     */
    private void activateCircle() throws Exception {
        this.circleManager.emitString(1, "KEY_ACTIVE_CIRCLE_ID", this.circleCode);
        this.presenter.hideLoading();
        this.presenter.showLoading();
    }

}

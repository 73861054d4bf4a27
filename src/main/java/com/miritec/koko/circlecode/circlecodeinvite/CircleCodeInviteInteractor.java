/*
 * Drives the invite-code screen. On start it takes the first circle and serves that circle's code
 * from the code manager's cache, or fetches a new one off the main thread. It then formats the
 * code and pushes the code, the expiry and the share text to the presenter. Done taps, share taps
 * and screen views are logged with the member's admin flag, and an activity result with request
 * code 172 tells the presenter the share finished. On stop it reports INACTIVE through events()
 * and, if inviteWorkflow was called, emits the stored tab target.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.circlecodes.network.CircleCodeService;
import com.miritec.koko.R;
import com.miritec.koko.circlecode.circlecodeinvite.workflow.InviteWorkflow;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.Clock;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.Callable;

public class CircleCodeInviteInteractor extends BaseInteractor implements InviteWorkflow {
    /**
     * Used as the progress tag in setProgressVisible, so show and hide requests carry the same
     * tag.
     */
    private final String tag = CircleCodeInviteInteractor.class.getSimpleName();
    private final String debugTag = CircleCodeInviteInteractor.class.getSimpleName();

    private final Observable<MenuItem> menuItemObservable;
    private final Observable<CircleEntity> circleObservable;
    private final Flowable<MemberEntity> memberObservable;
    private final EventBus activityLauncher;

    private InvitePresenter presenter;
    private CircleCodesStateManager circleCodeManager;
    /**
     * Holds the last successfully formatted code, with its dash; an error result leaves the
     * earlier value in place.
     */
    private String circleCode;
    /**
     * Starts as INACTIVE, and because this is a BehaviorSubject each new subscriber to events()
     * first receives the latest state.
     */
    private BehaviorSubject<InteractorEvent> interactorEvents = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    /**
     * Text handed to the share sheet; it stays null until a code result without an error arrives.
     */
    private String shareMessage;
    private PublishSubject<ActivityEvent> activityEvents;
    private final Context context;
    private AnalyticsTracker analytics;
    private TabBarNavigator tabBarItem;
    /**
     * Only items emitted after the workflow subscribes reach it, since a PublishSubject does not
     * replay.
     */
    private PublishSubject<TabBarNavigator> tabSelectedSubject = PublishSubject.create();

    protected CircleCodeInviteInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, InviteRouter inviteRouter,
                                         InvitePresenter presenter,
                                         CircleCodesStateManager circleCodeManager,
                                         Observable<MenuItem> menuItemObservable,
                                         Observable<CircleEntity> circleObservable,
                                         Context context,
                                         AnalyticsTracker analytics,
                                         PublishSubject<ActivityEvent> activityEvents,
                                         EventBus activityLauncher,
                                         Flowable<MemberEntity> memberObservable) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.circleCodeManager = circleCodeManager;
        this.menuItemObservable = menuItemObservable;
        this.circleObservable = circleObservable;
        this.context = context;
        this.analytics = analytics;
        this.activityEvents = activityEvents;
        this.activityLauncher = activityLauncher;
        this.memberObservable = memberObservable;
    }

    @Override
    public void onStart() {
        subscribeActivityEvents();
        this.addDisposable(
                menuItemObservable.observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler()).subscribe(new Consumer<MenuItem>() {
                    @Override
                    public void accept(MenuItem menuItem) throws Exception {
                        // Only the Done item acts. Its analytics event is logged once the first
                        // member arrives, while onDoneClicked runs right away without waiting for
                        // that.
                        if(menuItem.getItemId() == R.id.action_done) {
                            addDisposable(memberObservable.firstElement().subscribe(new Consumer<MemberEntity>() {
                                @Override
                                public void accept(MemberEntity memberEntity) throws Exception {
                                    analytics.logEvent("mapfue-sharecode-action",
                                            "action", "tap-done",
                                            "admin" , memberEntity.isAdmin());
                                }
                            }));
                            presenter.onDoneClicked();
                        }
                    }
                }));

        this.addDisposable(
                circleObservable.firstElement().map(new Function<CircleEntity, String>() {
            @Override
            public String apply(CircleEntity circleEntity) throws Exception {
                return circleEntity.getId().toString();
            }
        }).observeOn(getObserveScheduler()).subscribe(new Consumer<String>() {

            @Override
            public void accept(String circleId) throws Exception {
                loadCircleCode(circleId);
            }
        }));

        addDisposable(memberObservable.firstElement().subscribe(new Consumer<MemberEntity>() {
            @Override
            public void accept(MemberEntity memberEntity) throws Exception {
                analytics.logEvent("mapfue-sharecode-view",
                        "source" , "pillar",
                        "admin", memberEntity.isAdmin());

            }
        }));

        // ACTIVE is published last, after all start-up subscriptions are in place.
        interactorEvents.onNext(InteractorEvent.ACTIVE);
    }

    @Override
    public void onStop() {
        // Emitting the stored target completes a pending inviteWorkflow; with no target set,
        // nothing is emitted.
        if(tabBarItem != null) {
            tabSelectedSubject.onNext(tabBarItem);
        }
        dispose();
        interactorEvents.onNext(InteractorEvent.INACTIVE);
    }

    /**
     * Sends the fullscreen-progress arguments on the event bus under id 18, using the same id for
     * showing and hiding.
     */
    private void setProgressVisible(boolean visible) {
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(visible, tag);
        activityLauncher.emit(18, args);
    }

    private void loadCircleCode(final String circleId) {
        setProgressVisible(true);

        // Codes are cached per circle id. A missing or expired entry triggers a network fetch;
        // otherwise the cached entry is turned into a result with no request.
        CircleCodeInfo codeInfo = circleCodeManager.getCircleCodes().get(circleId);
        if (codeInfo == null || codeInfo.isExpired(Clock.currentTimeMillis())) {

            // fromCallable runs the blocking service call on the io scheduler, and the result
            // arrives on the observe scheduler, so presenter calls happen there.
            addDisposable(Observable.fromCallable(new Callable<CircleCodeGetResult>() {
                @Override
                public CircleCodeGetResult call() throws Exception {
                    return requestCircleCode(circleId);
                }
            }).subscribeOn(Schedulers.io()).observeOn(getObserveScheduler()).subscribe(new Consumer<CircleCodeGetResult>() {
                @Override
                public void accept(CircleCodeGetResult circleCodeGetResult) throws Exception {
                    onCodeFetched(circleCodeGetResult);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure only the spinner is hidden; no error reaches the presenter and
                    // the send button keeps its state.
                    setProgressVisible(false);
                }
            }));
        } else {
            applyCodeResult(circleCodeManager.createGetResult(codeInfo));

            // Logged only on the cache-hit path; fetched codes log nothing here.
            analytics.logEvent("mapfue-sharecode-presence",
                    "presence" , "get-success");
        }
    }

    private CircleCodeGetResult requestCircleCode(String id) throws Exception {
        return CircleCodeService.getCircleCode(context, id, circleCodeManager);
    }

    private void onCodeFetched(CircleCodeGetResult result) throws Exception {
        applyCodeResult(result);
    }

    /**
     * Shared by the cache path and the fetch path. It hides the spinner first, then shows either
     * the code or the error, and refreshes the send button from circleCode in both cases.
     */
    private void applyCodeResult(CircleCodeGetResult codeResult) {
        setProgressVisible(false);

        if (TextUtils.isEmpty(codeResult.error)) {
            // Show the code split in two halves by a dash
            StringBuilder formatCode = new StringBuilder(codeResult.code);
            // The dash goes at half the length, rounded down: "ABCDEF" becomes "ABC-DEF", and the
            // seven-character "ABCDEFG" becomes "ABC-DEFG".
            formatCode.insert(codeResult.code.length() / 2, '-');
            circleCode = formatCode.toString();
            updateExpiration(codeResult.expiry);
            presenter.showInviteCode(circleCode);
            shareMessage = codeResult.message;
        } else {
            presenter.showError(codeResult.error);
        }
        // Runs on both branches, so after an error circleCode may still be null or hold an older
        // code, and that value decides whether the button is enabled.
        presenter.updateSendButton(circleCode);
    }

    private void updateExpiration(long expiryInSeconds) {
        // Remaining time until expiry, rounded up to whole days
        long relativeExp = expiryInSeconds * 1000 - Clock.currentTimeMillis();
        long days = (long) Math.ceil(((double) relativeExp) / (24 * 60 * 60 * 1000));
        // The state check requires that the expiry has not passed; it runs after the division, so
        // the day count is computed either way.
        Preconditions.checkState(relativeExp >= 0);
        presenter.showExpiration(days);
    }

    private void subscribeActivityEvents() {
        // Without an activity-events subject, no share result is ever reported to the presenter.
        if (activityEvents != null) {
            addDisposable(activityEvents.subscribe(new Consumer<ActivityEvent>() {
                @Override
                public void accept(ActivityEvent activityEvent) throws Exception {
                    activityEvent.getActivityState().toString();
                    switch (activityEvent.getActivityState()) {
                        case ON_ACTIVITY_RESULT: {
                            // 172 matches the request code that share() passes to the share sheet,
                            // so only results from that share are forwarded.
                            if (activityEvent.getRequestCode() == 172) {
                                presenter.onShareResult();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }));
        }
    }

    public void share() {
        // With no activity the share sheet is skipped, but the tap is still logged.
        Activity activity = presenter.getActivity();
        if (activity != null) {
            AndroidUtils.shareFamilyCode(shareMessage, activity, 172);
        }

        addDisposable(memberObservable.firstElement().subscribe(new Consumer<MemberEntity>() {
            @Override
            public void accept(MemberEntity memberEntity) throws Exception {
                analytics.logEvent("mapfue-sharecode-action",
                        "action" , "tap-share",
                        "admin", memberEntity.isAdmin());

            }
        }));
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> inviteWorkflow(TabBarNavigator target) {
        // The target is only stored here; it is emitted when onStop runs.
        tabBarItem = target;
        return Workflow.of(
                Single.defer(() -> {
                            return observeTabWorkflow();
                        }
                )
        );
    }

    private SingleSource observeTabWorkflow() throws Exception {
        // Completes with the first tab emitted after subscription; firstOrError would signal an
        // error if the subject completed first, but the code here never completes it.
        return tabSelectedSubject.map((TabBarNavigator value) -> Workflow.Item.of(value)).firstOrError();
    }

    @Override
    public Observable<InteractorEvent> events() {
        // Exposed as a plain Observable, so callers can read states but not push them.
        return interactorEvents;
    }
}

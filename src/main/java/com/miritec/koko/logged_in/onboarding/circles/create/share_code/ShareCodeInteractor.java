/*
 * Loads the invite code for the current circle, formats it, and feeds it, its expiry and any error
 * to the presenter; it then launches the share flow and watches for its result. onStart subscribes
 * to activity events and to the first circle entity, whose id drives a cache lookup and, on a miss
 * or an expired entry, a network fetch on the io scheduler. Results arrive on the observe
 * scheduler and pass through handleShareCodeResult, which stores the formatted code and share
 * message that later calls read. onStop releases the subscriptions registered since onStart.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.circlecodes.network.CircleCodeService;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.utils360.Clock;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Callable;

public class ShareCodeInteractor extends BaseInteractor<ShareCodeRouter> {
    private final String TAG = ShareCodeInteractor.class.getSimpleName();
    private final Context context;
    private final ShareCodeRouter router;
    private final ShareCodePresenter presenter;
    private AnalyticsTracker analytics;
    /**
     * Last successfully formatted code. It stays null until a first success and keeps its value
     * across later errors.
     */
    private String formattedCode;
    private Observable<CircleEntity> circleEntityObservable;
    /**
     * Share text from the last successful result; launchShareIntent sends it.
     */
    private String message;
    private CircleCodesStateManager circleCodeCache;
    private CreateInteractor.ScreenNavigator createNavigator;
    private PublishSubject<ActivityEvent> activityEvents;

    protected ShareCodeInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, ShareCodeRouter router,
                                  ShareCodePresenter presenter, CircleCodesStateManager store,
                                  Observable<CircleEntity> circleEntityObservable,
                                  Context context, AnalyticsTracker analyticsTracker,
                                  PublishSubject<ActivityEvent> events, CreateInteractor.ScreenNavigator createNavigator) {
        super(subscribeScheduler, observeScheduler);

        this.context = context;
        this.router = router;
        this.presenter = presenter;
        this.circleCodeCache = store;
        this.circleEntityObservable = circleEntityObservable;
        this.analytics = analyticsTracker;
        this.activityEvents = events;
        this.createNavigator = createNavigator;
    }

    @Override
    public void onStart() {
        subscribeToActivityEvents();

        // Only the first emitted circle is used, so later circle changes do not reload the code
        // while this screen is started.
        addDisposable(circleEntityObservable
                .firstElement()
                .map(ShareCodeInteractor::toCircleId)
                .observeOn(getObserveScheduler())
                .subscribe(this::loadShareCode));
    }

    // 获取圈子 id
    private static String toCircleId(CircleEntity circleEntity) throws Exception {
        return circleEntity.getId().toString();
    }

    @Override
    public void onStop() {
        dispose();
    }

    private void loadShareCode(String circleId) {
        // A cached entry is reused only while it exists and is not expired at the current clock
        // time; otherwise the code is fetched again.
        CircleCodeInfo circleCodeInfo =
                circleCodeCache.getCircleCodes().get(circleId);
        if (circleCodeInfo == null ||  // 判断当前就有没有有效期内的 code
                (circleCodeInfo.isExpired(Clock.currentTimeMillis()))) {
            // fromCallable runs the blocking service call on the io scheduler, and any exception
            // it throws is shown as a message instead of a code.
            addDisposable(Observable.fromCallable(() ->
                            fetchShareCode(circleId))
                    .subscribeOn(Schedulers.io())  // 网络调用异步进行
                    .observeOn(getObserveScheduler())
                    .subscribe((CircleCodeGetResult result) -> handleShareCodeResult(result),
                            (Throwable error) -> presenter.showMessage(error.getLocalizedMessage())));
        } else {
            // On a cache hit, the stored info is turned into a result and handled synchronously on
            // the current thread. Only this path logs the analytics event.
            handleShareCodeResult(
                    circleCodeCache.createGetResult(
                            circleCodeInfo));
            analytics.logEvent("mapfue-sharecode-presence", "presence", "get-success");
        }
    }

    // 远端获取邀请码
    private CircleCodeGetResult fetchShareCode(String circleId) throws Exception {
        return CircleCodeService
                .getCircleCode(context, circleId, circleCodeCache);
    }

    // 收到邀请码后
    private void handleShareCodeResult(CircleCodeGetResult result) {
        // A null or empty error string means success.
        if (TextUtils.isEmpty(result.error)) {

            // The dash goes at the midpoint, rounded down: a six-character code ABCDEF becomes
            // ABC-DEF, and a seven-character ABCDEFG becomes ABC-DEFG.
            StringBuilder codeBuilder = new StringBuilder(result.code);
            codeBuilder.insert(result.code.length() / 2, '-'); // add a '-'
            formattedCode = codeBuilder.toString();

            updateExpiration(result.expiry); // 更新有效期时间
            presenter.setCode(formattedCode);  // presentizer 更新邀请码
            message = result.message;
        } else {
            presenter.showMessage(result.error);  // presentizer 提示错误信息
        }
        // This runs on both paths. After an error, the button reflects any code from an earlier
        // success, or it disables while formattedCode is still null.
        presenter.updateSendButton(formattedCode);
    }

    private void updateExpiration(long expiry) {
        // The expiry arrives in seconds and is converted to milliseconds here.
        long expiryMs = expiry * 1000;
        long currentTime = Clock.currentTimeMillis();
        long diffMs = expiryMs - currentTime;
        // Partial days round up: 1.5 days left (129600000 ms) shows as 2, exactly 86400000 ms as
        // 1, and 0 ms as 0.
        long expirationDaysFromTimeMs = (long) Math.ceil((double) diffMs / 86400000.0);
        // Requires the expiry not to lie in the past; the day count reaches the presenter only
        // after this check.
        Preconditions.checkArgument(diffMs >= 0);
        presenter.setExpirationDetail(expirationDaysFromTimeMs);
    }

    private void subscribeToActivityEvents() {
        // Null when no event stream was injected; the send button is then never re-enabled from an
        // activity result.
        if (activityEvents != null) {
            addDisposable(
                    activityEvents
                            .subscribe(this::onActivityEvent));
        }
    }

    private void onActivityEvent(ActivityEvent event) throws Exception {
        event.getActivityState().toString();
        // Only activity results are handled; every other state is ignored.
        switch (event.getActivityState()) {
            case ON_ACTIVITY_RESULT:
                // 172 is the request code the share intent is launched with
                if (event.getRequestCode() == 172) {
                    presenter.enableSendButton();
                }
                break;
        }
    }

    void launchShareIntent() {
        // Null at least when no view is attached, in which case nothing is shared.
        Activity activity = presenter.getActivity();
        if (activity != null) {
            // Uses the same request code that onActivityEvent matches, so the send button comes
            // back on when the share returns. message stays null until a code has loaded.
            AndroidUtils.shareFamilyCode(message, activity, 172);
        }
    }

    void openCreateScreen() {
        // Hands control back to the create flow, identifying this screen as SHARE_CODE.
        createNavigator.navigate(CreateInteractor.CreateScreenType.SHARE_CODE, presenter);
    }
}

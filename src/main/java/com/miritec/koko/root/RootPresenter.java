/*
 * Drives the root of the app: it switches between logged-in and logged-out controllers, queues and
 * resends event bundles from the bus, and tracks a fullscreen spinner shared by many keys. After
 * construction, setListener, setRouter and setFullscreenSpinner must be called before the events
 * that use them arrive, because the activity-event handler, the switcher, the launch report and
 * onStop dereference them without null checks. onStart registers its subscriptions through
 * addDisposable, and onStop calls dispose. bindView adds the view subscriptions to a separate
 * CompositeDisposable that clearSubscriptions empties. SessionSwitcher repeats the ON_CREATE
 * choice on demand and also resets the router stack.
 */
package com.miritec.koko.root;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.koko.logged_in.LoggedInController2;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;
import com.miritec.kokocore.workflow.InteractorEvent;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import com.bluelinelabs.conductor.Router;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class RootPresenter extends BaseInteractor {
    private static final String TAG = "e";

    /**
     * Dismissed once, at the end of bindView.
     */
    private final SelectionListener progressHelper;
    /**
     * Attaches and detaches the two session controllers and, on the logged-in path, supplies the
     * dependencies whose component is initialized after the controller starts.
     */
    public final RootRouter factory;
    /**
     * Replaced each time a session controller is attached, so getNetworkStatus returns null before
     * the first ON_CREATE or switch and afterwards reflects only the current controller.
     */
    Observable<NetworkManager.Status> networkStatus;
    private Context context;
    private LoggedOutInteractor loggedOutInteractor;
    private LoggedInController2 loggedInInteractor;
    private LaunchTimer fullscreenSpinner;
    /**
     * Bundles waiting to be sent, newest first; cleared whenever the logged-out side is attached.
     */
    private Deque<Bundle> pendingBundles;
    /**
     * Set through setRouter; the session controllers are attached to it and the switcher pops its
     * stack.
     */
    private Router router;
    /**
     * Starts INACTIVE, becomes ACTIVE in onStart and returns to INACTIVE at the end of onStop.
     */
    private BehaviorSubject<InteractorEvent> interactorEvents =
            BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    /**
     * Must be set before an ON_CREATE with user data, because that path and onStop after a
     * logged-in start both call it.
     */
    private SessionListener listener;
    private AnalyticsTracker tracker;
    private EventBus core360Manager;
    private ShakeFeedbackManager sessionStore;
    private PublishSubject<ActivityEvent> activityEvents;
    private final CompositeDisposable disposables;
    /**
     * Maps each spinner key that currently wants the spinner shown to whether it allows clicks; an
     * empty map means no key wants it shown.
     */
    protected HashMap<String, Boolean> spinnerClickable = new HashMap<>();
    /**
     * Keys seen since the spinner was last logged, used only for analytics; hiding a key removes
     * it from spinnerClickable but not from here.
     */
    protected HashSet<String> spinnerKeys = new HashSet<>();
    /**
     * Wall-clock milliseconds when the spinner last changed from hidden to shown; stays 0 until
     * that first happens.
     */
    private long spinnerStartTime = 0;

    public EventBus getCore360Manager() {
        return core360Manager;
    }

    public AnalyticsTracker getTracker() {
        return tracker;
    }

    public ShakeFeedbackManager getSessionStore() {
        return sessionStore;
    }

    public RootPresenter(Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            Context context,
            RootRouter factory,
            EventBus core360Manager,
            AnalyticsTracker tracker,
            ShakeFeedbackManager sessionStore,
            PublishSubject<ActivityEvent> activityEvents,
            SelectionListener progressHelper) {
        // The schedulers go to BaseInteractor; the listener, router and fullscreen spinner are not
        // constructor arguments and have to be set afterwards.
        super(subscribeScheduler, observeScheduler);
        this.context = context;
        this.factory = factory;
        this.core360Manager = core360Manager;
        this.tracker = tracker;
        this.sessionStore = sessionStore;
        this.pendingBundles = new ArrayDeque<>();
        this.activityEvents = activityEvents;
        this.disposables = new CompositeDisposable();
        this.progressHelper = progressHelper;
    }

    public LoggedInController2 getLoggedInInteractor() {
        return loggedInInteractor;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void setFullscreenSpinner(LaunchTimer fullscreenSpinner) {
        this.fullscreenSpinner = fullscreenSpinner;
    }

    public Observable<NetworkManager.Status> getNetworkStatus() {
        return networkStatus;
    }

    public void setRouter(Router router) {
        this.router = router;
    }

    @Override
    public void onStart() {
        tracker.setUserFlag("is_koko", true);

        interactorEvents.onNext(InteractorEvent.ACTIVE);

        // There is no observeOn here, so each case runs on the thread that emits into the subject;
        // only ON_CREATE and ON_START are handled, and any other state does nothing.
        addDisposable(activityEvents.subscribe(event -> {
            switch (event.getActivityState()) {
                case ON_CREATE:
                    Intent intent = event.getData();
                    // A stored user id and an access token together select the logged-in path; if
                    // either is missing the logged-out flow is attached.
                    if (hasUserData()) {
                        // The other side is detached before attaching, so this path never leaves
                        // both controllers attached at once.
                        factory.detachLoggedOut();
                        loggedInInteractor = factory.attachLoggedIn(router);
                        networkStatus = loggedInInteractor.getNetworkStatus();

                        if (intent != null) {
                            // Missing extras fall back to the defaults shown: no map tour, admin
                            // flow assumed, and circle changes not ignored.
                            loggedInInteractor.setShouldShowMapTour(intent.getBooleanExtra(
                                    "IS_ONBOARDING", false));
                            loggedInInteractor.setMapTourIsAdmin(intent.getBooleanExtra(
                                    "IS_ADMIN_FLOW", true));
                            loggedInInteractor.setIgnoreCircleChange(intent.getBooleanExtra(
                                    "EXTRA_WAIT_FOR_BRANCH", false));

                        }

                        // The listener and the controller start before the workflow launches, so
                        // the controller is already running when it receives the intent.
                        listener.onSessionStart();
                        loggedInInteractor.onStart();

                        if (intent != null) {
                            loggedInInteractor.launchWorkflow(intent);
                        }
                        // Component initialization comes last, after the controller has started
                        // and any workflow has been launched.
                        factory.getDependencies().getComponent().initialize();
                    } else {
                        // Queued bundles are discarded on the logged-out path, so none can be sent
                        // once the user is signed out.
                        pendingBundles.clear();

                        factory.detachLoggedIn();

                        loggedOutInteractor = factory.attachLoggedOut(router);

                        if (intent != null) {
                            // Sign-up is the default when the extra is absent.
                            loggedOutInteractor.setShouldSignUp(intent.getBooleanExtra(
                                    "KEY_IS_SIGN_UP", true));
                        }

                        networkStatus = loggedOutInteractor.getNetworkStatus();

                        loggedOutInteractor.onStart();
                    }
                    break;

                case ON_START:
                    SharedPreferences sharedPrefs = context.getSharedPreferences("life360Prefs",
                            Context.MODE_PRIVATE);
                    // Missing keys read as a first launch that was not started from messaging.
                    boolean isFirstLaunch = sharedPrefs.getBoolean("firstLaunchKoko", true);
                    boolean launchedMessaging = sharedPrefs.getBoolean("messagingLaunched", false);

                    // Example: on a fresh install isFirstLaunch is true, firstLaunch is "1" and
                    // the flag is written false, so later starts report "0".
                    String firstLaunch = isFirstLaunch ? "1" : "0";
                    if (isFirstLaunch) {
                        // apply writes to disk in the background, but the in-memory preferences
                        // change at once, so the next read already sees false.
                        sharedPrefs.edit().putBoolean("firstLaunchKoko", false).apply();
                    }

                    // a launch of messaging skips the foreground events once
                    if (launchedMessaging) {
                        sharedPrefs.edit().putBoolean("messagingLaunched", false).apply();
                    } else {

                        tracker.logEvent("session-active-start", "first_launch", firstLaunch);
                        tracker.logEvent("circletoforeground");
                    }
                    break;
            }

        }));

        // Queued bundles sharing a key with the new one are dropped; the new one is queued
        // when any of its flags is set.
        addDisposable(core360Manager.observe(22).subscribe(bundle -> {
            // Example: the queue holds {a:true} and {b:true}; a new {a:false, c:true} removes the
            // first, keeps the second, and is added at the front because c is true.
            Iterator<Bundle> iterator = pendingBundles.iterator();
            while (iterator.hasNext()) {
                Set<String> keys = iterator.next().keySet();
                for (String key : keys) {
                    if (bundle.containsKey(key)) {
                        // Removing through the iterator is what makes deleting during the walk
                        // legal; the break stops scanning that bundle's keys, because a second
                        // remove would throw IllegalStateException.
                        iterator.remove();
                        break;
                    }
                }
            }

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // getBoolean returns false for missing or non-boolean values, so a bundle whose
                // entries are all false or non-boolean is never queued.
                if (bundle.getBoolean(key)) {
                    // addFirst makes the newest bundle the one sendFirstPendingBundle peeks at.
                    pendingBundles.addFirst(bundle);
                    break;
                }
            }
        }));

        // firstElement takes only the first event after each onStart, so reportLaunch runs at most
        // once per start, on the observe scheduler, and fullscreenSpinner must be set by then.
        addDisposable(core360Manager.observe(36)
                .observeOn(getObserveScheduler())
                .firstElement()
                .subscribe(bundle -> {
                    fullscreenSpinner.reportLaunch();
                }));
    }

    public boolean hasUserData() {
        // This is the check both the activity handler and the switcher use to pick a side.
        return SettingsProvider.getActiveUserId(context) != null && SettingsProvider
                .getAccessToken(context) != null;
    }

    public void clearFullscreenSpinner() {
        // Keys still in spinnerClickable belong to spinners that never reported hidden, so they
        // are logged as a timeout before both collections are emptied; the view itself is not
        // updated.
        if (this.spinnerClickable.keySet().size() > 0) {
            tracker.logEvent("fullscreen-spinner-timeout", "keys",
                    toJsonArray(spinnerClickable.keySet()));
        }
        spinnerKeys.clear();
        spinnerClickable.clear();
    }

    public interface SessionListener {
        void onSessionStart();

        void onSessionEnd();
    }

    public class SessionSwitcher {
        /**
         * Unlike ON_CREATE, this pops the router back to its root and then pops that controller
         * too before attaching the new side.
         */
        public void switchSession(boolean suppressTour) {
            if (hasUserData()) {
                factory.detachLoggedOut();

                router.popToRoot();
                router.popCurrentController();

                loggedInInteractor = factory.attachLoggedIn(router);
                networkStatus = loggedInInteractor.getNetworkStatus();

                // This only turns the tour off; false leaves the controller's own setting as it
                // is.
                if (suppressTour) {
                    loggedInInteractor.setMapTourSuppressed(true);
                }

                loggedInInteractor.onStart();

                // After the logged-in side starts, a broadcast carrying the app intent for this
                // action is sent; the logged-out branch sends none.
                Intent bIntent = (SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_KOKO_FUE_LOGGED_IN"));
                context.sendBroadcast(bIntent);
            } else {
                // Same order as the logged-out path in ON_CREATE: the queue is cleared and the
                // logged-in side detached, then the stack is reset and the logged-out controller
                // started.
                pendingBundles.clear();

                factory.detachLoggedIn();

                router.popToRoot();
                router.popCurrentController();

                loggedOutInteractor = factory.attachLoggedOut(router);
                networkStatus = loggedOutInteractor.getNetworkStatus();

                loggedOutInteractor.onStart();
            }
        }
    }

    public boolean hasPendingBundles() {
        return pendingBundles.size() > 0;
    }

    public void sendFirstPendingBundle() {
        // peekFirst leaves the bundle in the queue, so repeated calls resend the same newest
        // bundle; on an empty queue it yields null, and hasPendingBundles tells whether one is
        // there.
        Bundle bundle = pendingBundles.peekFirst();
        core360Manager.emit(23, bundle);
    }

    public interface RootView {
        void showPurchaseFlow(AnalyticsTracker tracker,
                boolean isPremium,
                String selectedSKUId,
                String userRole);

        void showContactSupport(String selectedSKUId, String userRole);

        void setSpinnerShowing(boolean isShowing);

        void setSpinnerClickable(boolean clickable);

        boolean isSpinnerShowing();
    }

    /**
     * These subscriptions are held in disposables, apart from the addDisposable ones. They end
     * only through clearSubscriptions.
     */
    public void bindView(RootView view) {
        disposables.add(getCore360Manager()
                .observe(15)
                .observeOn(getObserveScheduler())
                .subscribe(bundle -> {
                    // userRole is read from KEY_PHONE_NUMBER; getString yields null for an absent
                    // key, and isPremium defaults to false.
                    String selectedSKUId = bundle.getString("KEY_SKU_ID");
                    boolean isPremium = bundle.getBoolean("KEY_IS_PREMIUM");
                    String userRole = bundle.getString("KEY_PHONE_NUMBER");
                    // contact-support requests skip the purchase flow
                    if (bundle.getBoolean("KEY_CONTACT_SUPPORT")) {
                        view.showContactSupport(selectedSKUId, userRole);
                    } else {
                        view.showPurchaseFlow(getTracker(), isPremium, selectedSKUId, userRole);
                    }
                }));

        // share lets the debounce trigger and the buffer source use one upstream subscription to
        // the bus.
        Observable buffered = getCore360Manager()
                .observe(18)
                .share();

        // spinner updates are collected until they settle for 100 ms
        Observable bufferObservable = buffered.debounce(100L, TimeUnit.MILLISECONDS);

        // Each emission of the debounced stream closes a buffer, so a burst of updates arrives as
        // one list; for example, events at 0, 40 and 90 ms followed by silence give one list of
        // three at about 190 ms.
        disposables.add(buffered.buffer(bufferObservable)
                .observeOn(getObserveScheduler())
                .subscribe((Consumer<List<Bundle>>) bundle -> applySpinnerBundles(bundle, view)));
        // The progress helper is dismissed right after the view subscriptions are in place.
        progressHelper.onDismiss();
    }

    /**
     * Folds a batch of spinner updates into spinnerClickable and pushes at most one clickable
     * state and one showing state to the view. A null overall value means no bundle in the batch
     * decided it, so the view is left alone for that property.
     */
    private void applySpinnerBundles(List<Bundle> bundles, RootView view) {
        Boolean overallShowing = null;
        Boolean overallClickable = null;
        for (Bundle bundle : bundles) {
            String key = bundle.getString("KEY_FULLSCREEN_PROGRESS_KEY");
            boolean isShowing = bundle.getBoolean("KEY_FULLSCREEN_PROGRESS_SPINNER");
            // Clickable defaults to true when the flag is absent.
            boolean isClickable = bundle.getBoolean("KEY_FULLSCREEN_PROGRESS_CLICKABLE", true);

            if (isShowing) {
                overallShowing = true;
                // A repeated show for a key that is already present keeps its first clickable
                // value.
                if (!spinnerClickable.containsKey(key)) {
                    spinnerClickable.put(key, isClickable);
                    spinnerKeys.add(key);
                }
            } else {
                // A hide decides the outcome only once no key remains; hiding one of two keys
                // leaves overallShowing as earlier bundles in the batch set it, or null.
                spinnerClickable.remove(key);
                // if everything in spinnerClickable is not showing, we are done
                if (spinnerClickable.isEmpty()) {
                    overallShowing = false;
                }
            }

            if (!spinnerClickable.isEmpty()) {
                // Clickable if any remaining key allows clicks; for example, keys a=false and
                // b=true give true, and after b hides, a=false alone gives false.
                overallClickable = spinnerClickable.containsValue(true);
            }
        }
        if (overallClickable != null) {
            view.setSpinnerClickable(overallClickable);
        }
        if (overallShowing != null) {
            // log the spinner duration if needed
            if (!overallShowing && view.isSpinnerShowing() && spinnerKeys.size() > 0) {
                if (spinnerKeys.size() > 0) {
                    long duration = System.currentTimeMillis() - spinnerStartTime;
                    tracker.logEvent("fullscreen-spinner-instance",
                            "duration", duration,
                            "keys", toJsonArray(spinnerKeys));
                    spinnerKeys.clear();
                }
            } else if (overallShowing && !view.isSpinnerShowing()) {
                // The start time is recorded only on a change from hidden to shown, so later show
                // batches do not reset it.
                spinnerStartTime = System.currentTimeMillis();
            }
            // The view's isSpinnerShowing is read before this call, which is why the checks above
            // see the previous state.
            view.setSpinnerShowing(overallShowing);
        }
    }

    public void clearSubscriptions() {
        // clear disposes the bindView subscriptions but keeps the container usable, so bindView
        // can be called again afterwards.
        disposables.clear();
    }

    @Override
    public void onStop() {
        // Neither controller field is cleared when the other side is attached, so after a switch
        // both controllers' onStop can run here, and onSessionEnd follows any logged-in attach.
        if (loggedInInteractor != null) {
            loggedInInteractor.onStop();
            listener.onSessionEnd();
        }

        if (loggedOutInteractor != null) {
            loggedOutInteractor.onStop();
        }

        dispose();

        // INACTIVE is published only after the controllers have stopped and dispose has run.
        interactorEvents.onNext(InteractorEvent.INACTIVE);
    }

    /**
     * Copies the elements into a JSONArray in the set's iteration order, which for the HashSet and
     * HashMap key sets passed here is unspecified.
     */
    private static JSONArray toJsonArray(Set<?> set) {
        JSONArray array = new JSONArray();
        for (Object item : set) {
            array.put(item);
        }
        return array;
    }
}

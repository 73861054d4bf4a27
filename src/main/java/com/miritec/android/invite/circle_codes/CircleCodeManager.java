/*
 * Process-wide holder of the circle-code state manager, built lazily on the application context.
 * requestCode and getCachedInfo serve a code from the repository when one is stored and, for
 * requestCode, not expired. Otherwise they start a background fetch. checkDeepLink acts on a
 * stored deep-link result: it either joins straight away or opens the code entry screen. reset
 * clears the stored codes and drops the singleton, so the next getInstance builds a fresh manager
 * and repository.
 */
package com.miritec.android.invite.circle_codes;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.utils360.Clock;

public class CircleCodeManager {
    private CircleCodesStateManager repository;
    private com.miritec.circlecodes.CircleCodeFetchTask codeRequestTask;
    private CircleCodeValidateTask joinTask;
    private Context context;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile CircleCodeManager instance;
    private CircleCodeFetchTask fetchTask;

    private CircleCodeManager(Context context) {
        this.repository = new CircleCodesStateManager(context);
        this.context = context;
    }

    public static CircleCodeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CircleCodesStateManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a manager; the application context keeps the singleton from
                // holding on to an activity.
                if (instance == null) {
                    instance = new CircleCodeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void requestCode(FragmentActivity activity, String circleId, ProgressDialogTask.TaskListener<CircleCodeGetResult> listener) {
        CircleCodeInfo codeInfo = getRepository().getCircleCodes().get(circleId);
        // A missing code or one expired at the current Clock time is fetched; any other stored
        // code is returned without a network call.
        if (codeInfo == null || codeInfo.isExpired(Clock.currentTimeMillis())) {
            // Only one fetch is tracked at a time, so a still-running earlier fetch is cancelled
            // before it is replaced, and only the newest request's listener goes on to get a
            // result.
            if (fetchTask != null && fetchTask.isRunning()) {
                fetchTask.cancel(true);
            }
            fetchTask = new CircleCodeFetchTask(activity, listener, circleId, getRepository());
            fetchTask.execute(new Void[0]);
        } else {
            CircleCodeGetResult result = getRepository().createGetResult(codeInfo);
            // On the cached path the listener is called right away on the caller's thread, with no
            // progress dialog.
            listener.onBackgroundTaskResult(result);
            Metrics.logEvent("mapfue-sharecode-presence", "presence", "get-success");
        }
    }

    public CircleCodeInfo getCachedInfo(String circleId) {
        CircleCodeInfo codeInfo = repository.getCircleCodes().get(circleId);
        // Returns null while no code is stored, and starts at most one background fetch at a time
        // to fill the repository; the caller gets null on this call either way.
        if (codeInfo == null && (codeRequestTask == null || !codeRequestTask.isRunning())) {
            codeRequestTask = new com.miritec.circlecodes.CircleCodeFetchTask(context, circleId, getRepository());
            codeRequestTask.execute(new Void[0]);
        }
        return codeInfo;
    }

    public void checkDeepLink(Activity activity) {
        CircleCodeInfo deepLinkInfo = getRepository().getBranchResult();
        if (deepLinkInfo != null) {
            // A direct join starts only for a guaranteed match while no join task is running. In
            // every other case the code entry screen opens and the stored code for that circle is
            // removed.
            if (deepLinkInfo.matchGuaranteed && (joinTask == null || !joinTask.isRunning())) {
                Metrics.logEvent("circlecodes-haveacode-action", "action", "deep-link", "mode", "sidemenu");
                joinTask = new CircleCodeValidateTask(activity, deepLinkInfo.circleId, deepLinkInfo.code, false);
                joinTask.execute();
            } else {
                CircleCodeValidateActivity.launch(activity, false);
                getRepository().removeCircleCodeById(deepLinkInfo.circleId);
            }
        }
    }

    public CircleCodesStateManager getRepository() {
        return repository;
    }

    public void reset() {
        getRepository().clearAll();
        clearInstance();
    }

    public void clearInstance() {
        // Only clears the static reference; managers already held by callers keep their repository
        // and tasks.
        instance = null;
    }
}

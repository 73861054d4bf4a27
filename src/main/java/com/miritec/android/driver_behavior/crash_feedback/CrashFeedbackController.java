/*
 * Holds the crash-feedback logic apart from the views. fromIntent reads the crash id and the crash
 * and test flags from the intent and supplies default collaborators, while the package-private
 * constructor lets each collaborator be swapped. Text changes become an enabled flag published
 * through a BehaviorSubject. The submit action sends the feedback unless in test mode, then
 * finishes the activity, logs an event and shows a thank-you toast. Both consumers are built
 * lazily and cached, so repeated calls return the same instance.
 */
package com.miritec.android.driver_behavior.crash_feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.toast.DefaultToastDisplayer;
import com.miritec.android.shared.toast.ToastDisplayer;
import com.miritec.android.shared.utils.EventLogger;
import com.miritec.android.shared.utils.MetricsLogger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import lombok.NonNull;

public class CrashFeedbackController {

    private final boolean isTest;

    private final boolean isCrash;

    private final String crashId;

    private final FeedbackSender feedbackSender;

    private final ActivityFinisher activityFinisher;

    private final EventLogger metrics;

    private final ToastDisplayer toaster;

    static CrashFeedbackController fromIntent(@NonNull Intent intent) {
        if (intent == null) {
            throw new NullPointerException("intent");
        }

        // Absent extras read as false for both flags and as null for the crash id.
        boolean isCrash = intent.getBooleanExtra("EXTRA_IS_CRASH", false);
        boolean isTest = intent.getBooleanExtra("EXTRA_IS_TEST", false);
        String crashId = intent.getStringExtra("EXTRA_CRASH_ID");

        return new CrashFeedbackController(crashId, isCrash, isTest, new DriverBehaviorFeedbackSender(), new ActivityFinisherImpl(), new MetricsLogger(), new DefaultToastDisplayer());
    }

    CrashFeedbackController(String crashId, boolean isCrash, boolean isTest, FeedbackSender feedbackSender, ActivityFinisher activityFinisher, EventLogger metrics, ToastDisplayer toaster) {
        this.isCrash = isCrash;
        this.crashId = crashId;
        this.isTest = isTest;
        this.feedbackSender = feedbackSender;
        this.activityFinisher = activityFinisher;
        this.metrics = metrics;
        this.toaster = toaster;
    }

    /**
     * A BehaviorSubject replays its latest value, so a subscriber that arrives after a text change
     * still gets the current enabled state; nothing is emitted before the first text event.
     */
    private io.reactivex.subjects.BehaviorSubject<Boolean> enabledSubject = io.reactivex.subjects.BehaviorSubject.create();

    Observable<Boolean> enabledObservable() {
        return enabledSubject;
    }

    private Consumer<CharSequence> textChangeAction;

    Consumer<CharSequence> textChangeListener() {
        if (textChangeAction == null) {
            textChangeAction = new Consumer<CharSequence>() {
                @Override
                public void accept(CharSequence text) throws Exception {
                    // Example: empty or null text gives false, and the text ok gives true.
                    enabledSubject.onNext(!TextUtils.isEmpty(text));
                }
            };
        }
        return textChangeAction;
    }

    private Consumer<String> submitAction;

    Consumer<String> createSubmitAction(@NonNull final Activity activity) {
        // The null check runs before the cache check, so it applies even when a cached action
        // exists; a cached action keeps the activity it was first built with.
        if (activity == null) {
            throw new NullPointerException("activity");
        }

        if (submitAction == null) {
            submitAction = new Consumer<String>() {
                @Override
                public void accept(String feedback) throws Exception {
                    if (!isTest) {
                        feedbackSender.send(activity, crashId, feedback, isCrash);
                    }

                    // finish the activity whether we have a crash,
                    // or it's just a test launch
                    activityFinisher.finish(activity);

                    metrics.logEvent("collision-feedback-sent");

                    // finish only asks the activity to close, so the activity is still usable as
                    // the toast's context here.
                    toaster.showToast(activity, R.string.thank_you_for_your_feedback);
                }
            };
        }
        return submitAction;
    }

    interface ActivityFinisher {
        void finish(Activity activity);
    }

    interface FeedbackSender {
        void send(Context context, String crashId, String feedback, boolean isCrash);
    }
}

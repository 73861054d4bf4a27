/*
 * Screen that collects free-text feedback after a crash alert and passes it to a
 * CrashFeedbackController read from the launching intent. onCreate binds the views, creates the
 * controller and then wires three subscriptions. Text edits feed the controller's enabled state,
 * submit clicks hand the current text to the controller's submit action, and the enabled state
 * drives the submit button. All three subscriptions share one CompositeDisposable that onDestroy
 * disposes.
 */
package com.miritec.android.driver_behavior.crash_feedback;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class CrashFeedbackActivity extends NewBaseFragmentActivity {

    @BindView(R.id.feedback_et)
    EditText feedbackEditText;

    @BindView(R.id.submit_feedback_btn)
    Button submitFeedbackButton;

    @Override
    public int getLayout() {
        return R.layout.activity_crash_feedback;
    }

    /**
     * Holds every subscription made in bindFeedbackInputs, so a single dispose in onDestroy
     * releases them all.
     */
    CompositeDisposable disposables;
    private CrashFeedbackController feedbackController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before bindFeedbackInputs, which reads both bound views.
        ButterKnife.bind(this);

        if (getIntent() != null) {
            feedbackController = CrashFeedbackController.fromIntent(getIntent());
        }

        // Created before binding because bindFeedbackInputs adds straight into it.
        disposables = new CompositeDisposable();

        bindFeedbackInputs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void bindFeedbackInputs() {

        // RxTextView.textChanges emits the current text on subscribe, so after the 200 ms debounce
        // the button state also reflects the initial text. Debounce delivers on a computation
        // thread, which is why the button updates below switch to the main thread.
        disposables.addAll(
                // emit events when the feedback edit text is changed
                RxTextView.textChanges(feedbackEditText)
                        .debounce(200L, TimeUnit.MILLISECONDS)
                        .subscribe(feedbackController.textChangeListener()),

                // emit events when the submit button is clicked,
                // get the contents of the feedback text view,
                // and use it to send a feedback call
                // then finish self
                RxView.clicks(submitFeedbackButton)
                        .map(new Function<Object, String>() {
                            @Override
                            public String apply(Object ignore) throws Exception {
                                return feedbackEditText.getText().toString();
                            }
                        })
                        .subscribe(feedbackController.createSubmitAction(this)),

                // update the submit button on the main thread
                feedbackController.enabledObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean enabled) throws Exception {
                                updateSubmitButton(enabled);
                            }
                        })
        );
    }

    /**
     * Dims the button to 30% opacity and stops clicks while the controller reports no text, and
     * restores full opacity and clicks otherwise.
     */
    private void updateSubmitButton(Boolean enabled) {
        submitFeedbackButton.setAlpha(enabled ? 1.0F : 0.3F);
        submitFeedbackButton.setClickable(enabled);
    }
}

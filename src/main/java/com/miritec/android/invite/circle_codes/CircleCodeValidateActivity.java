/*
 * Screen where a user types or receives a circle code and joins that circle, in either the
 * onboarding flow or the side-menu flow chosen by launch extras. When asked to wait for a
 * deep-link result, it applies a stored result at once. Otherwise it registers itself as the
 * repository listener and shows a blocking progress dialog until onBranchResult arrives. Edits in
 * the CodeInputView keep the code field and the submit button in step. Submitting runs a
 * CircleCodeLookupTask, and taskListener turns its result into navigation, a toast, or removal of
 * the stored code for circleId. A deep-link result that arrives while the screen is not resumed is
 * held in pendingCodeInfo until onResume.
 */
package com.miritec.android.invite.circle_codes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.appboy.AttributeUpdaterService;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.first_user_experience.ui.OnboardingAddCircleOverviewActivity;
import com.miritec.android.invite.CircleJoinConfirmationActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.ui.CodeInputView;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressBarAnimation;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.inappmessaging.InAppMessaging;

public class CircleCodeValidateActivity extends NewBaseFragmentActivity implements CircleCodesStateManager.CircleCodeResultListener {

    private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";
    private static final String EXTRA_WAIT_FOR_BRANCH = "EXTRA_WAIT_FOR_BRANCH";
    private static final String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";
    private static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";

    private ProgressBar progressBar;
    private Button submitButton;
    private CodeInputView codeInputView;
    /**
     * Circle id from the launch extras; here it is only used to remove that circle's stored code
     * after a failed attempt.
     */
    private String circleId;
    private boolean onboarding = false;
    /**
     * True while the code on screen came from a deep link. onBranchResult sets it and any validity
     * change in the input clears it; it is sent to the lookup task and decides the metric label.
     */
    private boolean waitForBranch = false;
    /**
     * Latest code read from the input by updateSubmitState; a null value keeps the submit button
     * disabled.
     */
    private String code;
    private CircleCodeLookupTask joinTask;
    private ProgressFragment progressFragment;
    private String mode;
    /**
     * Deep-link result received while the screen was not resumed, applied and cleared in onResume.
     */
    private CircleCodeInfo pendingCodeInfo;


    public static void launch(Activity activity, boolean isOnboarding) {
        launch(activity, isOnboarding, null);
    }

    /**
     * In onboarding the new screen clears the task and becomes its root, with a fade transition.
     * Otherwise it is started with no history, so it is dropped from the back stack once the user
     * leaves it. A non-empty error message is shown as a toast in onCreate.
     */
    public static void launch(Activity activity, boolean isOnboarding, String errorMessage) {

        final Intent intent = new Intent(activity, CircleCodeValidateActivity.class);
        intent.putExtra(EXTRA_IS_ONBOARDING, isOnboarding);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        if (!isOnboarding) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (isOnboarding) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static void launch(Context context, boolean waitForCode) {
        launch(context, waitForCode, null);
    }

    /**
     * Used for deep-link flows; it never sets the onboarding extra, so onCreate reads false. A
     * caller that holds an Activity must cast it to Context to reach these overloads, because Java
     * otherwise picks the more specific Activity versions and would treat a circle id as an error
     * message.
     */
    public static void launch(Context context, boolean waitForCode, String circleId) {
        final Intent intent = new Intent(context, CircleCodeValidateActivity.class);
        intent.putExtra(EXTRA_WAIT_FOR_BRANCH, waitForCode);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        // Waiting for a deep-link result only goes through startActivityWaitForBranch when Koko is
        // enabled; every other case uses startActivityWithFlags.
        if (KokoUtils.isKokoEnabled(context) && waitForCode) {
            MainMapActivity.startActivityWaitForBranch(context, intent, waitForCode);
        } else {
            MainMapActivity.startActivityWithFlags(context, intent);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.circle_code_validate_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String errorMessage = null;

        Bundle extras = getIntent().getExtras();

        // Without extras the defaults stand: side-menu mode, no deep-link wait, no circle id and
        // no error toast.
        if (extras != null) {
            onboarding = extras.getBoolean(EXTRA_IS_ONBOARDING, false);
            waitForBranch = extras.getBoolean(EXTRA_WAIT_FOR_BRANCH, false);
            circleId = extras.getString(EXTRA_CIRCLE_ID);
            errorMessage = extras.getString(EXTRA_ERROR_MESSAGE);
        }

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(joinClickListener);
        TextView newCircleButton = (TextView) findViewById(R.id.create_new_circle_button);
        LinearLayout newCircleLayout = (LinearLayout) findViewById(R.id.create_new_circle_layout);
        TextView detailText = (TextView) findViewById(R.id.enter_code_detail_text);
        TextView shareCodeText = (TextView) findViewById(R.id.code_to_share_text);

        codeInputView = (CodeInputView) findViewById(R.id.circle_code_input_view);
        codeInputView.setOnCodeChangeListener(codeChangeListener);

        if (onboarding) {

            setTitle(R.string.your_circle);
            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(false);
                supportActionBar.setElevation(0.0F);
            }

            newCircleButton.setOnClickListener(onboardingClickListener);
            newCircleButton.requestFocus();

            // The bar starts at the previous screen's progress, and onWindowFocusChanged animates
            // it to this screen's value once the window has focus.
            int previousProgress = FueNavigator.previousProgressFor(getClass());

            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(previousProgress);

            FueStateManager.setCurrentState(this, FueStateManager.FueFlowStates.INVITE_CODE_ENTRY);

            View questionText = findViewById(R.id.joining_a_circle_question);
            if (questionText != null) {
                questionText.setVisibility(View.VISIBLE);
            }

            String detailString = getString(R.string.get_the_code_from_person_setting_up_circle);
            detailText.setText("\uD83D\uDC6B " + detailString);

            String shareCodeString = getString(R.string.well_give_you_a_new_code_to_share);
            shareCodeText.setText("\t☝" + shareCodeString);
        } else {
            // The side-menu mode hides the create-circle option, so only the onboarding mode wires
            // newCircleButton.
            newCircleLayout.setVisibility(View.GONE);
            setTitle(R.string.circles_join_a_circle);
            detailText.setText("\uD83D\uDC6B " + getString(R.string.ask_the_circle_creator_for_code));
        }

        // A result that is already stored is applied now. If there is none, the repository will
        // call onBranchResult later, and the progress dialog is made non-cancelable so the user
        // cannot act on the screen before then.
        if (waitForBranch) {
            final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(this).getRepository();
            final CircleCodeInfo codeInfo = codeRepository.getBranchResult();
            if (codeInfo != null) {
                applyCodeInfo(codeInfo);
            } else {
                codeRepository.setListener(this);
                progressFragment = ProgressFragment.newInstance(false);
                progressFragment.show(getSupportFragmentManager(), null);
                progressFragment.setCancelable(false);
            }
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        // Mode labels each metric event from this screen as signup or sidemenu.
        mode = onboarding ? "signup" : "sidemenu";
        Metrics.logEvent("circlecodes-haveacode-view", "mode", mode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int newProgress = FueNavigator.progressFor(getClass());
        // Animates only in onboarding, where progressBar is set, and only when the bar is not
        // already at this screen's value, so repeated focus changes do not replay the animation.
        if (hasFocus && progressBar != null && newProgress != progressBar.getProgress()) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, FueNavigator.previousProgressFor(getClass()), newProgress);
            progressBar.startAnimation(anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (onboarding) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener registered in onCreate when the screen stops; onResume does not
        // register it again.
        CircleCodeManager.getInstance(this).getRepository().clearListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!onboarding) {
            // The side-menu mode puts focus and keyboard on the code input; onboarding leaves
            // focus on the create-circle button.
            codeInputView.focusCurrent(true);
        }
        // A deep-link result that arrived while paused is applied now, and its dialog closed.
        if (pendingCodeInfo != null) {
            // The dialog is closed here because dismissProgress in onBranchResult skips it while
            // its fragment is not resumed, which is the case whenever the result was held back.
            progressFragment.dismiss();
            applyCodeInfo(pendingCodeInfo);
            pendingCodeInfo = null;
        }
    }

    private void clearPendingCircle() {
        // With no circle id, as in a plain side-menu launch, nothing is removed.
        if (!TextUtils.isEmpty(circleId)) {
            final CircleCodesStateManager codeRepository = CircleCodeManager.getInstance(this).getRepository();
            codeRepository.removeCircleCodeById(circleId);
        }
    }

    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only one lookup runs at a time, so taps during a running lookup are ignored. The
            // action label says deep-linked or enter-code according to waitForBranch at the moment
            // of the tap.
            if (joinTask == null || !joinTask.isRunning()) {
                Metrics.logEvent("circlecodes-haveacode-action", "action", (waitForBranch ? "deep-linked" : "enter-code"), "mode", mode);
                joinTask = (CircleCodeLookupTask) new CircleCodeLookupTask(CircleCodeValidateActivity.this, code, waitForBranch, onboarding, taskListener).execute(new Void[0]);
            }
        }
    };

    private View.OnClickListener createCircleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewBaseFragmentActivity activity = CircleCodeValidateActivity.this;
            Metrics.logEvent("circlecodes-haveacode-action", "action", "create-new-map");
            if (activity.isRezumed()) {
                OnboardingAddCircleOverviewActivity.start(activity);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                activity.finish();
            }
        }
    };

    private View.OnClickListener onboardingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before leaving, it marks this user as creating a new circle and as admin in metrics,
            // resets the in-app messaging user and queues the attribute update. The FUE flow is
            // restarted and this screen finished only while it is resumed.
            Context context = getApplicationContext();
            NewBaseFragmentActivity activity = CircleCodeValidateActivity.this;
            Metrics.setCreatingNewCircle(true);
            Metrics.setFueAdmin(true);
            Metrics.logEvent("circlecodes-haveacode-action", "action", "create-new-map");
            InAppMessaging.resetUser(activity);
            AttributeUpdaterService.enqueueAppFueCodeJob(context, ".appboy.ACTION_APP_FUE_ADMIN");
            if (activity.isRezumed()) {
                FueNavigator.resetFueFlow(activity);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                activity.finish();
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                submitButton.setVisibility(View.VISIBLE);
                updateSubmitState();
            }
        }
    };

    private CodeInputView.CodeInputListener codeChangeListener = new CodeInputView.CodeInputListener() {

        // Any change in validity means the input was edited, so the code is no longer treated as
        // deep-linked.
        @Override
        public void onCodeValidityChanged(boolean isValid) {

            updateSubmitState();
            waitForBranch = false;
        }

        @Override
        public void onSubmit() {
            // The keyboard submit action only acts when the button is enabled, meaning a non-null
            // code is present.
            if (submitButton.isEnabled()) {
                submitButton.performClick();
            }
        }
    };

    private void updateSubmitState() {
        // Keeps the code field and the button's enabled state in step with the input; a null code
        // disables the button.
        code = codeInputView.getCode();
        if (code != null) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void dismissProgress() {
        if (progressFragment != null && progressFragment.isResumed()) {
            progressFragment.dismiss();
        }
    }

    @Override
    public void onBranchResult(CircleCodeInfo codeInfo, boolean timeout) {
        // A resumed screen closes the progress dialog and applies the code at once. Otherwise
        // the result is kept until onResume.
        dismissProgress();
        // Marks the coming submit as deep-linked. A resumed screen applies the code at once;
        // otherwise it is stored for onResume.
        waitForBranch = true;
        if (isRezumed()) {
            applyCodeInfo(codeInfo);
        } else {
            pendingCodeInfo = codeInfo;
        }
    }

    private void applyCodeInfo(CircleCodeInfo codeInfo) {
        codeInputView.setCode(codeInfo.code);
        // Only a guaranteed match is submitted automatically: the button is shown, the code field
        // refreshed, and the click runs joinClickListener. Any other code is just filled in for
        // the user to submit.
        if (codeInfo.matchGuaranteed) {
            submitButton.setVisibility(View.VISIBLE);
            updateSubmitState();
            submitButton.callOnClick();
        }
    }

    ProgressDialogTask.TaskListener<CircleCodeResult> taskListener = new ProgressDialogTask.TaskListener<CircleCodeResult>() {

        @Override
        public void onBackgroundTaskResult(CircleCodeResult result) {
            handleResult(result);
        }

        // A join leaves the screen only while it is resumed. Onboarding continues the FUE flow,
        // and the side menu opens the join confirmation. An expired code, a rejected code or a
        // null result shows a toast and removes the stored code for circleId. A deep-linked result
        // that did not join, outside onboarding, instead makes result.circleId the active circle,
        // shows the server message for longer, and closes the screen.
        public void handleResult(CircleCodeResult result) {
            Activity activity = CircleCodeValidateActivity.this;
            boolean showKeyboard = true;
            if (result != null) {
                if (result.joined) {
                    showKeyboard = false;
                    if (isRezumed()) {
                        if (onboarding) {
                            FueNavigator.joinCircleOrContinueFue(CircleCodeValidateActivity.this);
                        } else {
                            CircleJoinConfirmationActivity.start(CircleCodeValidateActivity.this, result.circleId, onboarding);
                        }
                        activity.finish();
                    }
                } else if (result.expired) {
                    Toast.makeText(activity, R.string.circle_code_is_expired, Toast.LENGTH_SHORT).show();
                    clearPendingCircle();
                } else {
                    if (result.isDeepLinked && !onboarding) {
                        CirclesManager.getInstance(CircleCodeValidateActivity.this).setActiveCircleById(result.circleId);
                        Toast.makeText(CircleCodeValidateActivity.this, result.message, Toast.LENGTH_LONG).show();
                        showKeyboard = false;

                        activity.finish();
                    } else {
                        // The server's message is preferred; the not-found string is used only
                        // when the message is empty.
                        if (!TextUtils.isEmpty(result.message)) {
                            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
                            clearPendingCircle();
                        } else {
                            Toast.makeText(activity, R.string.circle_code_not_found, Toast.LENGTH_SHORT).show();
                            clearPendingCircle();
                        }
                    }
                }
            } else {
                Toast.makeText(activity, R.string.circle_code_not_found, Toast.LENGTH_SHORT).show();
                clearPendingCircle();
            }
            // The input is selected again for correction unless the screen left after a join or a
            // deep-linked result.
            if (showKeyboard) {
                codeInputView.selectCurrent();
            }
        }

        @Override
        public void onBackgroundTaskError(Exception ex) {
            // Any background failure shows a generic error and removes the stored code for
            // circleId.
            Toast.makeText(CircleCodeValidateActivity.this, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
            clearPendingCircle();
        }

        @Override
        public void onBackgroundTaskCancelled() {

        }

    };
}

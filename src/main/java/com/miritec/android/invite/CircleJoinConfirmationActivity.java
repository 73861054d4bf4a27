/*
 * Shows a confirmation screen for joining a circle found through a circle code, built from code
 * info cached by CircleCodeManager under the circle id. Joining runs a CircleJoinWithCodeTask
 * whose outcome arrives in joinCallback, which finishes the screen with RESULT_OK on success.
 * Declining removes the stored code and returns RESULT_CANCELED. Up to three member avatars are
 * drawn from the cached info. The fromBranch and isOnboarding flags read from the launch extras
 * set the metric labels and decide whether onboarding state is updated.
 */
package com.miritec.android.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.appboy.AttributeUpdaterService;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.invite.circle_codes.CircleJoinWithCodeTask;
import com.miritec.android.invite.circle_codes.RoundLabeledAvatarView;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.List;

public class CircleJoinConfirmationActivity extends NewBaseFragmentActivity {

    /**
     * Extras are read once in onCreate; circleId stays null if the intent carries no extras.
     */
    private String circleId;
    private boolean fromBranch;
    private boolean isOnboarding;

    /**
     * Kept so a second tap while the join is running does not start another task, and so onResume
     * can check whether it has finished.
     */
    private CircleJoinWithCodeTask joinTask;

    /**
     * Does not set EXTRA_FROM_BRANCH, so metrics for this launch report the enter-code source.
     */
    public static void start(final Activity activity, final String circleId, final boolean isOnboarding) {
        final Intent intent = new Intent(activity, CircleJoinConfirmationActivity.class);
        intent.putExtra("EXTRA_JOIN_CIRCLE_ID", circleId);
        intent.putExtra("EXTRA_IS_ONBOARDING", isOnboarding);
        activity.startActivity(intent);
    }

    /**
     * Unlike start, this launches through MainMapActivity.startActivityWithFlags rather than
     * calling startActivity on the given activity.
     */
    public static void startFromBranch(final Activity activity, final String circleId, final boolean fromBranch, final boolean isOnboarding) {
        final Intent intent = new Intent(activity, CircleJoinConfirmationActivity.class);
        intent.putExtra("EXTRA_JOIN_CIRCLE_ID", circleId);
        intent.putExtra("EXTRA_FROM_BRANCH", fromBranch);
        intent.putExtra("EXTRA_IS_ONBOARDING", isOnboarding);
        MainMapActivity.startActivityWithFlags(activity, intent);
    }

    @Override
    public int getLayout() {
        return R.layout.circle_join_confirmation;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        if (args != null) {
            circleId = args.getString("EXTRA_JOIN_CIRCLE_ID");

            fromBranch = args.getBoolean("EXTRA_FROM_BRANCH", false);
            isOnboarding = args.getBoolean("EXTRA_IS_ONBOARDING", false);
        }

        // Without cached info nothing is wired up: the buttons get no listeners, no avatars are
        // shown and no view event is logged.
        final CircleCodeInfo info = CircleCodeManager.getInstance(this).getCachedInfo(circleId);
        if (info == null) {
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        final Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A new task is created only when none exists or the last one has stopped running;
                // info.code is the cached code sent with the join.
                if (joinTask == null || !joinTask.isRunning()) {
                    joinTask = (CircleJoinWithCodeTask) new CircleJoinWithCodeTask(CircleJoinConfirmationActivity.this,
                            joinCallback, circleId, info.code).execute(new Void[0]);
                }
            }
        });

        final Button leaveCircle = (Button) findViewById(R.id.btn_leave_circle);
        leaveCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                declineInvite();
            }
        });

        final List<CircleCodeInfo.MemberInfo> members = info.membersInfoList;
        Preconditions.requireValid(members);

        if (members == null) {
            return;
        }

        // Each size check reveals one more avatar, so only the first three members are shown; for
        // example, three members show all three avatars, with spacers 1 and 2 visible and spacer 0
        // hidden again by the third block.
        if (members.size() > 0) {
            final FamilyMember familyMember = new FamilyMember();

            final CircleCodeInfo.MemberInfo member1 = members.get(0);
            familyMember.firstName = member1.firstName;
            familyMember.avatar = member1.avatar;

            final RoundLabeledAvatarView avatar1 = (RoundLabeledAvatarView) findViewById(R.id.member_avatar_1);
            avatar1.setVisibility(View.VISIBLE);
            avatar1.setMember(familyMember);
        }

        if (members.size() > 1) {
            final FamilyMember familyMember = new FamilyMember();

            final CircleCodeInfo.MemberInfo member2 = members.get(1);
            familyMember.firstName = member2.firstName;
            familyMember.avatar = member2.avatar;

            final RoundLabeledAvatarView avatar2 = (RoundLabeledAvatarView) findViewById(R.id.member_avatar_2);
            avatar2.setVisibility(View.VISIBLE);
            avatar2.setMember(familyMember);

            // The spacers are shown only once there are at least two avatars.
            findViewById(R.id.space_0_view).setVisibility(View.VISIBLE);
            findViewById(R.id.space_1_view).setVisibility(View.VISIBLE);
            findViewById(R.id.space_2_view).setVisibility(View.VISIBLE);
        }

        if (members.size() > 2) {
            final FamilyMember familyMember = new FamilyMember();

            final CircleCodeInfo.MemberInfo member3 = members.get(2);
            familyMember.firstName = member3.firstName;
            familyMember.avatar = member3.avatar;

            final RoundLabeledAvatarView avatar3 = (RoundLabeledAvatarView) findViewById(R.id.member_avatar_3);
            avatar3.setVisibility(View.VISIBLE);
            avatar3.setMember(familyMember);
            findViewById(R.id.space_0_view).setVisibility(View.GONE);
        }

        // Records the join-confirmation step in the onboarding flow and marks this user as not
        // following the admin flow.
        if (isOnboarding) {
            FueStateManager.setCurrentState(this, FueStateManager.FueFlowStates.JOIN_CONFIRMATION);
            FueStateManager.setAdminFlow(this, false);
        }

        Metrics.logEvent("circlecodes-mapinvitation-view",
                "source", fromBranch ? "deep-link" : "enter-code", "mode",
                isOnboarding ? "signup" : "sidemenu");
    }

    /**
     * Used by both the leave button and the back key. Outside onboarding the screen just finishes;
     * during onboarding it opens CircleCodeValidateActivity with true and leaves this screen in
     * place.
     */
    private void declineInvite() {
        Metrics.logEvent("circlecodes-mapinvitation-action",
                "source", fromBranch ? "deep-link" : "enter-code", "action", "decline");

        CircleCodeManager.getInstance(this).getRepository().removeCircleCode(circleId);

        setResult(Activity.RESULT_CANCELED);

        if (isOnboarding == false) {
            finish();
        } else {
            CircleCodeValidateActivity.launch(this, true);
        }
    }

    /**
     * An empty or null error string means the join succeeded; any other string is shown as a
     * toast, and the screen stays open so the user can tap continue again.
     */
    private ProgressDialogTask.TaskListener<String> joinCallback = new ProgressDialogTask.TaskListener<String>() {
        @Override
        public void onBackgroundTaskResult(final String errorString) {
            if (TextUtils.isEmpty(errorString)) {
                InAppMessaging.onCircleJoined(CircleJoinConfirmationActivity.this);

                // Onboarding state is cleared after any successful join, not only when
                // isOnboarding is set.
                if (FueStateManager.hasState(CircleJoinConfirmationActivity.this)) {
                    FueStateManager.clearState(CircleJoinConfirmationActivity.this);
                }

                if (isOnboarding) {
                    final Context appContext = getApplicationContext();
                    // A user joining an existing circle during onboarding is recorded as neither
                    // admin nor circle creator.
                    Metrics.setAdminUser(false);
                    Metrics.setCircleCreator(false);
                    AttributeUpdaterService.enqueueAppFueCodeJob(appContext, ".appboy.ACTION_APP_FUE_NON_ADMIN");
                }

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(CircleJoinConfirmationActivity.this, errorString, Toast.LENGTH_SHORT).show();
            }
            trackJoinAction();
        }

        @Override
        public void onBackgroundTaskError(final Exception error) {
            trackJoinAction();
        }

        @Override
        public void onBackgroundTaskCancelled() {
            trackJoinAction();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The join may have completed while paused; treat an already active circle as joined.
        if (joinTask != null && joinTask.isFinished()) {
            // Passing null runs the success branch of joinCallback; circleId must be non-null here
            // because equals is called on it.
            final CirclesManager circlesManager = CirclesManager.getInstance(this);
            final String activeCircleId = circlesManager.getActiveCircleId();
            if (circleId.equals(activeCircleId)) {
                joinCallback.onBackgroundTaskResult(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always declines the invite instead of simply closing the screen.
        declineInvite();
    }

    /**
     * Logs the same join action whether the task succeeded, failed or was cancelled.
     */
    private void trackJoinAction() {
        Metrics.logEvent("circlecodes-mapinvitation-action",
                "source", fromBranch ? "deep-link" : "enter-code", "action", "join");
    }
}

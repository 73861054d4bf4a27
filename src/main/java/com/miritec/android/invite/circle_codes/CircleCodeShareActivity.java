/*
 * Displays a shareable code for a circle and lets the user send it through the system share sheet.
 * A code is requested from CircleCodeManager on every resume. codeCallback formats the code,
 * stores the share message and shows how long the code stays active, then enables the send button,
 * which stays dimmed and unclickable until a code has been shown. Whether the current user is an
 * admin is read once in onCreate and only labels metric events.
 */
package com.miritec.android.invite.circle_codes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.inapppurchase.R;
import com.miritec.utils360.Clock;
import com.miritec.utils360.error_handling.Preconditions;

public class CircleCodeShareActivity extends NewBaseFragmentActivity {

    /**
     * Both are null until the first successful code result; displayCode is the hyphenated form and
     * decides whether sending is enabled.
     */
    private String shareMessage;
    private String displayCode;
    private String circleId;
    private boolean isAdmin;
    private boolean isOnboarding;

    private TextView expirationText;
    private TextView codeText;
    private TextView doneButton;
    private Button sendButton;

    public static void start(final Context ctx, final String circleId, final boolean isOnboarding) {
        ctx.startActivity(createIntent(ctx, circleId, isOnboarding));
    }

    /**
     * Shares the currently active circle outside onboarding, launched through
     * MainMapActivity.startActivityWithFlags.
     */
    public static void startForCurrentCircle(final Context ctx) {
        final CirclesManager circlesManager = CirclesManager.getInstance(ctx);
        final String activeCircleId = circlesManager.getActiveCircleId();
        final boolean isOnboarding = false;

        final Intent intent = createIntent(ctx, activeCircleId, isOnboarding);
        MainMapActivity.startActivityWithFlags(ctx, intent);
    }

    public static Intent createIntent(final Context ctx, final String circleId, final boolean isOnboarding) {
        final Intent intent = new Intent(ctx, CircleCodeShareActivity.class);
        intent.putExtra("CIRCLE_ID", circleId);
        intent.putExtra("IS_ONBOARDING", isOnboarding);
        return intent;
    }

    @Override
    public int getLayout() {
        return com.belroria.android.friendlocator.R.layout.circle_code_share_screen;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        if (args != null) {
            circleId = args.getString("CIRCLE_ID");
            // Defaults to false when the extra is absent.
            isOnboarding = args.getBoolean("IS_ONBOARDING");
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        sendButton = (Button) findViewById(com.belroria.android.friendlocator.R.id.btn_send);
        sendButton.setOnClickListener(shareClickListener);

        doneButton = (TextView) findViewById(com.belroria.android.friendlocator.R.id.btn_done);
        doneButton.setOnClickListener(doneClickListener);

        expirationText = (TextView) findViewById(com.belroria.android.friendlocator.R.id.expiration_text);
        codeText = (TextView) findViewById(com.belroria.android.friendlocator.R.id.circle_code_text);

        final TextView detailText = (TextView) findViewById(com.belroria.android.friendlocator.R.id.detail_text);

        String finger = "\uD83D\uDC81 ";
        detailText.setText(finger + getString(com.belroria.android.friendlocator.R.string.share_your_code_out_loud_or));

        // Check privilege.
        final CirclesManager circlesManager = CirclesManager.getInstance(this);
        // isAdmin keeps its default of false when the current member cannot be found.
        final FamilyMember member = circlesManager.getMeFamilyMember();
        if (member != null) {
            isAdmin = member.isAdmin();
        }
        // Called before any code arrives, so the send button starts disabled.
        updateSendButton();

        Metrics.logEvent("mapfue-sharecode-view",
                "source", isOnboarding ? "fue" : "pillar",
                "admin", isAdmin);
    }

    @Override
    public void onResume() {
        super.onResume();

        CircleCodeManager codeManager = CircleCodeManager.getInstance(this);
        // Runs on every resume, so returning from the share chooser asks for the code again and
        // refreshes the display.
        codeManager.requestCode(this, circleId, codeCallback);
    }

    ProgressDialogTask.TaskListener<CircleCodeGetResult> codeCallback = new ProgressDialogTask.TaskListener<CircleCodeGetResult>() {
        @Override
        public void onBackgroundTaskResult(final CircleCodeGetResult result) {
            // An empty error means success. On failure displayCode keeps any earlier value, so the
            // send button state set afterwards reflects the last good code.
            if (TextUtils.isEmpty(result.error)) {
                codeText.setVisibility(View.VISIBLE);
                // format code
                StringBuilder builder = new StringBuilder(result.code);
                // The hyphen goes at half the length, rounded down: ABCDEF becomes ABC-DEF and
                // ABCDEFG becomes ABC-DEFG.
                builder.insert(result.code.length() / 2, '-');
                displayCode = builder.toString();
                shareMessage = result.message;
                codeText.setText(displayCode);
                showExpiration(result.expiry);
                // RESULT_OK tells the caller a new code was created during this visit.
                if (result.isNewCode) {
                    setResult(RESULT_OK);
                }
            } else {
                Toast.makeText(CircleCodeShareActivity.this, result.error, Toast.LENGTH_SHORT).show();
            }
            updateSendButton();
        }

        @Override
        public void onBackgroundTaskError(final Exception e) {
            // Errors only log a metric and show nothing, and cancellation does nothing, so the
            // button stays in its previous state.
            Metrics.logEvent("mapfue-sharecode-presence", "presence", "create-error");
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
    };

    /**
     * expiry is in seconds and is scaled to milliseconds to compare with Clock; the remaining time
     * is rounded up to whole days, so 36 hours gives 2 and the plural text, while 20 hours gives 1
     * and the one-day text.
     */
    private void showExpiration(final long expiry) {
        final long timeUntilExpirationInMillis = (expiry * 1000L) - Clock.currentTimeMillis();
        long days = (long) Math.ceil((double) timeUntilExpirationInMillis / (24 * 60 * 60 * 1000));
        Preconditions.checkArgument(timeUntilExpirationInMillis >= 0);
        if (days > 1) {
            expirationText.setText(getString(com.belroria.android.friendlocator.R.string.this_code_will_be_active_for, days));
        } else {
            expirationText.setText(getString(com.belroria.android.friendlocator.R.string.this_code_will_be_active_for_one_day));
        }
    }

    /**
     * Disables and dims the button to half opacity while no code is displayed, so sharing cannot
     * send an empty message.
     */
    private void updateSendButton() {
        if (!TextUtils.isEmpty(displayCode)) {
            sendButton.setClickable(true);
            sendButton.setAlpha(1.0f);
        } else {
            sendButton.setClickable(false);
            sendButton.setAlpha(0.5f);
        }
    }

    /**
     * Sends shareMessage as plain text with a fixed subject through a chooser, so the user picks
     * the target app.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.youve_been_added_to_our_family_map));
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_code_using)));

            Metrics.logEvent("mapfue-sharecode-action",
                    "action", "tap-share",
                    "admin", isAdmin);
        }
    };

    /**
     * Finishes without setting a result itself; any RESULT_OK set by codeCallback stays in effect.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Metrics.logEvent("mapfue-sharecode-action",
                    "action", "tap-done",
                    "admin", isAdmin);
            finish();
        }
    };
}

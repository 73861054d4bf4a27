/*
 * Screen for picking how to invite people into the active circle. onCreate needs an active circle
 * from CircleStore; without one it shows an error toast and finishes. Otherwise it logs a view
 * event and hands the address-book link and the invite button to listener objects built with this
 * activity (and, for the link, the circle). The inviteSent flag decides on back press whether a
 * cancel event is logged, and shareText sends plain text through the system chooser.
 */
package com.miritec.android.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.InviteMessageData;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.CircleHelper;
import com.miritec.android.utils.Logger;

public class CircleInviteOptionsActivity extends NewBaseFragmentActivity {

    /**
     * Read only in onBackPressed here: while it is false, leaving with back logs the cancel event.
     */
    boolean inviteSent;

    CircleHelper circleHelper;

    /**
     * Built at field initialisation with a reference to this activity, so it exists before
     * onCreate runs.
     */
    BackgroundTask.BackgroundTaskListener<InviteMessageData> inviteListener = new InviteMessageListener(this);

    public static void start(Activity parentActivity) {
        Intent intent = new Intent(parentActivity, CircleInviteOptionsActivity.class);
        parentActivity.startActivity(intent);
        // The slide-in-right/out-left pair is mirrored by onBackPressed, so entering and leaving
        // animate in opposite directions.
        parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.circle_invite_options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Circle circle = CircleStore.getInstance(this).getActiveCircle();
        // The early return stops the analytics event and the click wiring from running on an
        // activity that is already finishing.
        if (circle == null) {
            // bad state
            Toast.makeText(this, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Analytics.trackEvent("pillar-invite-selector-show");

        getSupportActionBar().setTitle(R.string.intro_invite_members);

        findViewById(R.id.add_from_address_book_link).setOnClickListener(new AddFromAddressBookClickListener(this, circle));

        findViewById(R.id.invite_button).setOnClickListener(new InviteButtonClickListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (!inviteSent) {
            Analytics.trackEvent("pillar-invite-selector-canceled");
        }
    }

    private void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(sendIntent, getResources().getText(R.string.select));

        // Resolution is checked on the plain send intent, not the chooser; if no app takes
        // text/plain, the error is logged and a toast is shown instead of launching, and otherwise
        // the chooser starts with request code 1.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(chooser, 1);
        } else {
            Logger.log("CircleInviteOptions", "Cannot resolve intent to an Activity");
            Toast.makeText(this, R.string.generic_processing_error, Toast.LENGTH_LONG).show();
        }
    }

}

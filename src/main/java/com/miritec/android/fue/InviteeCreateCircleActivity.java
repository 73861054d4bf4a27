/*
 * Screen with a create-circle button and a skip button, each wired to a listener object built
 * around this activity. start() launches it above the main map screen as a fresh back stack. While
 * resumed, it puts the first admin's first name into the header text and the skip label. It does
 * this at once if the selected circle already has that name, or otherwise through a circle-store
 * subscription that is dropped on pause. A RESULT_OK from any activity it launched closes this
 * screen.
 */
package com.miritec.android.fue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;

import rx.Subscription;

public class InviteeCreateCircleActivity extends NewBaseFragmentActivity {
    private TextView headerText;
    private Button skipButton;
    /**
     * Set only on a resume where the admin name was not yet available. Otherwise it keeps whatever
     * value it had before.
     */
    Subscription subscription;

    private final View.OnClickListener createCircleListener = new CreateCircleClickListener(this);
    private final View.OnClickListener skipListener = new SkipClickListener(this);

    public static void start(final Activity activity) {
        Intent intent = new Intent(activity, InviteeCreateCircleActivity.class);
        // The built stack puts the main map activity beneath this one, so backing out of this
        // screen goes to the map.
        TaskStackBuilder.create(activity)
                .addNextIntent(MainMapActivity.createIntent(activity))
                .addNextIntent(intent)
                .startActivities();
        // Called on the launching activity right after startActivities, so the launch slides in
        // from the right.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged in every onCreate, including recreations after configuration changes.
        Analytics.logEvent("viral-findmyfriends");

        final ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.d();
        }

        // Kept in fields because updateHeader rewrites both texts later, whenever the admin name
        // becomes known.
        this.headerText = (TextView)this.findViewById(R.id.header_text);

        final Button createCircleButton = (Button)this.findViewById(R.id.create_circle_button);
        createCircleButton.setOnClickListener(createCircleListener);

        this.skipButton = (Button)this.findViewById(R.id.skip_button);
        this.skipButton.setOnClickListener(skipListener);
    }

    /**
     * @return true if we have a circle and it has a name in it for the first circle admin.
     */
    final boolean hasAdminName() {
        final Circle selectedCircle = CircleStore.getInstance(this).getSelectedCircle();
        // Only admin index 0 is examined. If that admin has a null or empty first name, the result
        // is false even when later admins have names.
        if (selectedCircle != null && !selectedCircle.getAdmins().isEmpty()) {
            if (!TextUtils.isEmpty(selectedCircle.getAdmins().get(0).firstName)) {
                return true;
            }
        }

        return false;
    }

    final void updateHeader() {
        if (this.hasAdminName()) {
            // Relies on hasAdminName having just confirmed that the selected circle exists and
            // that its first admin has a name.
            final FamilyMember admin = CircleStore.getInstance(this).getSelectedCircle().getAdmins().get(0);
            this.headerText.setText(this.getString(R.string.youve_joined_x_friend_circle, admin.firstName));
            this.skipButton.setText(this.getString(R.string.no_view_x_circle, admin.firstName));
        }
    }

    private void subscribeToCircle() {
        // When the name is already present, no subscription is made and the texts are filled
        // immediately.
        if (this.hasAdminName()) {
            updateHeader();
        }
        else {
            subscription = CircleStore.getInstance(this)
                    .observeCircle()
                    .a(new InviteeCircleFilter(this))
                    .a(new InviteeCircleSubscriber(this));
        }
    }

    private void unsubscribeFromCircle() {
        // Covers a pause with no subscription made (null) and avoids unsubscribing twice.
        if ((subscription != null) && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToCircle();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeFromCircle();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_invitee_create_circle;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies because only the result code is checked. The closing
        // animation repeats the one start() uses.
        if (resultCode == Activity.RESULT_OK) {
            this.finish();
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}

/*
 * Shows a dialog of actions for one circle member, opened with the circle and member passed as
 * extras. Each start rebuilds the list from the member's state, phone number, history setting,
 * sharing and location, and from whether the member is the current user and the Koko flag. A
 * chosen item is matched back to its action by comparing its label with the same string resources,
 * then the matching screen is started and a metric logged. Any selection, the cancel button or a
 * dismissal ends the activity.
 */
package com.miritec.android.shared.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.history.map.HistoryLauncher;
import com.miritec.android.map.MapIntents;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.koko.root.RootActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

public class WidgetActionActivity extends Activity {
    private Circle circle;
    private FamilyMember member;

    public static Intent newIntent(Context context, Circle circle, FamilyMember familyMember) {
        Intent intent = new Intent(context, WidgetActionActivity.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        intent.putExtra(".CustomIntent.EXTRA_MEMBER", familyMember);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once in onCreate; onStart and handleSelection use these fields, so both extras must
        // be present.
        circle = getIntent().getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
        member = getIntent().getParcelableExtra(".CustomIntent.EXTRA_MEMBER");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStarted(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(member.getFirstName());

        ArrayList<String> actions = new ArrayList<String>();

        // Compares the member's id with the value returned by UserManager's initialize.
        final boolean isCurrentUser = member.id.equals(UserManager.getInstance(this).initialize());
        final boolean isKokoEnabled = KokoUtils.isKokoEnabled(this);

        // Items are added in the order they appear in the dialog.
        if (member.getState() == FamilyMember.State.ACTIVE)
            actions.add(getString(R.string.widget_view_on_map));

        // add call item
        if (!TextUtils.isEmpty(member.getE164PhoneNumberString()) || isCurrentUser)
            actions.add(getString(R.string.call));

        // add history item
        if (member.isHistoryEnabled())
            actions.add(getString(R.string.history));

        // add update item (if member shares location or is ourselves, and is not disconnected)
        if ((member.features.shareLocation || isCurrentUser) && !member.issues.disconnected && !isKokoEnabled)
            actions.add(getString(R.string.widget_update_now));

        // add request (if not ourselves and the member has a smartphone)
        if (member.hasSmartPhone() && !isCurrentUser && !(member.getState() == FamilyMember.State.STALE && !member.showOnMap()))
            actions.add(getString(R.string.widget_request_checkin));

        // add directions (if location is known)
        if (member.location != null)
            actions.add(getString(R.string.widget_directions));

        // tie each item with an index
        final String[] items = new String[actions.size()];
        // items is filled in display order, so the dialog's which index picks the same label in
        // handleSelection.
        actions.toArray(items);

        // set a base listener for the dialog events
        builder.setItems(actions.toArray(new String[]{}), (dialog, which) -> handleSelection(items, isKokoEnabled, dialog, which));
        builder.setNeutralButton(R.string.btn_cancel, (dialog, which) -> dismissDialog(dialog, which));
        // Dismissing the dialog by any path finishes the activity, so it never stays open without
        // the dialog.
        builder.show().setOnDismissListener(dialog -> onDialogDismissed(dialog));
    }

    private void handleSelection(String[] items, boolean isKokoEnabled, DialogInterface dialog, int which) {
        // Branches are chosen by label text; if two resources held the same text, the earlier
        // branch would win.
        String selection = items[which];

        if (getString(R.string.widget_update_now).equals(selection)) {
            // Update now opens the main map for this member and circle rather than updating here.
            startActivity(MapIntents.getMainMapIntent(getApplicationContext(), member.id, circle.getId()));

            Metrics.logEvent("widget-sel-update");
        } else if (getString(R.string.widget_request_checkin).equals(selection)) {
            Intent intent = RequestUserAlert.newIntent(this, circle, member);
            // These flags start the request screen in a fresh task, clearing whatever that task
            // held.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            startActivity(intent);

            Metrics.logEvent("widget-sel-request");
        } else if (getString(R.string.history).equals(selection)) {
            // With Koko enabled, history opens through RootActivity extras; otherwise
            // MainFragmentActivity hosts HistoryLauncher in a new cleared task.
            if (isKokoEnabled) {
                startActivity(RootActivity.createIntent(this)
                        .putExtra("KEY_IS_VIEW_USER_HISTORY", true)
                        .putExtra("KEY_CIRCLE_ID", circle.getId())
                        .putExtra("KEY_MEMBER_ID", member.getId()));
            } else {
                Intent intent = MainFragmentActivity.createIntent(this, HistoryLauncher.class, HistoryLauncher.createArguments(circle.getId(), member.getId()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(intent);
            }

            Metrics.logEvent("widget-sel-history");
        } else if (getString(R.string.widget_view_on_map).equals(selection)) {
            // With a missing circle or member id nothing opens and no metric is logged, but the
            // activity still finishes.
            if (circle != null && !TextUtils.isEmpty(circle.getId()) && member != null && !TextUtils.isEmpty(member.getId())) {
                if (isKokoEnabled) {
                    startActivity(RootActivity.createIntent(this)
                            .putExtra("KEY_IS_VIEW_USER_PROFILE_MAP", true)
                            .putExtra("KEY_CIRCLE_ID", circle.getId())
                            .putExtra("KEY_MEMBER_ID", member.getId()));
                } else {
                    startActivity(MapIntents.buildSelectMemberIntent(this, member.getId(), circle.getId()));
                }

                Metrics.logEvent("widget-sel-view-map");
            }
        } else if (getString(R.string.call).equals(selection)) {
            // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + member.getE164PhoneNumberString()));
            startActivity(intent);

            Metrics.logEvent("widget-sel-call");
        } else if (getString(R.string.widget_directions).equals(selection)) {
            MapLocation loc = member.location;
            if (loc != null) {
                // Example: address lines Main St and Springfield become daddr=Main+St+Springfield
                // after URL encoding.
                final String url = "http://maps.google.com/maps?daddr=" + URLEncoder.encode(loc.getAddress1() + " " + loc.getAddress2());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            // Logged even when the member has no location and nothing was opened.
            Metrics.logEvent("widget-sel-directions");
        }

        // Finishes after every selection, matched or not.
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStopped(this);
    }
}

/*
 * Shows the members of one circle as a checklist so the user can resend their invites. The circle
 * id comes from an intent extra, and when it is absent or unknown the active circle is used
 * instead. The screen closes at once if no circle or no members are found. Each member becomes a
 * PendingInviteItem that starts selected and is toggled by tapping its row. The send button's
 * label shows the live selected count. Sending resends invites for the selected members and opens
 * the main map. The cancel menu item returns to the map without sending anything.
 */
package com.miritec.android.first_user_experience;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import androidx.appcompat.app.ActionBar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.squareup.picasso.Picasso;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.Invite;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiplePendingInvitesActivity extends NewBaseFragmentActivity {
    private Button sendButton;
    /**
     * Pairs a member with its selection state and its own row view. The view is inflated once per
     * item and kept, rather than recycled between list positions.
     */
    public class PendingInviteItem {
        /**
         * Starts true, so the send count on opening equals the number of members.
         */
        boolean selected = true;
        FamilyMember member;
        View itemView;
        /**
         * Assigned only in bindView, so toggle must not be called before the row has been bound.
         * getView binds a row before it can be shown and tapped.
         */
        ImageView selectionIcon;
        public PendingInviteItem(FamilyMember member) {
            this.member = member;
        }

        public void toggle() {
            selected = !selected;

            if (selected) {
                selectionIcon.setImageResource(R.drawable.btn_check_on);
            } else {
                selectionIcon.setImageResource(R.drawable.btn_check_off);
            }
        }

        public void bindView() {
            if (member.avatar != null) {
                Picasso.get().load(member.avatar).into((ImageView) itemView.findViewById(R.id.pending_invite_photo));
            }
            ((TextView) itemView.findViewById(R.id.pending_invite_name)).setText(member.getFullName());
            // With a phone number the contact line is "+", the country code, a space, then the
            // national number formatted by PhoneNumberUtils; for example, country code 44 gives
            // "+44 " followed by the formatted digits. Without a phone number the contact line is
            // the email.
            String input = member.getPhoneNumber() != null ? ("+" + member.getPhoneNumber().getCountryCode() + " " + PhoneNumberUtils.formatNumber("" + member.getPhoneNumber().getNationalNumber())) : member.getEmail();
            ((TextView) itemView.findViewById(R.id.pending_invite_contact)).setText(input);
            selectionIcon = (ImageView) itemView.findViewById(R.id.pending_invite_selection);
        }
    }

    /**
     * Starts the map and then this screen as one task, so Back from here lands on the main map. A
     * null circle id means the active circle is used.
     */
    public static void launch(Context context) {
        Intent addInviteIntent = createIntent(context, null);
        TaskStackBuilder.create(context)
                .addNextIntent(MainMapActivity.buildIntent(context))
                .addNextIntent(addInviteIntent)
                .startActivities();
    }

    public static Intent createIntent(Context context, String circleId) {
        // A null or empty id is replaced by the active circle id at the time the intent is built,
        // not when the screen opens.
        Bundle extras = TextUtils.isEmpty(circleId) ? buildExtras(CirclesManager.getInstance(context).getActiveCircleId()) : buildExtras(circleId);
        Intent intent = new Intent(context, MultiplePendingInvitesActivity.class);
        intent.putExtras(extras);
        return intent;

    }

    private static Bundle buildExtras(String circleId) {
        Bundle extras = new Bundle();
        // The key must match the one onCreate reads.
        extras.putString("com.miritec.android.shared.ui.family.CIRCLE_ID", circleId);
        return extras;
    }

    private Circle circle;
    /**
     * Null until onCreate fills it, which is why countSelected checks for null.
     */
    private ArrayList<PendingInviteItem> items = null;
    private ArrayAdapter<PendingInviteItem> adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        CirclesManager circleManager = CirclesManager.getInstance(this);
        // An id that does not resolve to a circle leaves circle null, so the active-circle
        // fallback below still applies.
        if (extras != null && extras.containsKey("com.miritec.android.shared.ui.family.CIRCLE_ID")) {
            circle = circleManager.getCircle(extras.getString("com.miritec.android.shared.ui.family.CIRCLE_ID"));
        }
        if (circle == null) {
            circle = circleManager.getActiveCircle();
        }
        if (circle == null) {
            Toast.makeText(this, R.string.problem_loading_circle_text, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (circle != null) {
            items = buildItems(circle);
        }
        // With nobody to remind, the screen closes silently, with no toast.
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }

        Analytics.track("reminder-viewed");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.pending_invites));
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        ((TextView) findViewById(R.id.circle_family_name)).setText(String.format(getString(R.string.circles_preferences), circle.getName()));

        sendButton = (Button) findViewById(R.id.button_send_invite_reminders);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selected count; zero leads to a prompt instead of sending.
                handleSendResult(countSelected());
            }
        });

        // convertView is ignored, and each item keeps the row it inflated on first display. A row
        // therefore always shows its own member and check state.
        adapter = new ArrayAdapter<PendingInviteItem>(this, R.layout.pending_invite_row, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PendingInviteItem item = getItem(position);
                if (item.itemView == null) {
                    item.itemView = getLayoutInflater().inflate(R.layout.pending_invite_row, parent, false);
                    item.bindView();
                }
                return item.itemView;
            }
        };

        ListView listView = (ListView) findViewById(R.id.pending_invites_list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter is backed by this same list, so the clicked position indexes items
                // directly.
                items.get(position).toggle();
                adapter.notifyDataSetChanged();
                updateSendButton();
            }
        });

        // Sets the first label. With three members the label is the send string followed by "
        // (3)".
        updateSendButton();
    }

    private ArrayList<PendingInviteItem> buildItems(Circle circle) {
        ArrayList<PendingInviteItem> items = new ArrayList<PendingInviteItem>();
        // Items follow the order in which DisplayUtils returns the members.
        List<FamilyMember> members = DisplayUtils.getMembers(this, circle.getId());
        for (FamilyMember member : members) {
            items.add(new PendingInviteItem(member));
        }
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multiple_pending_invites_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.multiple_pending_invites_cancel:
                cancelReminders();
                break;
            default:
                // Any other menu id is left to the base activity, whose answer is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_multiple_pending_invites;
    }

    /**
     * result is the selected count. Any positive count sends the invites, confirms with a toast
     * and opens the map.
     */
    private void handleSendResult(int result) {
        if (result > 0) {
            sendInvites();
            Analytics.track("reminder-success");
            Toast.makeText(this, getString(R.string.reminders_sent), Toast.LENGTH_SHORT).show();
            MainMapActivity.open(this);
        } else {
            Toast.makeText(this, getString(R.string.please_select_one_contact), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one Invite per selected member and passes them, with the circle id, to
     * Invite.asyncResendInvites. Nothing is sent when none are selected.
     */
    private void sendInvites() {
        List<Invite> selectedFamilyMembers = new ArrayList<Invite>();
        for (PendingInviteItem item : items) {
            if (item.selected) {
                selectedFamilyMembers.add(new Invite(item.member));
            }
        }
        if (!selectedFamilyMembers.isEmpty()) {
            Invite.asyncResendInvites(this, circle.getId(), selectedFamilyMembers);
        }
    }

    /**
     * Sends nothing; it only records the cancel and returns to the map.
     */
    private void cancelReminders() {
        Analytics.track("reminder-cancel");
        Toast.makeText(this, getString(R.string.reminders_cancelled), Toast.LENGTH_SHORT).show();
        MainMapActivity.open(this);
    }

    private int countSelected() {
        int count = 0;
        if (items != null) {
            for (PendingInviteItem item : items) {
                if (item.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    private void updateSendButton() {
        // The label is rebuilt from a fresh count on every call, for example the send string
        // followed by " (2)" after one of three members is unchecked.
        sendButton.setText(getString(R.string.send) + " (" + countSelected() + ")");
    }
}

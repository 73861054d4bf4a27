/*
 * Account deletion feedback screen that offers a shuffled list of cancellation reasons plus
 * "Other" as radio buttons, and hands the delete button to DeleteAccountClickListener. While the
 * screen is visible it binds to the daily service, runs an analytics session and listens for
 * family-settings broadcasts. It also builds member preference entries for the active circle, each
 * with a status summary. onStop undoes each of these steps and cancels any matching pending
 * broadcast.
 */
package com.miritec.android.ui.settings;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.DeleteAccountClickListener;
import com.miritec.DeleteAccountTask;
import com.miritec.DistanceFormatter;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.FamilyUpdateReceiver;
import com.belroria.android.friendlocator.R;
import com.miritec.ItemComposer;
import com.miritec.MemberClickListener;
import com.miritec.MemberPreference;
import com.miritec.CircleManager;
import com.miritec.RegisterDailyService;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.models.gson.Circle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfirmDeleteAccountActivity extends BaseActivity implements ServiceConnection {
    private RadioGroup reasonGroup;
    private DeleteAccountTask deleteTask;
    /**
     * Five fixed reason texts. setupReasons shuffles them through Arrays.asList, whose list writes
     * through to this array, so the array's own order changes as well.
     */
    private String cancelReasons[] = {
            "App drains the battery too quickly", "Locations are not accurate", "App does not update enough",
            "Prefer a different application", "This is a duplicate account"
        };
    private ItemComposer itemComposer;
    private FamilyUpdateReceiver familyUpdateReceiver;

    public static DeleteAccountTask accessSetDeleteTask(ConfirmDeleteAccountActivity activity, DeleteAccountTask deleteTask) {
        activity.deleteTask = deleteTask;
        return deleteTask;
    }

    public static ItemComposer accessItemComposer(ConfirmDeleteAccountActivity activity) {
        return activity.itemComposer;
    }

    public static void accessPopulateMembers(ConfirmDeleteAccountActivity activity) {
        activity.populateMembers();
    }

    public static RadioGroup accessReasonGroup(ConfirmDeleteAccountActivity activity) {
        return activity.reasonGroup;
    }

    public static DeleteAccountTask accessDeleteTask(ConfirmDeleteAccountActivity activity) {
        return activity.deleteTask;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(), R.layout.settings_confirm_delete_account);
        drawer.setParentActivity(AccountSettingsActivity.class);
        drawer.setTitle(R.string.delete_account, new String[0]);
        setupReasons();
        // The receiver is created once here and is registered only from onStart to onStop.
        familyUpdateReceiver = new FamilyUpdateReceiver(this, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent();
        intent.setAction(RegisterDailyService.getServiceAction(this));
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed. This activity
        // is the ServiceConnection; onStop's one unbind releases both binds.
        bindService(intent, this, 1);
        bindService(intent, this, 1);
        // The analytics session opened here is closed at the end of onStop.
        Analytics.startSession(this);
        Analytics.trackEvent("settings-account-delete-feedback",
             new Object[]{
            
            });
        // A new composer is made on each start, before the member entries are built.
        itemComposer = new ItemComposer();
        IntentFilter filter = new IntentFilter("com.miritec.ui.FAMILY_SETTINGS_UPDATE");
        // Registered with the same action string that familySettingsIntent uses.
        registerReceiver(familyUpdateReceiver, filter);
        populateMembers();
    }

    @Override
    protected void onStop() {
        // Looks up the family-settings broadcast PendingIntent with these flags and cancels it if
        // one is returned; getBroadcast can return null, hence the check.
        PendingIntent pending = familySettingsIntent(0x20000000);
        if(pending != null)
            pending.cancel();
        unregisterReceiver(familyUpdateReceiver);
        // The receiver and the service are released roughly in reverse order of onStart, before
        // super.onStop.
        unbindService(this);
        super.onStop();
        Analytics.endSession(this);
    }
    
    /**
     * Uses request code 0 and the FAMILY_SETTINGS_UPDATE action; the flags apply to a
     * PendingIntent that matches both.
     */
    private PendingIntent familySettingsIntent(int flags) {
        return PendingIntent.getBroadcast(this, 0, new Intent("com.miritec.ui.FAMILY_SETTINGS_UPDATE"), flags);
    }

    private void populateMembers() {
        // Reads the active circle's current members each time and makes one preference per member,
        // keyed by user ID.
        Circle circle = CircleManager.getInstance(this).getActiveCircle();
        List<FamilyMember> members = circle.getFamilyMembers();
        for(Iterator<FamilyMember> iterator = members.iterator(); iterator.hasNext(); ) {
            FamilyMember member = iterator.next();
            Preference preference = new MemberPreference(this, this, member);
            preference.setKey(member.getUserID());
            preference.setTitle(member.getFullName());
            preference.setLayoutResource(R.layout.preference_member);
            // An instant-update status of 2 shows the waiting text even when a location time
            // exists. Otherwise a positive timestamp gives "Last Updated: " plus the formatted
            // time, and zero or less gives the no-location text.
            if(member.getInstantUpdateStatus() == 2)
                preference.setSummary("Waiting for invitation to be accepted");
            else
            if(member.getLastLocationUpdate() > 0L) {
                String dateStr = DistanceFormatter.formatTime(member.getLastLocationUpdate());
                // If the formatter returns a null or empty string, no summary is set.
                if(!TextUtils.isEmpty(dateStr))
                    preference.setSummary((new StringBuilder()).append("Last Updated: ").append(dateStr).toString());
            } else {
                preference.setSummary(R.string.no_location);
            }
            preference.setOnPreferenceClickListener(new MemberClickListener(this, circle, member));
        }
    }
    
    private void setupReasons() {
        // The order is random each time the screen is created; "Other" is added after the loop, so
        // it always comes last.
        List<String> reasons = Arrays.asList(cancelReasons);
        Collections.shuffle(reasons);
        reasonGroup = (RadioGroup)findViewById(R.id.cancelAccountRadioGroup);
        for(Iterator<String> iterator = reasons.iterator(); iterator.hasNext(); ) {
            String reason = iterator.next();
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(reason);
            reasonGroup.addView(radioButton);
        }

        RadioButton other = new RadioButton(this);
        other.setText("Other");
        reasonGroup.addView(other);
        // The delete button is wired only after all the reason buttons exist.
        findViewById(R.id.deleteAccountButton).setOnClickListener(new DeleteAccountClickListener(this));
    }
}

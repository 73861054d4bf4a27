/*
 * Routes a deep link to a screen. onCreate takes the host of the incoming intent's URI as the
 * action, hands it to launchFromAction and then finishes, so this activity shows nothing itself.
 * launchFromAction compares the action against a chain of deeplink string resources using endsWith
 * and starts the first matching screen or dialog. An action that matches none does nothing.
 * Several branches check the active circle or the current user first, then fall back to another
 * screen or skip when data is missing.
 */
package com.miritec.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.models.gson.Places;
import com.miritec.android.reminders.CreateReminderActivity;
import com.miritec.android.reminders.ReminderIntroActivity;
import com.miritec.android.reminders.ReminderIntentFactory;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.account.AccountIntentFactory;
import com.miritec.android.ui.dialogs.AddEmergencyContactsDialog;
import com.miritec.android.ui.dialogs.AddPlaceDialog;
import com.miritec.android.ui.dialogs.PremiumCongratsDialog;
import com.miritec.android.ui.dialogs.PremiumShareDialog;
import com.miritec.android.ui.dialogs.SharePlacesDialog;
import com.miritec.android.ui.dialogs.SharePromptDialog;
import com.miritec.android.ui.dialogs.ShareHistoryDialog;
import com.miritec.android.ui.emergencycontacts.ContactsActivity;
import com.miritec.android.ui.emergencycontacts.ContactsSelectorActivity;
import com.miritec.android.ui.family.ShareRecommenderActivity;
import com.miritec.android.ui.family.ShareToPremiumActivity;
import com.miritec.android.ui.family.CircleIntentFactory;
import com.miritec.android.ui.list.OpenListLauncher;
import com.miritec.android.ui.members.EditProfileLauncher;
import com.miritec.android.ui.messages.MessageThreadActivity;
import com.miritec.android.ui.messages.MessageThreadListActivity;
import com.miritec.android.ui.onboarding.OnboardingAddCircleActivity;
import com.miritec.android.ui.onboarding.OnboardingAvatarChooserActivity;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.ui.places.AddPlaceLauncher;
import com.miritec.android.ui.premium.PremiumActivityLauncher;
import com.miritec.android.ui.premium.PremiumFragment;
import com.miritec.android.ui.pcd.PcdAddMemberLauncher;
import com.miritec.android.ui.pcd.PcdRemindInviteLauncher;
import com.miritec.android.ui.zonealerts.ZoneAlertLauncher;
import com.miritec.android.utils.CheckinLauncher;

public class DeepLinkLauncher extends Activity {

    /**
     * The first resource string that ends the action wins. When one resource string is a suffix of
     * another, the longer one must be tested earlier or the shorter branch takes its links. action
     * must not be null, because endsWith is called on it directly.
     */
    public static void launchFromAction(Activity activity, String action) {
        if (action.endsWith(activity.getString(R.string.deeplink_addplacemap))) {
            AddPlaceMapLauncher.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_addplace))) {
            AddPlaceLauncher.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_viewplace))) {
            // Opens the zone alert for the first place of the active circle. With no active
            // circle, a null places list or an empty one, the add-place screen opens instead.
            Circle circle = null;
            Place place = null;
            circle = CircleStore.getInstance(activity).getActiveCircle();
            if (circle != null) {
                Places places = circle.getPlaces();
                if (places != null && places.size() > 0) {
                    place = places.get(0);
                }
            }
            if (circle == null || place == null) {
                AddPlaceLauncher.start(activity);
            } else {
                ZoneAlertLauncher.start(activity, place, circle.getId());
            }
        } else if (action.endsWith(activity.getString(R.string.deeplink_addmember))) {
            AccountIntentFactory.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_editprofile))) {
            EditProfileLauncher.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_createcircle))) {
            OnboardingAddCircleActivity.openMainMap(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_openlist))) {
            OpenListLauncher.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_composemessage))) {
            MessageThreadActivity.openFromMap(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_openmessages))) {
            MessageThreadListActivity.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_openprogress))) {
            MainMapActivity.startWithProgressDialog(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_multiplependinginvites))) {
            CircleIntentFactory.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_reminderstab))) {
            ReminderIntentFactory.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_newreminder))) {
            CreateReminderActivity.startWithBackStack(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_reminderintro))) {
            ReminderIntroActivity.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_pcdaddmember))) {
            PcdAddMemberLauncher.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_pcdremindinvite))) {
            PcdRemindInviteLauncher.start(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_openshare))) {
            ShareRecommenderActivity.startViaMap((Context) activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_emergencycontactlist))) {
            ContactsActivity.start((Context) activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_emergencycontactselection))) {
            ContactsSelectorActivity.startWithBackStack(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_openpremium))) {
            // A missing or non-premium active circle opens the premium launcher with true. A
            // premium circle shows the premium fragment instead.
            Circle circle = CircleStore.getInstance(activity).getActiveCircle();
            if (circle == null || !circle.isPremium()) {
                PremiumActivityLauncher.start(activity, true);
            } else {
                PremiumFragment.show(activity);
            }

        } else if (action.endsWith(activity.getString(R.string.deeplink_sharefreepremium))) {
            ShareToPremiumActivity.startViaMap((Context) activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_sharefreepremiumdialog))) {
            PremiumShareDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_sharefreepremiumcongrats))) {
            PremiumCongratsDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_sharedialog))) {
            SharePromptDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_addemergencycontactsdialog))) {
            AddEmergencyContactsDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_sharefreepremiumplaces))) {
            SharePlacesDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_sharefreepremiumhistory))) {
            ShareHistoryDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_sharefreepremiumplaces))) {
            SharePlacesDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_addplacedialog))) {
            AddPlaceDialog.show(activity);
        } else if (action.endsWith(activity.getString(R.string.deeplink_addphoto))) {
            // Nothing opens when the user has no photo URL.
            String photoUrl = UserManager.getInstance(activity).getPhotoUrl();
            if (!TextUtils.isEmpty(photoUrl)) {
                OnboardingAvatarChooserActivity.start(activity, photoUrl);
            }
        } else if (action.endsWith(activity.getString(R.string.deeplink_checkin))) {
            // Check-in needs an active circle id. Without one, nothing is launched.
            String circleId = CircleStore.getInstance(activity).getActiveCircleId();
            if (!TextUtils.isEmpty(circleId)) {
                CheckinLauncher.start(activity, circleId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // A missing intent, URI or host, or an empty host, skips routing, but the activity still
        // finishes below.
        if (i != null) {
            Uri data = i.getData();
            if (data != null) {
                String action = data.getHost();
                if (!TextUtils.isEmpty(action)) {
                    launchFromAction(this, action);
                }
            }
        }

        // Finishing at once keeps this activity off the stack beneath whatever was launched.
        finish();
    }
}

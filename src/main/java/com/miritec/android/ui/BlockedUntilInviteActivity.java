/*
 * Screen shown when the user must invite someone before going on. It hides the action bar, fills
 * the header, body and continue button with localized strings for the device language, and starts
 * a background account lookup for the current member when one is known. start clears the task so
 * this screen becomes the only one, and any successful result returned here opens the main map.
 * LogoutTask logs the user out off the main thread, then opens either the first-user-experience
 * intro or the onboarding intro and finishes this screen. ContactCountTask counts the contacts
 * that have a phone number.
 */
package com.miritec.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.fue.LoginScreens.FueIntroActivity;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.services.UserService;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.ui.account.AccountLookupTask;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.first_user_experience.ui.OnboardingIntroActivity;
import com.miritec.android.utils.Analytics;

import java.util.Locale;

/**
 * Shows a message saying the user needs to invite someone before using the app. A "Continue"
 * button and a logout button are available.
 *
 */
public class BlockedUntilInviteActivity extends NewBaseFragmentActivity {
    /**
     * Typed to receive an Integer result, matching the callback that ContactCountTask takes.
     */
    BackgroundTask.BackgroundTaskListener<Integer> contactCountCallback = new ContactCountListener(this);
    /**
     * Filled by AccountLookupTask; stays null when there is no current member.
     */
    ResultHolder resultHolder;
    ContactCountTask contactCountTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEvent("blocked-until-invite");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        FamilyMember me = CircleStore.getInstance(this).getCurrentMember();
        if (me != null) {
            resultHolder = new ResultHolder();

            AccountLookupTask task = new AccountLookupTask(this,me.getFirstName(), me.getLastName(), me.getEmail(),resultHolder);
            task.execute();
        }

        // Only the language code is passed, so regional variants of one language share the same
        // strings.
        String locale = Locale.getDefault().getLanguage();
        ((TextView) findViewById(R.id.header)).setText(SwrveConfig.getLocalizedString(this, locale,SwrveConfig.SwrveString.BlockedUntilInviteHeader));
        ((TextView) findViewById(R.id.body)).setText(SwrveConfig.getLocalizedString(this,locale,SwrveConfig.SwrveString.BlockedUntilInviteBody));

        Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setText(SwrveConfig.getLocalizedString(this, locale, SwrveConfig.SwrveString.BlockedUntilInviteButton));
        continueButton.setOnClickListener(new ContinueClickListener(this));

        ((Button) findViewById(R.id.btn_logout)).setOnClickListener(new LogoutClickListener(this));
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity,BlockedUntilInviteActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the target task, so back
        // cannot return to the caller; the fade transition has to come after startActivity to
        // apply to this switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    public int getLayout() {
        return R.layout.blocked_invite_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted; only RESULT_OK leads on to the map.
        if (resultCode == RESULT_OK) {
            MainMapActivity.start(this);
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }

    }

    static class ContactCountTask extends BackgroundTask<Void, Integer> {
        private final Context context;

        public ContactCountTask(FragmentActivity activity, BackgroundTaskListener<Integer> callback) {
            super(activity, callback);
            this.context = activity;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The HAS_PHONE_NUMBER column name alone serves as the selection, which keeps only
            // contacts whose flag is nonzero.
            String query = ContactsContract.Contacts.HAS_PHONE_NUMBER;
            // Stays null when the provider returns no cursor, so the callback must handle a null
            // count.
            Integer result = null;
            final Cursor records = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, query, null, null);

            if (records != null) {
                result = records.getCount();
                // Closed right after counting, since no rows are read.
                records.close();
            }

            return result;
        }
    }

    class LogoutTask extends AsyncTask<Void,Void,Void> {
        private ProgressFragment progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressFragment.newInstance(false);
            progressDialog.show(getSupportFragmentManager(), null);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Logout runs off the main thread; the intro screen is chosen only after it returns,
            // in onPostExecute.
            logoutUser(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            goToIntro(aVoid);
        }

        protected Void logoutUser(Void... voids) {
            UserService.logout(BlockedUntilInviteActivity.this);
            return null;
        }

        protected final void goToIntro(Void result) {
            // The order matters: notify SwrveManager, launch the intro, then dismiss the dialog
            // and finish, so the intro starts before this screen goes away.
            SwrveManager.onLogout((Context) BlockedUntilInviteActivity.this);
            if(FueEligibility.shouldShowFue()) {
                FueIntroActivity.start(BlockedUntilInviteActivity.this);
            }
            else {
                OnboardingIntroActivity.start(BlockedUntilInviteActivity.this);
            }
            dismissProgress();
            BlockedUntilInviteActivity.this.finish();
        }

        protected void dismissProgress() {
            // The isResumed check skips dismissing when the dialog is not in the foreground.
            if (progressDialog != null && progressDialog.isResumed()) {
                progressDialog.dismiss();
            }
        }
    }

}

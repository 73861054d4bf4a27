/*
 * Shows a splash screen while it gathers the user's name, photo and phone number, then moves the
 * logo up and shows the login form. onCreate registers a receiver for superlink login broadcasts,
 * reads the phone number and country code if allowed, and starts ProfileLoadTask. The task reads
 * the device profile and contacts off the main thread. It then waits a minimum time, longer while
 * a superlink login is running. deliverResult stores the LoadingResult and runs animateIntro,
 * which passes that result to the login fragment. If a successful superlink login arrives before
 * the task ends, the receiver cancels the task and opens the main map.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.debug.DebugSettingsActivity;
import com.miritec.android.emergency_contacts.ui.ContactUtils;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.PhoneUtils;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.concurrent.atomic.AtomicBoolean;

public class FueIntroActivity extends NewBaseFragmentActivity {

    private View logoView;
    private FrameLayout formContainer;

    /**
     * Kept as a field so the receiver can check whether the task has finished and cancel it.
     */
    private ProfileLoadTask profileLoadTask;
    /**
     * Null until deliverResult assigns it on the main thread, just before animateIntro calls
     * createLoginFragment, which reads it.
     */
    private LoadingResult loadingResult;
    private LoginStatusReceiver loginStatusReceiver;
    /**
     * Written by the receiver on the main thread and read by the task's wait loop on a background
     * thread, hence atomic.
     */
    private AtomicBoolean loginInProgress;

    /**
     * NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back does not return
     * to the caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FueIntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Metrics.logEvent("fue-loadingscreen");

        // Created before the receiver is registered, because onReceive may set it as soon as a
        // broadcast arrives.
        loginInProgress = new AtomicBoolean(false);
        loginStatusReceiver = new LoginStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(".CustomIntent.ACTION_SUPERLINKS_LOGIN_STARTED");
        filter.addAction(".UserService.ACTION_SUPERLINKS_LOGIN_SUCCESSFUL");
        filter.addAction(".UserService.ACTION_SUPERLINKS_LOGIN_FAILED");
        // Not exported, so other apps cannot deliver these actions. onDestroy unregisters it.
        registerReceiver(loginStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Check whether we have permission to read phone identity
        String phoneNumber = null;
        int countryCode = -1;
        // Without READ_PHONE_STATE, phoneNumber stays null and lookupContactName later returns
        // without querying contacts.
        int permHasReadPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permHasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            phoneNumber = PhoneUtils.getPhoneNumber(this);
            countryCode = I18nPhoneUtils.getCountryCode(this);
        }

        // Default to country code 1 (US) when it is unknown.
        if (countryCode == -1) {
            countryCode = 1;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // formContainer hosts the login fragment and stays hidden until the logo animation ends.
        formContainer = (FrameLayout) findViewById(R.id.login_form_fragment);
        logoView = findViewById(R.id.logo);

        // Load pre-fetched information while the splash screen is visible.
        profileLoadTask = new ProfileLoadTask(phoneNumber, countryCode);
        // buildResult runs off the main thread. deliverResult then runs on the main thread, but
        // only if the task was not cancelled.
        profileLoadTask.execute();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fue_intro;
    }

    /**
     * Attached to the logo animation. At its end the form is set to alpha 0 before it is made
     * visible, so it fades in over 200 ms instead of appearing at once.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            formContainer.setAlpha(0);
            findViewById(R.id.login_form_fragment).setVisibility(View.VISIBLE);
            formContainer.animate().alpha(1).setDuration(200);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Runs from deliverResult. If the activity is not resumed by then, it closes instead of
     * animating.
     */
    private void animateIntro() {
        if (!isRezumed()) {
            finish();
            return;
        }

        if (Features.isEnabledForActiveCircle(this, "enableDebugOptions")) {
            // Display the URL for the API we're going to connect to. Clicking it
            // opens the debug settings.
            TextView apiUrlText = (TextView) findViewById(R.id.developer_options_text);
            apiUrlText.setVisibility(View.VISIBLE);

            String defaultApiUrl = AppConfig.primaryKey;

            if (Features.isEnabledForAnyCircle(this, "cloudFront"))
                defaultApiUrl = AppConfig.CLOUDFRONT;
            // A saved debug URL preference overrides the default chosen above.
            String shortApiUrl = SettingsProvider.getString(this, "pref_key_debug_api_url", defaultApiUrl);
            apiUrlText.setText(shortApiUrl);
            apiUrlText.setOnClickListener(debugClickListener);
        }

        // animate the logo near the top of the screen
        float logoHeight = logoView.getMeasuredHeight();
        // The form gets the height left below the raised logo. For example, a 1600 px parent, a
        // 300 px logo and a 100 px offset (50 dp at density 2) give 1600 - 300 - 100 = 1200 px.
        int parentHeight = findViewById(R.id.main_layout).getMeasuredHeight();
        final int topOffset = AppUtils.dpToPx(this, 50);
        // Moves the logo to y = topOffset over 400 ms. The listener fades the form in when the
        // move ends.
        logoView.animate().setDuration(400).y(topOffset).setListener(animationListener);

        ViewGroup.LayoutParams lp = formContainer.getLayoutParams();
        lp.height = (int) (parentHeight - logoHeight - topOffset);

        // The fragment gets loadingResult and replaces whatever occupies the container.
        NewBaseFragment fragment = createLoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.login_form_fragment, fragment).commit();
    }

    private View.OnClickListener debugClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugSettingsActivity.start(FueIntroActivity.this, true);
        }
    };

    /**
     * Passes the task's result, with the profile name, photo and phone data, into the first login
     * fragment.
     */
    private NewBaseFragment createLoginFragment() {
        return FueStartFragment.newInstance(loadingResult);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        if (loginStatusReceiver != null) {
            unregisterReceiver(loginStatusReceiver);
        }

        super.onDestroy();
    }

    /**
     * Builds a LoadingResult in the background and hands it to the activity when done. Its fields
     * carry state between loadProfileName, lookupContactName and buildResult.
     */
    private class ProfileLoadTask extends AsyncTask<Void, Void, LoadingResult> {

        private final String phoneNumber;
        /**
         * Holds whatever the second constructor argument was; onCreate passes the country code,
         * which ends up in LoadingResult.source.
         */
        private final Integer source;

        public ProfileLoadTask(String normalizedPhoneNumber, int phoneNumberSource) {
            phoneNumber = normalizedPhoneNumber;
            source = phoneNumberSource;
        }

        /**
         * Filled in on the background thread: resolver by buildResult, displayName and lookupKey
         * by the two query methods, and the name parts by the splitting step.
         */
        protected ContentResolver resolver;
        protected String displayName;
        protected String firstNamePart;
        protected String lastNamePart;
        protected String lookupKey;

        @Override
        protected LoadingResult doInBackground(Void... params) {
            return buildResult(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(LoadingResult result) {
            deliverResult(result);
        }

        protected LoadingResult buildResult(Void... params) {
            long startTime = System.currentTimeMillis();
            boolean needToWait = true;
            AppVariantUtils.getVariant();

            LoadingResult result = new LoadingResult();
            result.phoneNumber = phoneNumber;
            result.source = source;
            // Must be set before loadProfileName and lookupContactName, which both query through
            // it.
            resolver = getContentResolver();

            // Check whether we have permission to read contacts
            int permHasReadContactsPermission = ContextCompat.checkSelfPermission(FueIntroActivity.this, Manifest.permission.READ_CONTACTS);
            if (permHasReadContactsPermission == PackageManager.PERMISSION_GRANTED) {
                // The device owner's profile name is tried first; the contact matching the phone
                // number is used only if the profile gives no name.
                loadProfileName();
                if (TextUtils.isEmpty(displayName)) {
                    lookupContactName();
                }

                // If we have a display name, but no first/last
                // name pieces, we need to split the display name
                // manually.
                if (TextUtils.isEmpty(firstNamePart) && TextUtils.isEmpty(lastNamePart) && !TextUtils.isEmpty(displayName)) {
                    displayName = displayName.trim();

                    // Search from right to left. This forces
                    // any part of the name up to the last space
                    // (e.g. middle names) to be treated as part of
                    // the first name instead of the last name.
                    int firstLastSeparatorPos = displayName.lastIndexOf(' ');
                    // The split happens only if a space sits strictly inside the trimmed name.
                    // "Mary Ann Smith" has its last space at index 8, giving first "Mary Ann" and
                    // last "Smith". "Cher" has no space (-1), so the whole name becomes the first
                    // name.
                    if (firstLastSeparatorPos > 0 && firstLastSeparatorPos < displayName.length() - 1) {
                        firstNamePart = displayName.substring(0, firstLastSeparatorPos);
                        lastNamePart = displayName.substring(firstLastSeparatorPos + 1);
                    }
                    else {
                        firstNamePart = displayName;
                    }
                }

                // Only non-empty parts are copied, so firstName and lastName otherwise stay null.
                if (!TextUtils.isEmpty(firstNamePart)) {
                    result.firstName = firstNamePart;
                }

                if (!TextUtils.isEmpty(lastNamePart)) {
                    result.lastName = lastNamePart;
                }

                // lookupKey is null unless lookupContactName found a matching contact.
                Uri profilePhotoUri = ContactUtils.getProfilePhotoUri(FueIntroActivity.this, lookupKey);
                if (profilePhotoUri != null) {
                    result.photoUri = profilePhotoUri;
                }
            }

            // Keep the splash screen up for at least 3 seconds (7 while a
            // superlink login is in progress), polling until the time is up
            // or the task is cancelled.
            while (needToWait) {
                // Lets the receiver's cancel(true) end the wait early.
                if (isCancelled())
                    break;

                long now = System.currentTimeMillis();
                if (now == 0) {
                    startTime -= 500;
                }

                // The flag is checked again on each pass, so a change takes effect at once. If a
                // login starts at 2 s, the wait runs to 7 s. If it then fails at 4 s, the loop
                // ends on the next pass, since 3 s have already passed.
                if (loginInProgress.get() ? now < startTime + 7000 : now < startTime + 3000) {
                    continue;
                }
                needToWait = false;
            }

            return result;
        }

        /**
         * Reads the first row of the owner profile. The name is accepted only if it comes from a
         * structured name or a nickname, so names taken from other sources, such as an email
         * address or phone number, are ignored.
         */
        protected void loadProfileName() {
            Uri uri = ContactsContract.Profile.CONTENT_URI;
            Cursor nameCursor = resolver.query(uri, new String[]{"display_name_source", "display_name"}, null, null, null);
            if (nameCursor == null) {
                return;
            }

            int displayNameSource = 0;
            String test = null;

            // An empty cursor leaves the source at 0, which matches neither accepted source, so
            // displayName stays unchanged.
            if (nameCursor.moveToNext()) {
                displayNameSource = nameCursor.getInt(0);
                test = nameCursor.getString(1);
            }

            if (displayNameSource == ContactsContract.DisplayNameSources.STRUCTURED_NAME || displayNameSource == ContactsContract.DisplayNameSources.NICKNAME) {
                if (!TextUtils.isEmpty(test)) {
                    displayName = test;
                }
            }

            nameCursor.close();
        }

        /**
         * Finds the contact whose number matches phoneNumber and records its lookup key and
         * display name.
         */
        protected void lookupContactName() {
            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }

            Uri contactUri = PhoneLookup.CONTENT_FILTER_URI;
            // The number is URL-encoded so it forms a single path segment of the filter URI.
            Uri lookupUri = Uri.withAppendedPath(contactUri, Uri.encode(phoneNumber));

            Cursor nameCursor = null;

            try {
                nameCursor = resolver.query(lookupUri, new String[]{PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME}, null, null, null);

                // Only the first matching contact is used.
                if (nameCursor != null && nameCursor.moveToNext()) {
                    lookupKey = nameCursor.getString(0);
                    displayName = nameCursor.getString(1);
                }
            }
            catch (SQLiteException e) {
                // SQLite errors are reported and swallowed, leaving displayName and lookupKey as
                // they were. The finally block closes the cursor either way.
                Life360SilentException.report(e);
            }
            finally {
                if (nameCursor != null) {
                    nameCursor.close();
                }
            }
        }

        /**
         * Runs on the main thread from onPostExecute, so it can touch views in animateIntro.
         */
        protected void deliverResult(LoadingResult result) {
            loadingResult = result;
            animateIntro();
        }
    }

    /**
     * Carries the splash-screen data to the login fragment. It is Parcelable so it can be put into
     * a Bundle.
     */
    public static class LoadingResult implements Parcelable {

        public String firstName;
        public String lastName;

        public Bitmap photo;
        public Uri photoUri;

        public String phoneNumber;
        public int source;
        public boolean flagG;
        public String deviceId;
        public boolean flagJ;
        public User user;

        public LoadingResult() {

        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. Booleans travel as
         * one byte, 1 for true and 0 for false.
         */
        public LoadingResult(Parcel in) {
            user = in.readParcelable(User.class.getClassLoader());
            firstName = in.readString();
            lastName = in.readString();
            photo = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
            photoUri = (Uri) in.readParcelable(Uri.class.getClassLoader());
            phoneNumber = in.readString();
            flagG = in.readByte() == 1;
            source = in.readInt();
            deviceId = in.readString();
            flagJ = in.readByte() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order defines the parcel layout and must match the Parcel constructor.
            dest.writeParcelable(user, flags);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeParcelable(photo, flags);
            dest.writeParcelable(photoUri, flags);
            dest.writeString(phoneNumber);
            dest.writeByte((byte) (flagG ? 1 : 0));
            dest.writeInt(source);
            dest.writeString(deviceId);
            dest.writeByte((byte) (flagJ ? 1 : 0));
        }

        /**
         * The Parcelable contract needs this static CREATOR to rebuild instances and arrays.
         */
        public static final Parcelable.Creator<LoadingResult> CREATOR = new Parcelable.Creator<LoadingResult>() {

            @Override
            public LoadingResult createFromParcel(Parcel in) {
                return new LoadingResult(in);
            }

            @Override
            public LoadingResult[] newArray(int size) {
                return new LoadingResult[size];
            }
        };
    }

    /**
     * Tracks superlink login broadcasts so the wait loop knows whether to extend the splash time
     * or stop early.
     */
    private class LoginStatusReceiver extends BroadcastReceiver {

        LoginStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null)
                return;
            // Uses contains rather than equals, so any action with this text, whatever its prefix,
            // matches.
            if (action.contains(".UserService.ACTION_SUPERLINKS_LOGIN_SUCCESSFUL")) {
                // Acts only while the task is still running. Once the intro has been delivered, a
                // success broadcast does nothing here.
                if (profileLoadTask != null && profileLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // Cancelling ends the wait loop. A cancelled AsyncTask calls onCancelled
                    // instead of onPostExecute, so animateIntro never runs and the main map opens
                    // instead.
                    profileLoadTask.cancel(true);
                    loginInProgress.set(false);
                    Metrics.logEvent("superlink-login-foreground");
                    startActivity(MainMapActivity.createIntent(FueIntroActivity.this));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
            else if (action.contains(".UserService.ACTION_SUPERLINKS_LOGIN_FAILED")) {
                // Clearing the flag puts the wait loop back on the 3-second minimum.
                loginInProgress.set(false);
            }
            else if (action.contains(".CustomIntent.ACTION_SUPERLINKS_LOGIN_STARTED")) {
                // Raises the minimum splash time to 7 seconds for a wait loop still running.
                loginInProgress.set(true);
            }
        }
    }
}

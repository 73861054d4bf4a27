package com.miritec.android.appboy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.appboy.Appboy;
import com.appboy.AppboyUser;
import com.google.gson.Gson;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inappmessaging.model.UserAttributes;

/**
 * Performs background work to keep custom attributes in Appboy up to date.
 */
public class AttributeUpdaterService extends JobIntentService
{

    public static void enqueueCircleUpdateJob(Context context, String action)
    {
        FileLoggerApi.logMessage(context, AttributeUpdaterService.class.getSimpleName(), "enqueue update circle job:" + action); //NonNLS
        // Every enqueue method uses job id 5, as JobIntentService expects one id per service
        // class. The action is used exactly as given, and only its suffix is checked later.
        enqueueWork(context, AttributeUpdaterService.class, 5, new Intent(action));
    }

    public static void enqueueInitReceiverJob(Context context)
    {
        FileLoggerApi.logMessage(context, AttributeUpdaterService.class.getSimpleName(), "enqueue init receiver job"); //NonNLS
        enqueueWork(context, AttributeUpdaterService.class, 5, ActionIntentFactory.createIntent(context, ".appboy.ACTION_INIT_RECEIVER")); //NonNLS
    }

    public static void enqueueAppUpgradedJob(Context context)
    {
        FileLoggerApi.logMessage(context, AttributeUpdaterService.class.getSimpleName(), "enqueue app upgraded job");
        enqueueWork(context, AttributeUpdaterService.class, 5, ActionIntentFactory.createIntent(context, ".appboy.ACTION_APP_UPGRADED")); //NonNLS
    }

    public static void enqueueAppFueCodeJob(Context context, String action)
    {
        FileLoggerApi.logMessage(context, AttributeUpdaterService.class.getSimpleName(), "enqueue app fue code job:" + action); //NonNLS
        enqueueWork(context, AttributeUpdaterService.class, 5, ActionIntentFactory.createIntent(context, action)); //NonNLS
    }

    public static void enqueueAppKokoJob(Context context, String action)
    {
        FileLoggerApi.logMessage(context, AttributeUpdaterService.class.getSimpleName(), "enqueue app koko job:" + action); //NonNLS
        enqueueWork(context, AttributeUpdaterService.class, 5, ActionIntentFactory.createIntent(context, action)); //NonNLS
    }


    @Override
    public void onHandleWork(Intent intent)
    {
        // Dispatch matches on the action suffix, so any prefix, such as the package name added in
        // registerCircleReceiver, is ignored. Actions matching no suffix below do nothing.
        String action = intent.getAction();
        // Bail early if there is no action.
        if (TextUtils.isEmpty(action))
        {
            return;
        }
        FileLoggerApi.logMessage(this, AttributeUpdaterService.class.getSimpleName(), "onHandleWork:" + action); //NonNLS


        // Register the circle receiver and update circle counts from persisted data.
        if (action.endsWith(".appboy.ACTION_INIT_RECEIVER")) //NonNLS
        {
            // Registered on the Application so the receiver outlives this short-lived job. Circle
            // broadcasts then reach it and come back here as update actions.
            registerCircleReceiver();

            updateCircleAttributes();
        }
        // New circle data has arrived.
        else if (action.endsWith(".CustomIntent.ACTION_CIRCLES_UPDATED") || //NonNLS
                action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATED") || //NonNLS
                action.endsWith(".CustomIntent.ACTION_CIRCLE_NO_CHANGE") || //NonNLS
                action.endsWith(".UpdateService.ACTION_PLACES_UPDATED")) //NonNLS
        {
            updateCircleAttributes();
        }
        // The user just finished the FUE, either as a non-admin or as an admin.
        else if (action.endsWith(".appboy.ACTION_APP_FUE_NON_ADMIN") || //NonNLS
                action.endsWith(".appboy.ACTION_APP_FUE_ADMIN"))
        {
            // Bail if no user.
            final User user = getAuthenticatedUser();
            if (user == null)
            {
                return;
            }

            // The user is an admin if the action is the admin action.
            boolean isAdmin = action.endsWith(".appboy.ACTION_APP_FUE_ADMIN");

            // Update the AppboyUser record immediately.
            Appboy instance = Appboy.getInstance(AttributeUpdaterService.this);
            AppboyUser appboyUser = instance.getCurrentUser();
            if (appboyUser == null)
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "AppboyUser came back null, unable to update is_admin.");
                return;
            }
            appboyUser.a("is_admin", isAdmin); //NonNLS

            // Also persist the attribute locally.
            saveAdminAttribute(isAdmin, user);
        }
        // The user was just identified as being, or not being a koko user.
        else if (action.endsWith(".appboy.ACTION_APP_IS_KOKO") || //NonNLS
                action.endsWith(".appboy.ACTION_APP_IS_NOT_KOKO")) //NonNLS
        {
            boolean isKoko = action.endsWith(".appboy.ACTION_APP_IS_KOKO");
            handleKokoChange(isKoko);
        }
    }

    private void handleKokoChange(boolean isKoko)
    {
        // Bail if no user.
        final User user = getAuthenticatedUser();
        if (user == null)
        {
            return;
        }

        // The stored attributes are the baseline. Appboy and the stored copy are written only when
        // the koko flag differs from what was stored.
        UserAttributes userAttributes = getUserAttributes(user.getId(), getApplicationContext());
        // Only update if state changed.
        if (isKoko != userAttributes.isKoko())
        {
            AppboyUser appboyUser = Appboy.getInstance(AttributeUpdaterService.this).getCurrentUser();
            if (appboyUser == null)
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "AppboyUser came back null, unable to update is_koko.");
                return;
            }
            appboyUser.a("is_koko", isKoko); //NonNLS

            // Also persist the attribute locally.
            saveKokoAttribute(user.getId(), userAttributes, isKoko);
        }
    }

    /**
     * Assesses whether or not the updated attribute data warrants sending the data to Appboy's server
     * and acts accordingly.
     */
    private void updateCircleAttributes()
    {
        // Bail if no user.
        final User user = getAuthenticatedUser();
        if (user == null)
        {
            return;
        }

        // Load current persisted user attributes.
        UserAttributes currentAttr = getUserAttributes(user.getId(), getApplicationContext());
        // Built from the stored values; only the fields set below are recomputed.
        UserAttributes.Builder newAttrBuilder = UserAttributes.from(currentAttr);

        // Load circle data.
        CirclesManager circlesManager = CirclesManager.getInstance(AttributeUpdaterService.this);
        Circles circles = circlesManager.getCircles();
        String activeCircleId = circlesManager.getActiveCircleId();

        // Bail if no circle data is available.
        if (circles == null)
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "null Circles, returning.");
            return;
        }

        // Is circle data ready?
        boolean circlesIsInitialized = true;
        // Both flags are ANDed over every circle. With zero circles both stay true, and all counts
        // come out 0.
        boolean circlePlacesIsInitialized = true;
        for (Circle circle : circles)
        {
            circlesIsInitialized &= circle.isInitialized();
            circlePlacesIsInitialized &= circle.hasPlacesData();
        }

        // Bail if the circle data isn't ready.
        if (!circlesIsInitialized)
        {
            // If any circle is not initialized, nothing is computed, stored or sent.
            return;
        }

        int circleCnt = circles.size();
        int memberCnt = 0;
        int placeCnt = 0;
        // Each circle adds its member count minus one for this user. Example: circles with 3 and 1
        // members give 2 + 0 = 2. A person in two circles is counted twice.
        for (Circle circle : circles)
        {
            // Exclude our user in the member count.
            memberCnt += ((circle.getMemberCount() - 1));
            // If all circles have places, include those.
            if (circlePlacesIsInitialized)
            {
                Places places = circle.getPlaces();
                if (places != null)
                {
                    // Places are summed only when every circle has place data; otherwise the
                    // stored place count is left unchanged.
                    placeCnt += places.size();
                }

            }
            // Is the user an admin of the active circle?
            if (circle.getId().equals(activeCircleId))
            {
                // is_admin is recomputed only when the active circle is among the loaded circles;
                // otherwise the stored value stays.
                boolean isAdmin = circle.isMemberAnAdmin(user.getId());
                // Update our admin value.
                newAttrBuilder.setIsAdmin(isAdmin);
                String isAdminLog = "  # isAdmin: " + isAdmin;
            }
        }

        // Write out the collected values.
        newAttrBuilder.setCircleCount(circleCnt).setMemberCount(memberCnt);
        // Set the place count only if all the place data is populated.
        if (circlePlacesIsInitialized)
        {
            newAttrBuilder.setPlaceCount(placeCnt);
        }

        String circleCountLog = "  # circleCount: " + circleCnt;
        String memberCountLog = "  # memberCount: " + memberCnt;
        String placeCountLog = "  # placeCount: " + placeCnt + " all places initialized: " + circlePlacesIsInitialized;
        String firstName = user.getFirstName();
        String firstNameLog = "User First Name: " + firstName;
        // First name and email come from the user record, not from circle data.
        newAttrBuilder.setFirstName(firstName);
        String email = user.getEmail();
        String emailLog = "User email: " + email;
        newAttrBuilder.setEmail(email);

        // Send any updated value to Appboy.
        updateAppboyAttributes(user, currentAttr, newAttrBuilder.build());
        String updateCountLog = "  ** Update count: " + currentAttr.updateCount();
    }

    /**
     * Registers broadcast receiver to listen for when circle count or circle data was updated.
     */
    private void registerCircleReceiver()
    {
        // The receiver is registered only for a user with an id; otherwise this job ends with
        // nothing registered.
        User user = UserManager.getInstance(this).getUser2();
        if (user != null)
        {
            String userId = user.getId();
            if (userId == null)
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "User id is not available yet, returning."); //NonNLS
                return;
            }

            com.miritec.android.appboy.CircleUpdateReceiver circleReceiver = new com.miritec.android.appboy.CircleUpdateReceiver();
            IntentFilter circleReceiverFilter = new IntentFilter();
            circleReceiverFilter.addAction(getPackageName() + ".CustomIntent.ACTION_CIRCLES_UPDATED"); //NonNLS
            circleReceiverFilter.addAction(getPackageName() + ".CustomIntent.ACTION_CIRCLE_UPDATED"); //NonNLS
            circleReceiverFilter.addAction(getPackageName() + ".CustomIntent.ACTION_CIRCLE_NO_CHANGE"); //NonNLS
            circleReceiverFilter.addAction(getPackageName() + ".UpdateService.ACTION_PLACES_UPDATED"); //NonNLS

            getApplication().registerReceiver(circleReceiver, circleReceiverFilter);

        }
        else
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "User not available yet, returning."); //NonNLS
        }
    }

    /**
     * Attributes are stored as JSON per user id in "appboy_user_attributes". A user with no entry
     * gets a default-built UserAttributes.
     */
    public static UserAttributes getUserAttributes(final String userId, final Context appContext)
    {
        // Retrieve previously saved attribute values.
        SharedPreferences sharedPref = appContext.getSharedPreferences("appboy_user_attributes", Context.MODE_PRIVATE);
        String json = sharedPref.getString(userId, null);
        // If we don't have user attributes saved yet.
        if (json == null)
        {
            return UserAttributes.builder().build();
        }
        return UserAttributes.fromJson(json);
    }

    /**
     * Sends attribute update data to Appboy and persistent memory according to pre-defined requirements.
     */
    private void updateAppboyAttributes(User user, UserAttributes oldAttr, UserAttributes newAttr)
    {
        if (user.getId() == null)
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "updateUserAttributes: null user id, returning.");
            return;
        }

        // Send any updated value to Appboy.
        int updateCount = 0;
        // Each attribute is pushed only when it differs from the stored copy. updateCount counts
        // only the pushes that returned true.
        Appboy instance = Appboy.getInstance(AttributeUpdaterService.this);
        AppboyUser appboyUser = instance.getCurrentUser();
        if (appboyUser == null)
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "AppboyUser came back null, unusual error! Unable to update attributes.");
            return;
        }

        // First Name.
        if (!AppUtils.equalsNullSafe(newAttr.firstName(), oldAttr.firstName()))
        {
            if (appboyUser.a(newAttr.firstName()))
            {
                String log = "~User First Name updated: " + newAttr.firstName();
                updateCount++;
            }
            else
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "First Name update failed!");
            }
        }

        // Email.
        if (!AppUtils.equalsNullSafe(newAttr.email(), oldAttr.email()))
        {
            if (appboyUser.c(newAttr.email()))
            {
                updateCount++;
                String log = "~User email updated: " + newAttr.email();
            }
            else
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "Email update failed!");
            }
        }

        // Circle count.
        if (newAttr.circleCount() != oldAttr.circleCount())
        {
            if (appboyUser.a("circle_count", newAttr.circleCount())) //NonNLS
            {
                updateCount++;
                String log = "~circleCount changed from: " + oldAttr.circleCount() + " to: " + newAttr.circleCount();
            }
            else
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "circleCount update failed!");
            }
        }

        // Member count.
        if (newAttr.memberCount() != oldAttr.memberCount())
        {
            String log = "~memberCount changed from: " + oldAttr.memberCount() + " to: " + newAttr.memberCount();
            if (appboyUser.a("member_count", newAttr.memberCount())) //NonNLS
            {
                updateCount++;
            }
            else
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "memberCount update failed!");
            }
        }

        // Place count.
        if (newAttr.placeCount() != oldAttr.placeCount())
        {
            String log = "~placeCount changed from: " + oldAttr.placeCount() + " to: " + newAttr.placeCount();
            if (appboyUser.a("place_count", newAttr.placeCount())) //NonNLS
            {
                updateCount++;
            }
            else
            {
                L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "placeCount update failed!");
            }
        }

        // New applied attribute update success count.
        if (updateCount > 0)
        {
            // Written only when at least one push succeeded. The whole newAttr is stored,
            // including values whose push failed, so those are not sent again until they change.
            // With no success, the old copy stays and the same differences are retried next time.
            String successLog = "Successfully sent " + updateCount + " attributes to Appboy.";
            // Store last updated timestamp, and update counts in our persistent model.
            long timestamp = System.currentTimeMillis();
            // The stored updateCount rises by one per saved write, not per attribute. Example:
            // three attributes sent with a stored count of 4 stores 5.
            UserAttributes updUserAttr = UserAttributes.from(newAttr)
                    .setUpdateCount(oldAttr.updateCount() + 1)
                    .setLastUpdated(timestamp)
                    .build();

            // Persist out new values.
            SharedPreferences sharedPref = getSharedPreferences("appboy_user_attributes", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            sharedPref.edit().putString(user.getId(), gson.toJson(updUserAttr)).apply();
        }
        else
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "No values to update.");
        }
    }

    /**
     * Records is_admin only in preferences; onHandleWork has already pushed it to Appboy.
     */
    private void saveAdminAttribute(boolean isAdmin, User user)
    {
        // Retrieve previously saved attribute values.
        final Context appContext = getApplicationContext();
        final String userId = user.getId();
        final UserAttributes userAttributes = getUserAttributes(userId, appContext);

        // Store new is_admin value, last updated timestamp, and update counts in our persistent model.
        UserAttributes.Builder builder = UserAttributes.from(userAttributes);
        long timestamp = System.currentTimeMillis();
        UserAttributes updUserAttr = builder.setIsAdmin(isAdmin)
                .setLastUpdated(timestamp)
                .setUpdateCount(userAttributes.updateCount() + 1)
                .build();

        // Persist out new values.
        SharedPreferences sharedPref = appContext.getSharedPreferences("appboy_user_attributes", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        sharedPref.edit().putString(userId, gson.toJson(updUserAttr)).apply();
    }

    /**
     * Builds on the snapshot the caller compared against, not on a fresh read of preferences.
     */
    private void saveKokoAttribute(final String userId, final UserAttributes userAttributes, boolean isKoko)
    {
        final Context appContext = getApplicationContext();

        // Store new is_koko value, last updated timestamp, and update counts in our persistent model.
        UserAttributes.Builder builder = UserAttributes.from(userAttributes);
        long timestamp = System.currentTimeMillis();
        UserAttributes updUserAttr = builder.setIsKoko(isKoko)
                .setLastUpdated(timestamp)
                .setUpdateCount(userAttributes.updateCount() + 1)
                .build();

        // Persist out new values.
        SharedPreferences sharedPref = appContext.getSharedPreferences("appboy_user_attributes", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        sharedPref.edit().putString(userId, gson.toJson(updUserAttr)).apply();
    }

    /**
     * Returns the saved user if they are still authenticated.
     */
    private User getAuthenticatedUser()
    {
        // Bail if no authenticated user.
        User user = UserManager.getInstance(this).getUser2();
        // Checks run in order: no user, no user id, then not authenticated. Each one logs and
        // returns null.
        if (user == null)
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "null user, returning.");
            return null;
        }
        if (user.getId() == null)
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "null user id, returning.");
            return null;
        }
        if (!User.isAuthenticated(this))
        {
            L360Log.logError(AttributeUpdaterService.class.getSimpleName(), "User not authenticated, returning.");
            return null;
        }

        return user;
    }

}

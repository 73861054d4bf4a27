/*
 * Compares a newly built set of user attributes with the last stored snapshot, sends only the
 * fields that differ to the remote user object, and then records a new snapshot. setMemberCount
 * and setPlaceCount load the stored snapshot for userId through AttributeUpdaterService, copy it
 * with one count changed, and pass both copies to updateUserAttributes. setAdmin does its own
 * comparison and write for the admin flag. Each snapshot is written as Gson JSON under the userId
 * key in the private preferences file appboy_user_attributes, and each write raises updateCount by
 * one and sets lastUpdated.
 */
package com.miritec.koko.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.appboy.AttributeUpdaterService;
import com.miritec.inappmessaging.model.UserAttributes;

/**
 * Class for updating the remote user attributes, only if needed. The last
 * sent state (UserAttributes) is held locally so that comparisons are always
 * against local state. The current implementation uses shared preferences to hold this state.
 */
public class AppboyUserAttributesUpdater
{
    private static final String TAG = "s";
    private Context context;
    private com.appboy.e appboyUser;
    /**
     * Used as the preferences key of the snapshot and required for any update, because
     * updateUserAttributes returns early when it is null.
     */
    private String userId;

    public AppboyUserAttributesUpdater(
            Context context, com.appboy.e appboyUser, String userId)
    {
        this.appboyUser = appboyUser;
        this.context = context;
        this.userId = userId;
    }

    /**
     * Updates the remote state to match the supplied userAttributes
     * if anything has changed.
     *
     * @param remoteAttrs the last stored UserAttributes object
     * @param localAttrs the latest UserAttributes object
     */
    private void updateUserAttributes(
            UserAttributes remoteAttrs,
            UserAttributes localAttrs)
    {
        // Both guards return before any remote call or preferences write, so the stored snapshot
        // stays as it was.
        if (userId == null)
        {
            AppLog.logError(TAG, "updateUserAttributes: null user id, returning.");
            return;
        }

        // Without a user object there is nothing to update
        if (appboyUser == null)
        {
            AppLog.logError(TAG, "AppboyUser came back null, unusual error! " +
                        "Unable to update attributes.");
            return;
        }

        // Counts only the calls that returned true, and this count decides below whether a new
        // snapshot is written.
        int countOfSuccessfullySentAttributes = 0;
        String successString = "";

        // String fields go through areEqual, so two nulls count as unchanged, and each field is
        // sent only when it differs from the stored snapshot.
        if (!areEqual(localAttrs.firstName(), remoteAttrs.firstName()))
        {
            if (appboyUser.a(localAttrs.firstName()))
            {
                successString += "~User First Name updated: " + localAttrs.firstName();
                ++countOfSuccessfullySentAttributes;
            }
            else
            {
                AppLog.logError(TAG, "First Name update failed!");
            }
        }

        if (!areEqual(localAttrs.email(), remoteAttrs.email()))
        {
            if (appboyUser.c(localAttrs.email()))
            {
                successString += "~User email updated: " + localAttrs.email();
                ++countOfSuccessfullySentAttributes;
            }
            else
            {
                AppLog.logError(TAG, "Email update failed!");
            }
        }

        // Counts are primitive ints compared with !=. For example, a stored value of 3 and a local
        // value of 4 sends 4 once, together with the string circle_count.
        if (localAttrs.circleCount() != remoteAttrs.circleCount())
        {
            if (appboyUser.a(
                    "circle_count", localAttrs.circleCount()))
            {
                successString += "~circleCount changed from: " + remoteAttrs.circleCount() +
                        " to: " + localAttrs.circleCount();
                ++countOfSuccessfullySentAttributes;
            }
            else
            {
                AppLog.logError(TAG, "circleCount update failed!");
            }
        }

        if (localAttrs.memberCount() != remoteAttrs.memberCount())
        {
            successString += "~memberCount changed from: " + remoteAttrs.memberCount() +
                    " to: " + localAttrs.memberCount();
            if (appboyUser.a(
                    "member_count", localAttrs.memberCount()))
            {
                ++countOfSuccessfullySentAttributes;
            }
            else
            {
                AppLog.logError(TAG, "memberCount update failed!");
            }
        }

        if (localAttrs.placeCount() != remoteAttrs.placeCount())
        {
            successString += "~placeCount changed from: " + remoteAttrs.placeCount() +
                    " to: " + localAttrs.placeCount();
            if (appboyUser.a(
                    "place_count", localAttrs.placeCount()))
            {
                ++countOfSuccessfullySentAttributes;
            }
            else
            {
                AppLog.logError(TAG, "placeCount update failed!");
            }
        }

        // A new snapshot is written only when at least one call returned true. When nothing
        // differed or every call failed, the stored state is left alone, so the same differences
        // are found again on the next call.
        if (countOfSuccessfullySentAttributes > 0)
        {
            successString = "Successfully sent " + countOfSuccessfullySentAttributes
                + " attributes to Appboy.";

            long time = System.currentTimeMillis();
            // The snapshot copies localAttrs, raises the stored updateCount by one (4 becomes 5),
            // and sets lastUpdated to the current epoch milliseconds.
            UserAttributes remote = UserAttributes.from(localAttrs)
                    .setUpdateCount(remoteAttrs.updateCount() + 1)
                    .setLastUpdated(time)
                    .build();

            SharedPreferences prefs = context.getSharedPreferences("appboy_user_attributes", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, replacing any earlier snapshot for this userId.
            prefs.edit().putString(
                    userId, gson.toJson(remote)).apply();
        }
        else 
        {
            AppLog.logError(TAG, "No values to update.");
        }
    }


    public void setAdmin(boolean admin)
    {
        // The new state differs from the stored snapshot only in isAdmin, so the check below sees
        // that flag alone.
        UserAttributes remote = AttributeUpdaterService.getUserAttributes(userId, context);
        
        UserAttributes.Builder builder = UserAttributes.from(remote);
        builder.setIsAdmin(admin);

        UserAttributes local = builder.build();

        // Setting the same value again makes no remote call and writes no snapshot.
        if (remote.isAdmin() != local.isAdmin())
        {
            appboyUser.a("is_admin", admin);

            long time = System.currentTimeMillis();
            // The builder already holds the new flag; this step adds the raised updateCount and
            // the current time before the final build.
            UserAttributes finalUserAttributes = builder.setIsAdmin(admin)
                    .setLastUpdated(time)
                    .setUpdateCount(remote.updateCount() + 1)
                    .build();

            SharedPreferences prefs = context.getSharedPreferences("appboy_user_attributes", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            prefs.edit().putString(
                    userId, gson.toJson(finalUserAttributes)).apply();
        }
    }
    
    public void setMemberCount(int memberCount)
    {
        // Loads the stored snapshot and changes one count, then lets updateUserAttributes send
        // whatever differs. For example, a stored memberCount of 2 and an argument of 5 sends 5
        // and stores a snapshot with memberCount 5.
        UserAttributes remote = AttributeUpdaterService.getUserAttributes(userId, context);

        UserAttributes.Builder builder = UserAttributes.from(remote);
        builder.setMemberCount(memberCount);

        UserAttributes local = builder.build();

        updateUserAttributes(remote, local);
    }
    
    public void setPlaceCount(int placeCount)
    {
        UserAttributes remote = AttributeUpdaterService.getUserAttributes(userId, context);

        UserAttributes.Builder attrBuilder = UserAttributes.from(remote);
        attrBuilder.setPlaceCount(placeCount);

        UserAttributes local = attrBuilder.build();

        updateUserAttributes(remote, local);
    }

    private boolean areEqual(Object localAttr, Object remoteAttr)
    {
        // The reference check comes first, so two nulls are equal. Otherwise equals runs on a
        // non-null local value, and a null local value against a non-null remote value counts as
        // different.
        return localAttr == remoteAttr || (localAttr != null && localAttr.equals(remoteAttr));
    }
}

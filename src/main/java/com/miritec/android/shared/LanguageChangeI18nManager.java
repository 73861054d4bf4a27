/*
 * Singleton that decides which LanguageMode applies to the signed-in user and keeps it through
 * PersistentDataManager. A marker string stored in the default SharedPreferences under the class
 * name records that the decision has been made. getInstance schedules a ModeChecker on the app
 * executor only while that marker is absent; initialize writes the marker and clearLanguageChange
 * removes it. ModeChecker waits for the user and circles to load, may sync user settings, then
 * classifies the user as admin of a circle with pending invites, admin elsewhere, or non-admin.
 * Marker reads and writes are guarded by lock, which is separate from the instance monitor taken
 * by the synchronized methods.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.receivers.UserSettingsSyncer;
import com.miritec.android.shared.utils.LocaleSupport;

import java.util.List;
import java.util.Locale;

public class LanguageChangeI18nManager extends PersistentDataManager<LanguageChangeI18nManager.LanguageMode>
{
    /**
     * Created lazily by getInstance and nulled by clearInstance, so the next getInstance builds a
     * fresh manager and tests the marker again.
     */
    private static LanguageChangeI18nManager instance;

    /**
     * Guards the marker preference; as a separate monitor from the synchronized methods, it lets
     * the background checker read the marker without waiting on them.
     */
    private final Object lock = new Object();

    /**
     * refreshState sets this true whenever the stored data is anything other than NO_CHANGE.
     */
    private volatile boolean modeResolved;
    private class ModeChecker implements Runnable
    {
        @Override
        public void run()
        {
            boolean clearUnnecessaryInstance = false;

            // If the marker already exists, initialize or an earlier check has decided the mode,
            // so this run does nothing.
            synchronized (lock)
            {
                clearUnnecessaryInstance = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(LanguageChangeI18nManager.class.getName(), null) != null;
            }

            if (clearUnnecessaryInstance)
            {
                return;
            }

            boolean authenticated = User.isAuthenticated(context);
            // Without authentication the singleton is dropped and no marker is written, so the
            // check runs again on the next getInstance.
            if (!authenticated)
            {
                LanguageChangeI18nManager.clearInstance();
                return;
            }

            String currentLocale = Locale.getDefault().toString();
            // Only a supported locale whose string has no "en" in it (e.g. "fr_FR", not "en_GB")
            // goes through the full check; every other case falls to the end and just writes the
            // marker, leaving the data at NO_CHANGE.
            if (LocaleSupport.isSupportedLanguage(currentLocale))
            {
                if (!currentLocale.contains("en"))
                {
                    UserManager userManager = UserManager.getInstance(context);
                    CirclesManager circlesManager = CirclesManager.getInstance(context);
                    User me = userManager.getCurrentUser();
                    Circles circles = circlesManager.getCircles();

                    // Blocks this executor thread until the user has an id and circles are loaded,
                    // re-testing authentication on each pass so that a logout ends the wait.
                    while (me == null || TextUtils.isEmpty(me.getId()) || circles == null)
                    {
                        authenticated = User.isAuthenticated(context);
                        if (!authenticated)
                        {
                            LanguageChangeI18nManager.clearInstance();
                            return;
                        }

                        if (me == null || TextUtils.isEmpty(me.getId()))
                        {
                            userManager.awaitRefresh();
                            me = userManager.getCurrentUser();
                        }

                        if (circles == null)
                        {
                            UpdateService.waitForAllCircles(context);
                            circles = circlesManager.getCircles();
                        }
                    }

                    // When the device locale differs from the user's stored locale, settings are
                    // synced first and the thread waits for the sync.
                    if (!currentLocale.equals(me.getLocaleSettings()))
                    {
                        UserSettingsSyncer.syncSettingsAndWait(context);
                    }

                    // The marker is read again because initialize may have written it while this
                    // thread waited; in that case the run returns without setting data.
                    clearUnnecessaryInstance = false;
                    synchronized (lock)
                    {
                        clearUnnecessaryInstance = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString(LanguageChangeI18nManager.class.getName(), null) != null;
                    }

                    if (!clearUnnecessaryInstance)
                    {
                        synchronized (lock)
                        {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putString(LanguageChangeI18nManager.class.getName(), "value");
                            editor.apply();
                        }

                        boolean hasAdmin = false;
                        boolean hasAdminWithInvites = false;

                        // Only this user's own entry decides admin status, and the first circle
                        // where they are admin and some other member is INVITED ends the search.
                        // Example: admin plus one invited member gives IS_ADMIN_WITH_INVITES;
                        // admin with no invites in any circle gives IS_ADMIN_WITHOUT_INVITES.
                        for (Circle circle : circles)
                        {
                            if (circle == null)
                            {
                                continue;
                            }
                            List<FamilyMember> members = circle.getFamilyMembers();
                            if (members == null)
                            {
                                continue;
                            }
                            // admin / pending invites within this circle only
                            boolean isCircleAdmin = false;
                            boolean circleHasInvites = false;
                            for (FamilyMember member : members)
                            {
                                if (member == null)
                                {
                                    continue;
                                }
                                if (member.getId().equals(me.getId()))
                                {
                                    // Stopping here leaves isCircleAdmin false even if an invited
                                    // member appeared earlier in the list.
                                    if (!member.isAdmin())
                                    {
                                        // not an admin here, so this circle cannot qualify
                                        break;
                                    }
                                    isCircleAdmin = true;
                                    hasAdmin = true;
                                }
                                else if (member.getState() == FamilyMember.State.INVITED)
                                {
                                    circleHasInvites = true;
                                }
                                // Ends the member scan as soon as both conditions hold.
                                if (isCircleAdmin && circleHasInvites)
                                {
                                    break;
                                }
                            }
                            if (isCircleAdmin && circleHasInvites)
                            {
                                hasAdminWithInvites = true;
                                break;
                            }
                        }

                        if (hasAdminWithInvites)
                        {
                            setData(LanguageMode.IS_ADMIN_WITH_INVITES);
                        }
                        else if (hasAdmin)
                        {
                            setData(LanguageMode.IS_ADMIN_WITHOUT_INVITES);
                        }
                        else
                        {
                            setData(LanguageMode.NON_ADMIN);
                        }

                        return;
                    }
                    return;
                }
            }

            synchronized (lock)
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString(LanguageChangeI18nManager.class.getName(), "value");
                editor.apply();
            }
        }
    }

    public static synchronized LanguageChangeI18nManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LanguageChangeI18nManager(context);
            // On a first run with no data, refreshState stores NO_CHANGE, so getData is non-null
            // before any check completes.
            instance.refreshState();

            boolean requiresModeCheck;

            // With the marker present no background check is scheduled and the stored mode is used
            // as is.
            synchronized (instance.lock)
            {
                requiresModeCheck = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(LanguageChangeI18nManager.class.getName(), null) == null;
            }

            if (requiresModeCheck)
            {
                instance.scheduleModeCheck();
            }
        }

        return instance;
    }

    private static synchronized void clearInstance()
    {
        instance = null;
    }

    private LanguageChangeI18nManager(Context context)
    {
        super(context, "LanguageChangeI18nManager", LanguageMode.class);
    }

    /**
     * Every stored value goes through refreshState, which updates modeResolved and flushes.
     */
    @Override
    protected synchronized void setData(LanguageMode data)
    {
        super.setData(data);

        refreshState();
    }

    /**
     * Stores NO_CHANGE and writes the marker, so a ModeChecker run that has not yet passed its
     * second marker read leaves the mode alone.
     */
    public synchronized void initialize()
    {
        setData(LanguageMode.NO_CHANGE);

        synchronized (lock)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(LanguageChangeI18nManager.class.getName(), "value");
            editor.apply();
        }
    }

    private void scheduleModeCheck()
    {
        Life360Application.getExecutor().execute(new ModeChecker());
    }

    @Override
    public void refresh()
    {
    }

    public synchronized void clearLanguageChange()
    {
        clearData();
        synchronized (lock)
        {
            // commit writes synchronously, unlike the apply calls elsewhere, so the marker is gone
            // before clearInstance lets a new instance test for it.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .remove(LanguageChangeI18nManager.class.getName()).commit();
        }
        clearInstance();
    }

    /**
     * With no data it stores NO_CHANGE; setData then calls back into this method, which takes the
     * first branch once getData returns that value.
     */
    protected synchronized void refreshState()
    {
        if (getData() != null)
        {
            modeResolved = getData() != LanguageMode.NO_CHANGE;

            flushAsync();
        }
        else
        {
            setData(LanguageMode.NO_CHANGE);
        }
    }

    public enum LanguageMode
    {
        IS_ADMIN_WITH_INVITES,
        IS_ADMIN_WITHOUT_INVITES,
        NON_ADMIN,
        NO_CHANGE,
    }
}

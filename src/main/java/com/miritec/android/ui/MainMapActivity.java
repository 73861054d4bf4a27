/*
 * Runs the main map screen. It sets up the action-bar toolbar, the navigation drawer and a profile
 * toolbar that replaces the main toolbar while a map member is selected. Startup dialogs are
 * gathered in a DialogManager and started once onCreate has finished gathering them. Broadcast
 * actions from getActionListenerList reach invalidateData, which refreshes the options menu,
 * member selection, rating prompt and network banner. onResume and onPause work as a pair: resume
 * may subscribe to active-circle updates and show the location dialog, and pause ends that
 * subscription and dismisses the dialog.
 */
package com.miritec.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.OnboardingHelper;
import com.miritec.android.data.UserManager;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.managers.InvitationManager;
import com.miritec.android.managers.SessionManager;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Features;
import com.miritec.android.models.gson.User;
import com.miritec.android.storage.BaseSettingsProvider;
import com.miritec.android.storage.MessageStore;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.ui.base.MainFragmentActivity;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.ui.dialogs.AddPhoneDialog;
import com.miritec.android.ui.dialogs.MapSessionHelper;
import com.miritec.android.ui.dialogs.SessionChangeDialog;
import com.miritec.android.ui.dialogs.StartupDialog;
import com.miritec.android.ui.emergencycontacts.HelpAlertActivity;
import com.miritec.android.ui.map.MainMapFragment;
import com.miritec.android.ui.map.MainMapManager;
import com.miritec.android.ui.map.pillar.PillarPanelLayout;
import com.miritec.android.ui.map.pillar.ProfilePanelLayout;
import com.miritec.android.ui.notification_center.NotificationCenterActivity;
import com.miritec.android.ui.onboarding.OnboardingProgressDialog;
import com.miritec.android.ui.views.NavigationBadgeDrawable;
import com.miritec.android.ui.views.NotificationBellDrawable;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.CheckinLauncher;
import com.miritec.android.utils.CircleReminderDialog;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.SettingsUtils;
import com.miritec.utils360.DialogManager;

import java.util.List;

import rx.Subscription;

public class MainMapActivity extends NewBaseFragmentActivity
{
    private View statusBarBackground;
    private Toolbar profileToolbar;
    private Toolbar toolbar;
    private AlertDialog locationDialog;
    private DialogManager dialogManager;
    public static volatile boolean isVisible = false;
    /**
     * Set once the rating check has run while the dialog manager was idle, so the check runs at
     * most once per activity instance.
     */
    private boolean hasShownRateDialog;
    private NotificationBellDrawable notificationBellDrawable;
    private View networkFailureBanner;
    private NavigationDrawerHelper drawerManager;
    private ActionBarHelper actionBarHelper;
    /**
     * ProgressBadgeTask chooses between this layered icon and defaultNavIcon each time
     * updateNavigationIcon runs.
     */
    private Drawable badgeNavIcon;
    private Drawable defaultNavIcon;
    private ProfilePanelLayout profilePanel;
    private PillarPanelLayout pillarPanel;

    /**
     * Profile panel scroll distance in pixels, read by updateTitleAlpha; a value of 0 or less
     * hides the profile title.
     */
    float scrollOffset;
    /**
     * Holds the active-circle subscription. It stays null unless subscribeToData found the user
     * inactive or blocked, which is why unsubscribeData checks it for null.
     */
    Subscription subscription;
    /**
     * Blocked state as last read, so refreshBlockedState can react only when the state actually
     * flips.
     */
    boolean isBlocked;

    public static void start(Context context)
    {
        // Goes through createIntent, so any existing task is cleared and the map becomes its only
        // screen.
        context.startActivity(createIntent(context));
    }

    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, MainMapActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the existing task and makes
        // this activity its root. NEW_TASK also lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds a two-entry back stack with the map underneath and the target screen on top, so Back
     * from the target lands on the map. SINGLE_TOP lets the target be reused if it is already on
     * top.
     */
    public static void startInNewTask(Context context, Class<? extends android.support.v7.app.AppCompatActivity> activityClass)
    {
        Intent activityIntent = new Intent(context, activityClass);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder.create(context)
                .addNextIntent(MainMapActivity.createIntent(context))
                .addNextIntent(activityIntent)
                .startActivities();
    }

    public static void startWithIntent(Context context, Intent intent)
    {
        // Adds the flag to the caller's own Intent object, so the caller sees the change too.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder.create(context).addNextIntent(MainMapActivity.createIntent(context))
                .addNextIntent(intent).startActivities();
    }

    public static void startWithFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args)
    {
        // Wraps the fragment in MainFragmentActivity and places that screen above a fresh map, the
        // same way as startInNewTask.
        Intent intent = MainFragmentActivity.createIntent(context, fragmentClass, args);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent parentActivity = MainMapActivity.createIntent(context);

        TaskStackBuilder.create(context).addNextIntent(parentActivity).addNextIntent(intent)
                .startActivities();
    }

    public static void startWithDialog(Context context, Class<? extends DialogFragment> dialogClass)
    {
        Intent intent = createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The canonical class name is later passed to DensityUtils.createFragment in
        // showDialogByName. When this extra is present, onCreate shows that dialog and skips
        // showNext.
        intent.putExtra("TabsActivity.EXTRA_DIALOG_NAME", dialogClass.getCanonicalName());
        context.startActivity(intent);
    }

    public static void startWithProgressDialog(Context context)
    {
        Intent intent = MainMapActivity.createIntent(context);
        // Makes onCreate queue OnboardingProgressDialog, which also rules out the add-phone
        // prompt. The extra is passed on to MainMapFragment with the other extras.
        intent.putExtra(".MainMapFragment.EXTRA_SHOW_PROGRESS_DIALOG", true);
        context.startActivity(intent);
    }

    @Override
    public int getLayout()
    {
        return R.layout.main_map_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, so the action bar configured below is the one
        // backed by this toolbar.
        setSupportActionBar(toolbar);

        // Before LOLLIPOP the status bar is tinted to match the toolbar
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.grape_status_bar_tint));
            tintManager.setStatusBarTintEnabled(true);
        }

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            // Elevation of 3dp, converted to pixels for the current screen density.
            actionBar.setElevation((float) DensityUtils.dpToPx(this, 3));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(1);
            actionBarHelper = new ActionBarHelper(this, actionBar);
        }

        drawerManager = new NavigationDrawerHelper(this);
        drawerManager.setToolbar(toolbar);
        // Read after the drawer helper is attached to the toolbar, so it captures whatever icon
        // the toolbar shows at that point. ProgressBadgeTask restores it when no badge is needed.
        defaultNavIcon = toolbar.getNavigationIcon();
        badgeNavIcon = createNavIcon(this);
        updateNavigationIcon();

        // Dialogs added below are held by the manager and only start appearing when showNext is
        // called near the end of onCreate.
        dialogManager = new DialogManager(this);
        SessionManager sessionManager = SessionManager.getInstance(this);
        if(sessionManager.hasChange())
        {
            SessionManager.ChangeType change = sessionManager.getChangeType();
            // A null change type or NO_CHANGE queues nothing, even when hasChange reports true.
            if(change != null && change != SessionManager.ChangeType.NO_CHANGE)
            {
                SessionChangeDialog changeDialog = new SessionChangeDialog();
                changeDialog.setChangeType(change);
                dialogManager.add(changeDialog);
            }
        }

        Bundle extras      = getIntent().getExtras();
        FamilyMember me    = CircleStore.getInstance(this).getCurrentMember();
        User myself        = UserManager.getInstance(this).getUser();

        // The progress dialog and the add-phone prompt never both get queued. The add-phone prompt
        // needs both a known user and a known member, each with an empty phone number.
        if(extras != null && extras.getBoolean(".MainMapFragment.EXTRA_SHOW_PROGRESS_DIALOG", false))
            dialogManager.add(OnboardingProgressDialog.create());

        else if(myself != null && TextUtils.isEmpty(myself.getPhone()) && me != null && TextUtils.isEmpty(me.phoneNumber))
            dialogManager.add(AddPhoneDialog.create());

        dialogManager.add(MapSessionHelper.create((Context) this));
        dialogManager.add(StartupDialog.create((Activity) this));

        // A pending onboarding flow is resumed in place of the circle reminder. Otherwise the
        // reminder is built for the active circle using the current time.
        if (OnboardingHelper.hasPendingFlow(this))
            OnboardingHelper.resumePendingFlow(this);

        else
        {
            String circleId = CircleStore.getInstance(this).getActiveCircleId();
            dialogManager.add(CircleReminderDialog.create(this, circleId, System.currentTimeMillis()));
        }

        networkFailureBanner = findViewById(R.id.network_failure_banner);

        // A dialog named in the extras is shown directly, and the queued dialogs are not started
        // here.
        if (extras != null && extras.containsKey("TabsActivity.EXTRA_DIALOG_NAME"))
            showDialogByName(extras.getString("TabsActivity.EXTRA_DIALOG_NAME"));
        else
            dialogManager.showNext();

        Fragment fragment = new MainMapFragment();
        // Every launch extra is forwarded to the map fragment as its arguments.
        fragment.setArguments(getIntent().getExtras());
        // Only the first creation adds the fragment. After a recreation the fragment manager
        // restores the previous one, and adding again would stack a second map.
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.map_fragment, fragment).commit();

        // Built once here and shown from onResume whenever location is off.
        locationDialog = createLocationDialog(this);

        statusBarBackground = findViewById(R.id.status_bar_background);
        profileToolbar = (Toolbar)findViewById(R.id.profile_toolbar);
        // The layout may lack the profile toolbar. updateToolbarVisibility makes the same null
        // check before touching it.
        if(profileToolbar != null)
        {
            profileToolbar.setNavigationIcon(R.drawable.arrow_up_white);
            profileToolbar.setNavigationOnClickListener(navigationClickListener);
            profileToolbar.setOnMenuItemClickListener(menuItemClickListener);
            profileToolbar.inflateMenu(R.menu.profile_menu);

            ViewCompat.setElevation(profileToolbar, DensityUtils.dpToPx(this, 3));
        }

        pillarPanel = (PillarPanelLayout)findViewById(R.id.pillar_panel);

        profilePanel = (ProfilePanelLayout)findViewById(R.id.profile_panel);
        // Scroll events from the profile panel go to ProfileScrollListener.
        profilePanel.setOnScrollListener(new ProfileScrollListener(this));
    }

    private void subscribeToData()
    {
        UserManager userManager = UserManager.getInstance(this);
        // Re-read on every resume, so refreshBlockedState compares against the state seen at the
        // last resume or at the last change.
        isBlocked = userManager.isBlocked();
        if(!userManager.isActive() || isBlocked)
        {
            // Chains a filter and then an observer onto the active-circle stream through the
            // a(...) calls. The resulting Subscription is kept so onPause can end it.
            subscription = CircleStore.getInstance(this).observeActiveCircle()
                    .a(new CircleUpdateFilter(this))
                    .a(new CircleUpdateObserver(this));
        }
    }

    public void refreshBlockedState()
    {
        UserManager userManager = UserManager.getInstance(MainMapActivity.this);
        boolean isBlockedNew = userManager.isBlocked();
        // Nothing happens unless the state changed. For example, going from blocked to unblocked
        // records the feature group of the active circle in analytics and shows the toolbars
        // again.
        if(isBlocked != isBlockedNew)
        {
            isBlocked = isBlockedNew;
            if(!isBlocked)
            {
                String circleId = CircleStore.getInstance(this).getActiveCircleId();
                Features features = Features.getInstance(this);
                // Looks up the group the active circle falls in for the "block-until-active-v2"
                // feature, so the analytics event can report it.
                int groupId = features.get("block-until-active-v2", circleId);
                Analytics.track("block-activation-group-activated", "group", groupId);
            }
            updateToolbarVisibility();
        }
    }

    private void unsubscribeData()
    {
        // The guard covers resumes in which subscribeToData never subscribed, as well as a
        // subscription that has already ended.
        if(subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Analytics.track("circletoforeground");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        drawerManager.onResume();
        actionBarHelper.onResume();

        // The banner mirrors the store's failure flag on every resume, because a failure may have
        // been reported while the screen was paused.
        if (CircleStore.getInstance(this).hasNetworkFailure())
            showNetworkFailure();

        else
            hideNetworkFailure();

        // Logs the unread notification count for the active circle if it is above zero.
        trackNotificationSession();

        updateToolbarVisibility();
        updateNavigationIcon();

        // If location settings are off show a dialog reminding the user to turn them on
        if (!KeyboardUtils.isLocationEnabled(this))
            showLocationDialog();

        // A Handler created on the main thread posts to the main looper, so DeferredResumeTask
        // runs on a later pass of the loop, after onResume has returned.
        new Handler().post(new DeferredResumeTask(this));

        subscribeToData();
        updateToolbarVisibility();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The location dialog is dismissed while paused. onResume shows it again if location is
        // still off, and unsubscribeData stops circle updates until the next resume.
        drawerManager.onPause();
        actionBarHelper.onPause();
        dismissLocationDialog();
        unsubscribeData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Create the bell drawable only once
        if (notificationBellDrawable == null)
        {
            notificationBellDrawable = new NotificationBellDrawable(this);
        }
        getMenuInflater().inflate(R.menu.topbar_buttons, menu);
        MenuItem menuItem = menu.findItem(R.id.nc_item);
        if (menuItem != null)
        {
            menuItem.setIcon(notificationBellDrawable);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final CircleStore cs = CircleStore.getInstance(this);
        // hasCircle needs a loaded store with an active circle. hasPlace also excludes the demo
        // circle, so choosing the demo circle hides the alert and bell items but keeps check-in.
        final boolean hasCircle = cs.isLoaded() && cs.getActiveCircle() != null;
        final boolean hasPlace = hasCircle && !SettingsUtils.isDemoCircleSelected(this);

        final MenuItem alertMenuItem = menu.findItem(R.id.alert_item);
        if (alertMenuItem != null)
        {
            alertMenuItem.setVisible(hasPlace);
        }
        final MenuItem ncMenuItem = menu.findItem(R.id.nc_item);
        if (ncMenuItem != null)
        {
            ncMenuItem.setVisible(hasPlace);
        }
        final MenuItem ciMenuItem = menu.findItem(R.id.checkin_item);
        if (ciMenuItem != null)
        {
            ciMenuItem.setVisible(hasCircle);
            // Without a real place, check-in loses its icon and is always shown on the bar as
            // text.
            if(!hasPlace)
            {
                ciMenuItem.setIcon(null);
                MenuItemCompat.setShowAsAction(ciMenuItem, MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        // The badge is recomputed each time the menu is prepared, for example after invalidateData
        // invalidates it on notification changes.
        updateNavigationIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        // Home taps go to the drawer before the double-tap check, so opening the drawer is never
        // throttled.
        if(menuItem.getItemId() == android.R.id.home)
            return drawerManager.onOptionsItemSelected(menuItem);

        int id = menuItem.getItemId();
        // Dirty check for multiple taps on action bar
        long time = System.currentTimeMillis();
        // If the clock moved backwards, lastClickTime is set one second before now. The difference
        // is then exactly 1000 ms, which passes the check below.
        if(time < lastClickTime)
            lastClickTime = time - 1000L;

        // Taps within one second of the last accepted tap are ignored. For example, with a tap
        // accepted at 10000 ms, a tap at 10500 ms is skipped and lastClickTime stays 10000, so a
        // tap at 11000 ms is accepted.
        if ((time - lastClickTime) < 1000L)
            return super.onOptionsItemSelected(menuItem);

        lastClickTime = time;
        if (id == R.id.alert_item)
        {
            Analytics.track("emergency-contacts-help-alert-button-click");
            HelpAlertActivity.start(this);
        }
        else if (id == R.id.nc_item)
        {
            Analytics.track("notifications-enter", "notifications", CacheManager.getInstance(this).getUnreadCount(CircleStore.getInstance(this).getActiveCircleId()));
            NotificationCenterActivity.start(this);
        }
        else if (id == R.id.checkin_item)
        {
            Analytics.track("topbar-checkin");
            CheckinLauncher.launch(this, getSupportFragmentManager(), null);
        }
        else
        {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Time in milliseconds of the last accepted action-bar tap. Starting at 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;

    @Override
    public void onBackPressed()
    {
        // Back closes things in priority order: the open drawer, then the member selection, then a
        // scrolled pillar panel, and only then the default behaviour.
        if(drawerManager.isDrawerOpen())
            drawerManager.closeDrawer();

        else if(MainMapManager.isMemberSelected())
        {
            FamilyMember selectedMember = CircleStore.getInstance(this).getMember(MainMapManager.getSelectedMemberId());
            // When a member shown on the map has the profile panel scrolled, the first Back only
            // returns the panel to its resting position. Otherwise Back clears the selection.
            if(profilePanel.isScrolled() && selectedMember != null && selectedMember.showOnMap())
            {
                profilePanel.scrollToRestingPosition();
            }
            else
            {
                MainMapManager.clearSelection(this);
            }
        }
        else if(pillarPanel.isScrolled())
            pillarPanel.scrollToRestingPosition();

        else
            super.onBackPressed();
    }

    @Override
    protected String[] getActionListenerList()
    {
        // Actions handled in invalidateData, which matches them by suffix with endsWith, so any
        // package prefix before these strings matches.
        return new String[]{".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                            ".CustomIntent.ACTION_FEATURE_FLAGS_UPDATED",
                            ".NotificationCenterManager.NOTIFICATION_UPDATE",
                            ".NotificationCenterManager.NOTIFICATIONS_MARKED_AS_READ",
                            ".MainMapManager.ACTION_SELECT_MEMBER",
                            ".MainMapManager.ACTION_CLEAR_SELECTION",
                            ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
                            ".FamilyOverlay.ACTION_LOADED",
                            ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE",
                            ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED" };
    }

    @Override
    protected void invalidateData(Intent intent)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            CircleStore circleStore = CircleStore.getInstance(this);

            // Block the user while they are alone in their only circle and have no invitations
            if (SwrveConfig.isEnabled(SwrveConfig.SwrveFeature.BlockedUntilInviteEnabled))
            {
                final Circles circles = circleStore.getCircles();
                if(circles != null && circles.size() == 1)
                {
                    List<FamilyMember> familyMembers = circles.get(0).getFamilyMembers();
                    if(familyMembers != null && familyMembers.size() == 1)
                    {
                        List invitations = InvitationManager.getInstance(this).getInvitations();
                        if(invitations == null || invitations.size() == 0)
                            BlockedUntilInviteActivity.start(this);
                    }
                }
            }


            // Circle switches and notification changes change the unread count, so the count is
            // logged again and the menu is rebuilt to update the bell and badge.
            if(action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")
                    || action.endsWith(".NotificationCenterManager.NOTIFICATION_UPDATE")
                    || action.endsWith(".NotificationCenterManager.NOTIFICATIONS_MARKED_AS_READ"))
            {
                trackNotificationSession();
                supportInvalidateOptionsMenu();
            }

            if(action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER"))
            {
                // A selection broadcast without a member id is ignored.
                String memberId = intent.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID");
                if(!TextUtils.isEmpty(memberId))
                    selectMember(memberId);
            }
            else if(action.endsWith(".MainMapManager.ACTION_CLEAR_SELECTION"))
            {
                updateToolbarVisibility();
            }
            // If the dialog manager is busy, the flag stays false and a later matching action
            // retries. Once it is idle, the flag is set even when no prompt is shown. For example,
            // a launch count of 1 sets the flag, shows nothing, and does not retry for this
            // instance.
            if(!hasShownRateDialog && (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") || action.endsWith(".FamilyOverlay.ACTION_LOADED")))
            {
                if(dialogManager.isIdle())
                {
                    hasShownRateDialog = true;
                    int mapLaunchCount = BaseSettingsProvider.getInt(this, "rate_dialog_map_starts_count", 0);
                    if(mapLaunchCount > 1)
                    {
                        SwrveManager.showRatingPrompt();
                    }
                }
            }

            // A successful update or a no-change result hides the banner. A failed update shows it
            // only if the store confirms a network failure.
            if(action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") || action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE"))
            {
                hideNetworkFailure();
            }
            else if(action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED"))
            {
                if (CircleStore.getInstance(this).hasNetworkFailure())
                    showNetworkFailure();
            }
        }
    }

    private void trackNotificationSession()
    {
        String circleId = CircleStore.getInstance(this).getActiveCircleId();
        // Nothing is logged without an active circle, or when the circle has no unread
        // notifications.
        if(!TextUtils.isEmpty(circleId))
        {
            int count = CacheManager.getInstance(this).getUnreadCount(circleId);
            if(count > 0)
            {
                Analytics.track("notifications-session-new", "notifications", count);
            }
        }
    }

    private void showDialogByName(String dialogName)
    {
        if(!TextUtils.isEmpty(dialogName))
        {
            // Builds a fragment from the class name. A result that is not a DialogFragment is
            // ignored, and the dialog is shown without a tag.
            Fragment dialog = DensityUtils.createFragment(dialogName);
            if(dialog != null && dialog instanceof DialogFragment)
            {
                ((DialogFragment)dialog).show(getSupportFragmentManager(), null);
            }
        }
    }

    private Drawable createNavIcon(Context context)
    {
        // LayerDrawable draws layers in array order, so the badge in layer 1 is painted over the
        // drawer image.
        Drawable[] layers = new Drawable[2];
        layers[0] = context.getResources().getDrawable(R.drawable.drawer_image);
        layers[1] = new NavigationBadgeDrawable(context);
        LayerDrawable drawable = new LayerDrawable(layers);
        return drawable;
    }

    private void updateNavigationIcon()
    {
        // With the feature off, nothing runs and the toolbar keeps whatever navigation icon it
        // already has.
        if(SwrveConfig.isEnabled(SwrveConfig.SwrveFeature.ProgressTopBadgeEnable))
        {
            new ProgressBadgeTask().execute();
        }
    }

    /**
     * Works out off the main thread whether the navigation icon needs a badge, then applies the
     * result on the main thread in onPostExecute.
     */
    private class ProgressBadgeTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean result = false;

            // Unfinished onboarding progress steps raise the badge, but only while the
            // progress-menu feature is on.
            if(SwrveConfig.isEnabled(SwrveConfig.SwrveFeature.ProgressMenuEnable))
            {
                if(OnboardingHelper.hasProgressSteps(MainMapActivity.this) && !OnboardingHelper.isProgressComplete(MainMapActivity.this))
                    result = true;
            }

            String circleId = CircleStore.getInstance(MainMapActivity.this).getActiveCircleId();
            // Unread counts are checked only if onboarding did not already decide. For example, 3
            // unread messages in the active circle make the result true and the badged icon is
            // shown.
            if(!result && !TextUtils.isEmpty(circleId))
            {
                MessageStore messageStore = MessageStore.getInstance(MainMapActivity.this);
                if(messageStore.getUnreadCount(circleId) > 0)
                    result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean shouldInclude)
        {
            toolbar.setNavigationIcon(shouldInclude ? badgeNavIcon : defaultNavIcon);
        }
    }

    private AlertDialog createLocationDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The negative button only closes the dialog. The positive button is handled by
        // LocationSettingsClickListener.
        builder.setTitle(R.string.location_permission_off_dialog_title).setMessage(R.string.location_permission_off_dialog_message).setNegativeButton(R.string.not_now, null)
                .setPositiveButton(R.string.change, new LocationSettingsClickListener(this, context));
        return builder.create();
    }

    private void showLocationDialog()
    {
        if (locationDialog != null)
        {
            locationDialog.show();
        }
    }

    private void dismissLocationDialog()
    {
        if (locationDialog != null && locationDialog.isShowing())
        {
            locationDialog.dismiss();
        }
    }

    public void showNetworkFailure()
    {
        networkFailureBanner.setVisibility(View.VISIBLE);
    }

    public void hideNetworkFailure()
    {
        networkFailureBanner.setVisibility(View.GONE);
    }

    private final View.OnClickListener navigationClickListener = new ProfileNavigationClickListener(this);

    private final Toolbar.OnMenuItemClickListener menuItemClickListener = new ProfileMenuItemClickListener(this);

    ItemEvents.Listener<FamilyMember> memberListener = new MemberEventListener(this);

    final void updateTitleAlpha()
    {
        if(isTitleVisible())
        {
            // The title fades in over the first 30dp of scroll. At density 2, 30dp is 60px, so an
            // offset of 30 gives 0.5 × 255, which the int cast turns into alpha 127. Offsets of 60
            // or more stay at 255.
            int scroll = (int)(Math.min(1, scrollOffset / DensityUtils.dpToPx(this, 30)) * 255);
            profileToolbar.setTitleTextColor(Color.argb(scroll, 255, 255, 255));
        }
        else
            profileToolbar.setTitleTextColor(Color.TRANSPARENT);
    }

    private boolean isTitleVisible()
    {
        return scrollOffset > 0;
    }

    private void selectMember(String memberId)
    {
        // An id that does not resolve to a member of the store is ignored. A missing first name
        // leaves the title empty.
        FamilyMember selectedMember = CircleStore.getInstance(this).getMember(memberId);
        if(selectedMember != null)
        {
            updateToolbarVisibility();
            updateProfileMenu(selectedMember);
            updateTitleAlpha();

            String title = !TextUtils.isEmpty(selectedMember.firstName) ? selectedMember.firstName : "";
            profileToolbar.setTitle(title);
        }
    }

    private void updateProfileMenu(FamilyMember selectedMember)
    {
        if(selectedMember != null)
        {
            FamilyMember me = CircleStore.getInstance(this).getCurrentMember();
            // itsMe compares ids. When the current member is unknown, itsMe is false, so the
            // selected member is treated as someone else.
            boolean itsMe = me != null && TextUtils.equals(selectedMember.id, me.id);

            Menu menu = profileToolbar.getMenu();
            menu.findItem(R.id.action_edit_profile).setVisible(itsMe);
            menu.findItem(R.id.action_leave_circle).setVisible(itsMe);
            // Requesting a check-in needs another member with a smartphone who is either not stale
            // or still shown on the map.
            menu.findItem(R.id.action_request_check_in).setVisible(!itsMe && selectedMember.hasSmartPhone() && (selectedMember.getState() != FamilyMember.State.STALE || selectedMember.showOnMap()));
            menu.findItem(R.id.action_call).setVisible(!itsMe && !TextUtils.isEmpty(selectedMember.getE164PhoneNumberString()));
            // Removal is offered only for another member, and only when the current member is
            // known and is an admin.
            menu.findItem(R.id.action_remove_from_circle).setVisible(itsMe || me == null || !me.isAdmin ? false : true);
        }
    }

    final void updateToolbarVisibility()
    {
        // Does nothing until all three views exist. The profile toolbar may be missing from the
        // layout.
        if(statusBarBackground != null && profileToolbar != null && toolbar != null)
        {
            boolean isBlocked = UserManager.getInstance(this).isBlocked();
            // A blocked user sees no toolbars and no status bar background.
            if(isBlocked)
            {
                statusBarBackground.setVisibility(View.GONE);
                profileToolbar.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
            else
            {
                if(MainMapManager.isMemberSelected())
                {
                    profileToolbar.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden toolbar's space in the layout
                    // while the other one is shown.
                    toolbar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    toolbar.setVisibility(View.VISIBLE);
                    profileToolbar.setVisibility(View.INVISIBLE);
                }

                statusBarBackground.setVisibility(View.VISIBLE);
            }
        }
    }
}

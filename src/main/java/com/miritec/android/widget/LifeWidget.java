/*
 * Drives a home-screen app widget that shows one circle's members two at a time, with paging,
 * refresh, check-in, help-alert and quick-note buttons. Broadcasts reach onReceive, which hands
 * them through goAsync to a single background thread; dispatchIntent picks a branch by action and
 * either redraws the whole widget through showCircle or swaps in a status layout such as logged
 * out, load error, last sync failed or circle gone. Each widget instance keeps its circle id and
 * page start index in its own SharedPreferences file from getWidgetPreferences. Avatar bitmaps
 * load asynchronously; PendingAvatarLoads tracks outstanding requests and clears a shared flag
 * that handleWidgetIntent polls, for up to four seconds, before it finishes the broadcast.
 */
package com.miritec.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.messaging.ui.message_thread_list.MessageThreadListActivity;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.shared.ui.EllipsizedTextDrawable;
import com.miritec.android.shared.ui.LocationBadgeDrawable;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.RoundedTransformation;
import com.miritec.android.shared.ui.WidgetActionActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.root.RootActivity;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class LifeWidget extends AppWidgetProvider {

    /**
     * One worker thread, so handleWidgetIntent calls run one after another in submission order;
     * the field is static, so every receiver instance in the process shares this thread.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The framework calls this for the standard update broadcast; the same broadcast also
        // reaches dispatchIntent, whose update branch calls refreshWidgets again.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A logged-in user gets a circle fetch for each widget; otherwise every listed widget
        // shows the logged-out layout with a sign-in link.
        if (User.isAuthenticated(context)) {
            refreshWidgets(context, appWidgetIds);
        } else {
            showLoggedOut(context, appWidgetIds);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's onReceive routes the standard widget actions to callbacks such as
        // onUpdate on the calling thread, before the intent is also dispatched below.
        super.onReceive(context, intent);

        // goAsync keeps the broadcast alive after onReceive returns; the returned PendingResult
        // must be finished exactly once, which handleWidgetIntent does in its finally block.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        executor.execute(() -> handleWidgetIntent(context, intent, pendingResult));
    }

    /**
     * Runs on the worker thread; startTime is taken before dispatch, so the four-second budget
     * includes dispatch itself: if dispatch takes 1500 ms, the wait that follows lasts at most
     * about 2500 ms more.
     */
    private static void handleWidgetIntent(Context context, Intent intent, PendingResult pendingResult) {
        long startTime = System.currentTimeMillis();

        try {
            // Set true by PendingAvatarLoads.loadPending when a download starts and back to false
            // once every queued request has succeeded or failed; if no avatar was queued it stays
            // false and the wait ends at once.
            AtomicBoolean avatarLoading = new AtomicBoolean(false);
            dispatchIntent(context, intent, avatarLoading);
            // Wait for pending avatar loads, for at most 4 seconds.
            while (avatarLoading.get() && System.currentTimeMillis() - startTime <= 4000);
        } finally {
            // Runs even if dispatch throws, so the broadcast is always released back to the
            // system.
            pendingResult.finish();
        }
    }

    /**
     * Routes one broadcast to the matching redraw; avatarLoading is passed down only to the
     * branches that call showCircle.
     */
    private static void dispatchIntent(Context context, Intent intent, AtomicBoolean avatarLoading) {
        // A null intent, or no placed instance of this widget, means there is nothing to redraw.
        if (intent == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, LifeWidget.class);
        // Ids of every placed instance of this provider, regardless of which ids the intent names.
        int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        String action = intent.getAction();
        // Checked before the action, so while no user is signed in every action ends in the
        // logged-out layout.
        if (!User.isAuthenticated(context)) {
            showLoggedOut(context, appWidgetIds);
        } else if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED")) {
            // The extra is re-read for each widget but never changes; a null circle id marks every
            // widget as failed, otherwise only widgets whose stored circle id equals it.
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = getWidgetPreferences(context, appWidgetId);
                String circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
                if (circleId == null ||
                        TextUtils.equals(prefs.getString("com.miritec.widget.CIRCLE_ID", null), circleId)) {
                    showLastSyncFailed(context, appWidgetId);
                }
            }
        } else if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATED") ||
                action.endsWith(".CustomIntent.ACTION_CIRCLE_NO_CHANGE")) {
            // Both an update and a no-change result redraw from the circle carried in the intent;
            // widgets showing some other circle are left untouched.
            Circle circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
            if (circle != null) {
                // One tracker for every widget id, so that all widgets' avatar requests are queued
                // before any download starts in loadPending.
                PendingAvatarLoads pendingLoads = new PendingAvatarLoads(avatarLoading, appWidgetIds);
                for (int appWidgetId : appWidgetIds) {
                    SharedPreferences prefs = getWidgetPreferences(context, appWidgetId);
                    String circleId = prefs.getString("com.miritec.widget.CIRCLE_ID", null);
                    if (TextUtils.equals(circleId, circle.getId())) {
                        showCircle(context, appWidgetId, circle, pendingLoads);
                    }
                }
                pendingLoads.loadPending(context);
            }
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // The ids come from the intent's extra, which the refresh buttons set to a single
            // widget; refreshWidgets ignores a null array.
            refreshWidgets(context, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        } else if (action.endsWith(".CustomIntent.ACTION_CIRCLES_UPDATED")) {
            // Only flags widgets whose stored circle is missing from the new list: a widget
            // storing c2 while the list holds c1 and c3 gets the load-error layout; widgets with
            // no stored circle are skipped.
            Circles circles = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLES");
            if (circles != null) {
                for (int appWidgetId : appWidgetIds) {
                    SharedPreferences prefs = getWidgetPreferences(context, appWidgetId);
                    String circleId = prefs.getString("com.miritec.widget.CIRCLE_ID", null);
                    if (TextUtils.isEmpty(circleId)) {
                        continue;
                    }
                    boolean found = false;
                    for (Circle circle : circles) {
                        if (circle.getId().equals(circleId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        showLoadError(context, appWidgetId);
                    }
                }
            }
        } else if (action.equals(context.getPackageName() + ".widget.SET_ACTION")) {
            // Page change sent by the next and previous buttons built in showCircle, carrying the
            // target widget id, new start index and the circle to draw.
            Metrics.logEvent("widget-fv-paginate");
            try {
                // -1 is the default when the extra is absent, so an intent without a widget id is
                // dropped.
                int appId = intent.getIntExtra("com.miritec.widget.APP_ID", -1);
                if (appId == -1)
                    return;
                Circle circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
                SharedPreferences prefs = getWidgetPreferences(context, appId);
                if (prefs != null && circle != null) {
                    // Negative indices are stored as 0, e.g. a requested start of -2 becomes 0.
                    int startIndex = intent.getIntExtra("com.miritec.widget.START_INDEX", 0);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("com.miritec.widget.START_INDEX", Math.max(0, startIndex));
                    // commit writes synchronously, so showCircle, which reads START_INDEX from the
                    // same preferences, sees the new value.
                    ed.commit();
                    // A tracker for just this widget; the page's avatars are downloaded and pushed
                    // like a full redraw.
                    PendingAvatarLoads pendingLoads = new PendingAvatarLoads(avatarLoading, new int[] { appId });
                    showCircle(context, appId, circle, pendingLoads);
                    pendingLoads.loadPending(context);
                }
            } catch (NumberFormatException e) {
                Logger.logError("LifeWidget", "Invalid app ID", e);
                return;
            }
        }
    }

    /**
     * Accuracy is printed with two decimals in the device locale, so 12.5 becomes "12.50" (or
     * "12,50" where a comma is the decimal mark), and is placed with the smart-formatted time of
     * the last update into the within_locate string.
     */
    public static String getWithinLocateText(Context context, FamilyMember member) {
        return context.getString(R.string.within_locate,
                String.format(Locale.getDefault(), "%.2f", member.getLocation().getAccuracy()),
                TimeFormatter.formatSmartDate(member.getLastLocationUpdate()));
    }

    /**
     * Builds a complete RemoteViews for one widget from scratch: resets visibility, wires the
     * action buttons, fills up to two member rows starting at the stored page index, wires paging
     * and refresh, then replaces the widget's content. Avatar callbacks later re-push this same
     * views object, so it must stay fully populated.
     */
    public static void showCircle(Context context, int appId, Circle circle, PendingAvatarLoads pendingLoads) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);

            // A fresh views object is pushed with a full update, so every visibility is set
            // explicitly; member rows start GONE and are shown only as they are filled.
            views.setInt(com.miritec.inapppurchase.R.id.message, "setVisibility", View.GONE);
            views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
            views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);
            views.setInt(R.id.row_member1, "setVisibility", View.GONE);
            views.setInt(R.id.row_member2, "setVisibility", View.GONE);
            views.setInt(R.id.btn_prev, "setVisibility", View.VISIBLE);
            views.setInt(R.id.btn_next, "setVisibility", View.VISIBLE);
            views.setInt(R.id.img_divider, "setVisibility", View.GONE);
            views.setInt(R.id.btn_checkin, "setVisibility", View.VISIBLE);
            views.setInt(R.id.btn_panic, "setVisibility", View.VISIBLE);
            views.setInt(R.id.btn_quicknote, "setVisibility", View.VISIBLE);

            // The circle name heads the widget; the rest of the layout below is filled from
            // members and stored paging state.
            views.setCharSequence(R.id.circle_name, "setText", circle.getName());

            List<FamilyMember> members = circle.getFamilyMembers();
            String prefUnits = AppUtils.getPreferredUnits(context);
            final boolean activated = circle.isActivated();

            // The two branches open check-in and help alert through different activities; request
            // code 1 keeps the help-alert PendingIntent separate from other activity intents
            // created with code 0.
            if (KokoUtils.isKokoEnabled(context)) {
                Intent checkinIntent = RootActivity.createIntent(context);
                checkinIntent.putExtra("KEY_IS_CHECK_IN", true);
                checkinIntent.putExtra("KEY_CIRCLE_ID", circle.getId());
                // The back stack is built from the target's declared parents, so leaving the
                // check-in screen returns into the app rather than to the home screen.
                views.setOnClickPendingIntent(R.id.btn_checkin,
                        TaskStackBuilder.create(context).addNextIntentWithParentStack(checkinIntent)
                                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

                Intent helpAlertIntent = RootActivity.createIntent(context);
                helpAlertIntent.putExtra("KEY_IS_HELP_ALERT", true);
                helpAlertIntent.putExtra("KEY_CIRCLE_ID", circle.getId());
                views.setOnClickPendingIntent(R.id.btn_panic,
                        PendingIntent.getActivity(context, 1, helpAlertIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                views.setOnClickPendingIntent(R.id.btn_checkin,
                        SupportUtils.createCheckinPendingIntent(context, circle.getId()));
                views.setOnClickPendingIntent(R.id.btn_panic,
                        PendingIntent.getActivity(context, 1,
                                SupportUtils.createHelpAlertIntent(context, circle.getId()),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // A circle that is not activated opens the message thread list; an activated one opens
            // the circle's thread directly, under request code 2.
            if (!activated) {
                views.setOnClickPendingIntent(R.id.btn_quicknote,
                        MessageThreadListActivity.createPendingIntent(context, circle.getId(), true));
            } else {
                views.setOnClickPendingIntent(R.id.btn_quicknote,
                        PendingIntent.getActivity(context, 2,
                                MessageThreadActivity.createIntent(context,
                                        circle.getId(), null, null, true, true, true),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }

            // Parallel arrays indexed by row number; rows.length, which is 2, is the page size and
            // the step used for the next and previous start indices.
            final int[] rows = {
                    R.id.row_member1,
                    R.id.row_member2
            };
            final int[] address1 = {
                    R.id.txt_member1_address1,
                    R.id.txt_member2_address1
            };
            final int[] address2 = {
                    R.id.txt_member1_address2,
                    R.id.txt_member2_address2
            };
            final int[] when = {
                    R.id.txt_member1_when,
                    R.id.txt_member2_when
            };
            final int[] avatar = {
                    R.id.img_member1_avatar,
                    R.id.img_member2_avatar
            };
            SharedPreferences prefs = getWidgetPreferences(context, appId);
            // Defaults to 0, so a widget that has never been paged starts at the first member.
            int startIndex = prefs.getInt("com.miritec.widget.START_INDEX", 0);
            int rowCtr = 0;
            if (members != null) {
                // The iterator looks one member ahead, so hasNext already tells whether any
                // eligible member exists.
                MemberIterator memberIt = new MemberIterator(prefs, members, prefUnits);
                int skipCtr = 0;
                // Skips startIndex members: with 5 members and startIndex 4, four are skipped and
                // only the fifth is shown, in row one.
                while (skipCtr < startIndex && memberIt.hasNext()) {
                    memberIt.advance();
                    skipCtr++;
                }
                if (!memberIt.hasNext() && startIndex > 0) {
                    // We ran out of members.  Reset vars to start from top and rebuild iterator.
                    SharedPreferences.Editor ed = prefs.edit();
                    // The stored page lies past the end, e.g. startIndex 4 after the circle shrank
                    // to 3 members; the index is reset to 0 and persisted, and a fresh iterator is
                    // built because the old one is exhausted.
                    startIndex = 0;
                    ed.putInt("com.miritec.widget.START_INDEX", startIndex);
                    ed.commit();
                    memberIt = new MemberIterator(prefs, members, prefUnits);
                }
                // Fills at most two rows, one member per row.
                while (rowCtr < rows.length && memberIt.hasNext()) {
                    final FamilyMember member = memberIt.advance();
                    views.setInt(rows[rowCtr], "setVisibility", View.VISIBLE);
                    // STALE is tested first, so a stale member shows the lost-connection text with
                    // the time of its last known location, or an empty line if it has none.
                    boolean unknownLocation = member.getState() == FamilyMember.State.STALE;
                    if (unknownLocation)
                    {
                        views.setCharSequence(address1[rowCtr], "setText",
                                context.getString(R.string.lost_connection_colon));
                        views.setCharSequence(address2[rowCtr], "setText",
                                member.location != null ?
                                        TimeFormatter.formatMonthAtTime(member.location.getTime()) : "");
                        views.setCharSequence(when[rowCtr], "setText", "");
                    } else if (member.getLocation() != null) {
                        // Only locations newer than 24 hours (86,400,000 ms) show an address; an
                        // older location with sharing still on sets no text for the row, leaving
                        // the layout's own text.
                        if (member.location != null &&
                                System.currentTimeMillis() - member.location.getTime() < 24 * 60 * 60 * 1000)
                        {
                            // Starts a reverse geocode only when the address is missing; the
                            // address shown is whatever the member holds now.
                            if (member.location.hasValidLocation() && !member.location.isAddressSpecified()) {
                                member.location.startAddressUpdate(context, null);
                            }
                            views.setCharSequence(address1[rowCtr], "setText", member.getAddress1());
                            views.setCharSequence(address2[rowCtr], "setText", member.getAddress2());
                            views.setCharSequence(when[rowCtr], "setText", getWithinLocateText(context, member));
                        } else if (!member.features.shareLocation) {
                            // Sharing turned off: the row shows that notice with the time sharing
                            // was switched off.
                            views.setCharSequence(address1[rowCtr], "setText",
                                    context.getString(R.string.location_sharing_turned_off));
                            views.setCharSequence(address2[rowCtr], "setText",
                                    TimeFormatter.formatMonthAtTime(member.features.shareOffTimestamp));
                            views.setCharSequence(when[rowCtr], "setText", "");
                        }
                    } else {
                        // No location at all: the first address line is blanked and the second
                        // says no location yet.
                        views.setCharSequence(address1[rowCtr], "setText", "");
                        views.setCharSequence(address2[rowCtr], "setText",
                                context.getString(R.string.no_location_yet));
                        views.setCharSequence(when[rowCtr], "setText", "");
                    }

                    // A final copy of the row number for the anonymous Target, since rowCtr keeps
                    // changing.
                    final int rowIndex = rowCtr;
                    // The placeholder with the first name is drawn straight away, so the row has
                    // an image even when no download happens or it fails.
                    applyAvatar(context, views, member, avatar[rowCtr], null);
                    if (!TextUtils.isEmpty(member.avatar)) {
                        // The tracker's list holds this Target until removeRequest, which keeps it
                        // reachable while the download runs.
                        pendingLoads.addRequest(appId, member.avatar, new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom loadedFrom) {
                                // Draws the real image into the same views object and re-pushes
                                // the whole widget; the request is removed even when drawing fails
                                // so the loading flag can clear.
                                if (applyAvatar(context, views, member, avatar[rowIndex], bmp))
                                    updateWidget(manager, appId, views);
                                pendingLoads.removeRequest(appId, this);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                // Failures also remove the request; otherwise the wait in
                                // handleWidgetIntent would run on to its four-second limit.
                                pendingLoads.removeRequest(appId, this);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
                    }

                    // Active members open the action screen; the data URI joins widget id and
                    // member id (widget 12 and member m1 give ".../widget/12open/m1"), so rows
                    // with request code 0 still get distinct PendingIntents.
                    if (member.getState() == FamilyMember.State.ACTIVE) {
                        Intent intent = WidgetActionActivity.newIntent(context, circle, member);
                        intent.setData(Uri.parse("life360://widget/" + appId + "open/" + member.id));
                        // Opening from the widget clears any existing task, so the action screen
                        // starts in a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        intent.putExtra("com.miritec.ui.METRICS", "widget-fv-fm-view");
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(rows[rowIndex], pendingIntent);
                    } else if (member.getState() == FamilyMember.State.STALE) {
                        // Stale members open the member on the map; the request code is the row
                        // number, 0 or 1, keeping the two rows' PendingIntents apart.
                        Intent intent;

                        if (KokoUtils.isKokoEnabled(context)) {
                            intent = RootActivity.createIntent(context)
                                    .putExtra("KEY_IS_VIEW_USER_PROFILE_MAP", true)
                                    .putExtra("KEY_CIRCLE_ID", circle.getId())
                                    .putExtra("KEY_MEMBER_ID", member.id);
                        } else {
                        intent = MainMapFragment.buildSelectMemberIntent(context, member.id,
                                        circle.getId());
                        }

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, rowCtr,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(rows[rowIndex], pendingIntent);
                    }
                    rowCtr++;
                }
                // The next button is wired only when members remain after this page; its start
                // index is startIndex + 2, e.g. 0 becomes 2.
                if (memberIt.hasNext()) {
                    // Distinct data URIs for next and previous keep the two broadcasts separate
                    // despite a shared action and request code; the circle travels along so paging
                    // can redraw without a new fetch.
                    Intent setIntent = new Intent(context.getPackageName() + ".widget.SET_ACTION",
                            Uri.parse("life360://widget/" + appId + "/nextpage"));
                    setIntent.setClass(context, LifeWidget.class);
                    setIntent.putExtra("com.miritec.widget.START_INDEX", startIndex + rows.length);
                    setIntent.putExtra("com.miritec.widget.APP_ID", appId);
                    setIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
                    views.setOnClickPendingIntent(R.id.btn_next,
                            PendingIntent.getBroadcast(context, 0, setIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                // Previous is wired only off the first page; its index is startIndex - 2, and the
                // receiver clamps negatives to 0.
                if (startIndex > 0) {
                    Intent setIntent = new Intent(context.getPackageName() + ".widget.SET_ACTION",
                            Uri.parse("life360://widget/" + appId + "/prevpage"));
                    setIntent.setClass(context, LifeWidget.class);
                    setIntent.putExtra("com.miritec.widget.START_INDEX", startIndex - rows.length);
                    setIntent.putExtra("com.miritec.widget.APP_ID", appId);
                    setIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
                    views.setOnClickPendingIntent(R.id.btn_prev,
                            PendingIntent.getBroadcast(context, 0, setIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }

            // With one member shown, rowCtr is 1, so the empty second row becomes INVISIBLE and
            // keeps its space; the divider is made visible in both branches.
            if (rowCtr == 1) {
                views.setInt(rows[rowCtr], "setVisibility", View.INVISIBLE);
                views.setInt(R.id.img_divider, "setVisibility", View.VISIBLE);
            } else {
                views.setInt(R.id.img_divider, "setVisibility", View.VISIBLE);
            }

            // The per-widget data URI gives each widget its own refresh PendingIntent, and the
            // extra names only this widget, so refresh redraws just this one.
            Intent setIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                Uri.parse("life360://widget/" + appId));
            setIntent.setClass(context, LifeWidget.class);
            setIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appId });
            views.setOnClickPendingIntent(R.id.btn_refresh,
                PendingIntent.getBroadcast(context, 0, setIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent mainIntent;

            // The logo opens the app's main screen, chosen by the same switch as the buttons
            // above.
            if (KokoUtils.isKokoEnabled(context)) {
                mainIntent = RootActivity.createIntent(context);
            } else {
                mainIntent = MainMapActivity.createIntent(context);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            views.setOnClickPendingIntent(R.id.btn_logo,
                    PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Stamped with the render time, not the time the circle data was fetched.
            views.setCharSequence(R.id.txt_last_update, "setText", context.getString(R.string.widget_last_sync,
                    TimeFormatter.formatDateAndTime(System.currentTimeMillis())));
            updateWidget(manager, appId, views);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reported without crashing; because the push is skipped the widget keeps whatever it
            // showed before.
            Life360SilentException.report(e);
        }
    }

    /**
     * Replaces the widget's whole content with views; a NullPointerException from the manager is
     * reported instead of crashing the worker thread.
     */
    private static void updateWidget(AppWidgetManager manager, int appId, RemoteViews views) {
        try {
            manager.updateAppWidget(appId, views);
        } catch (NullPointerException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Partial update merges only the actions set on views into each listed widget, leaving the
     * rest of the current content in place.
     */
    private static void updateWidgets(AppWidgetManager manager, int[] appIds, RemoteViews views) {
        try {
            manager.partiallyUpdateAppWidget(appIds, views);
        } catch (NullPointerException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Apply avatar to the widget
     *
     * @return true if the widget was successfully updated
     */
    private static boolean applyAvatar(Context context, RemoteViews views,
                                       FamilyMember member, int memberAvatarId,
                                       Bitmap bitmap) {
        // 40 dp in pixels, rounded up: at density 2.75 this gives 110, at 1.5 it gives 60.
        int width = (int)Math.ceil(40f * context.getResources().getDisplayMetrics().density);
        int height = (int)Math.ceil(40f * context.getResources().getDisplayMetrics().density);
        // A new bitmap per call, so each push carries its own image.
        Bitmap avatar = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);

        // No downloaded image: draw the default avatar, then the first name ellipsized into the
        // lower half at 10 dp text size.
        if (bitmap == null) {
            Paint paint = new Paint();
            paint.setColor(context.getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary));
            paint.setTextSize(10f * context.getResources().getDisplayMetrics().density);
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setAntiAlias(true);

            Drawable placeholder = context.getResources().getDrawable(R.drawable.avatar_w_name_default);
            placeholder.setBounds(0, 0, width, height);
            placeholder.draw(canvas);

            EllipsizedTextDrawable textDrawable = new EllipsizedTextDrawable(member.firstName, paint);
            textDrawable.setBounds(0, height / 2, width, height);
            textDrawable.draw(canvas);
        } else {
            // A downloaded image is drawn with rounded corners over the full square.
            RoundedTransformation rt = new RoundedTransformation(bitmap, 8f);
            rt.setBounds(0, 0, width, height);
            rt.draw(canvas);
        }

        // The location badge is drawn last, so it sits on top of either avatar.
        LocationBadgeDrawable lbd = new LocationBadgeDrawable(context, member);
        lbd.setBounds(0, 0, width, height);
        lbd.draw(canvas);

        try {
            views.setImageViewBitmap(memberAvatarId, avatar);
        } catch (ArrayIndexOutOfBoundsException e) {
            Life360SilentException.report(e);
            // False tells the Target callback not to push the widget.
            return false;
        }

        return true;
    }

    /**
     * Status layout for a circle that could not be loaded: message shown, member rows and paging
     * removed, action buttons and refresh made INVISIBLE so they keep their space. A full update
     * drops all earlier click intents too.
     */
    public static void showLoadError(Context context, int appId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);

            views.setInt(com.miritec.inapppurchase.R.id.message, "setVisibility", View.VISIBLE);
            views.setInt(R.id.btn_refresh, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);
            views.setInt(R.id.row_member1, "setVisibility", View.GONE);
            views.setInt(R.id.row_member2, "setVisibility", View.GONE);
            views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
            views.setInt(R.id.btn_next, "setVisibility", View.GONE);
            views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);
            views.setCharSequence(R.id.txt_last_update, "setText",
                    context.getString(R.string.problem_loading_circle));
            views.setCharSequence(R.id.circle_name, "setText", "");
            views.setCharSequence(com.miritec.inapppurchase.R.id.message, "setText",
                    context.getString(R.string.problem_loading_circle_text));
            updateWidget(manager, appId, views);
        } catch (ArrayIndexOutOfBoundsException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Same status layout as the load error, but with refresh visible and a please-wait message.
     */
    public static void showSyncing(Context context, int appId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);

            views.setInt(com.miritec.inapppurchase.R.id.message, "setVisibility", View.VISIBLE);
            views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
            views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);
            views.setInt(R.id.row_member1, "setVisibility", View.GONE);
            views.setInt(R.id.row_member2, "setVisibility", View.GONE);
            views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
            views.setInt(R.id.btn_next, "setVisibility", View.GONE);
            views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);
            views.setCharSequence(R.id.txt_last_update, "setText",
                    context.getString(R.string.syncing));
            views.setCharSequence(R.id.circle_name, "setText", "");
            views.setCharSequence(com.miritec.inapppurchase.R.id.message, "setText",
                    context.getString(R.string.wait_txt));
            updateWidget(manager, appId, views);
        } catch (ArrayIndexOutOfBoundsException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * One views object is reused for every widget; each pass sets every value again, so the
     * refresh intent for the current widget overwrites the previous one before its push.
     */
    private static void showLoggedOut(Context context, int[] appIds) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
            for (int appId : appIds) {
                views.setInt(com.miritec.inapppurchase.R.id.message, "setVisibility", View.VISIBLE);
                views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
                views.setInt(R.id.txt_last_update, "setVisibility", View.GONE);
                views.setInt(R.id.row_member1, "setVisibility", View.GONE);
                views.setInt(R.id.row_member2, "setVisibility", View.GONE);
                views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
                views.setInt(R.id.btn_next, "setVisibility", View.GONE);
                views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
                views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
                views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);
                views.setCharSequence(com.miritec.inapppurchase.R.id.message, "setText",
                        context.getString(R.string.widget_logged_out));
                // Tapping the message opens the first-run intro screen.
                Intent newUserIntent = new Intent(context, FueIntroActivity.class);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, newUserIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                newUserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                views.setOnClickPendingIntent(com.miritec.inapppurchase.R.id.message, pIntent);

                Intent mainIntent = MainMapActivity.createIntent(context);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Request code 1 separates the logo intent from the message's intro intent created
                // with code 0.
                views.setOnClickPendingIntent(R.id.btn_logo,
                        PendingIntent.getActivity(context, 1, mainIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));

                // Per-widget refresh broadcast, as in showCircle, so each widget can retry on its
                // own.
                Intent setIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                        Uri.parse("life360://widget/" + appId));
                setIntent.setClass(context, LifeWidget.class);
                setIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appId});
                views.setOnClickPendingIntent(R.id.btn_refresh,
                        PendingIntent.getBroadcast(context, 0, setIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));

                updateWidget(manager, appId, views);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Partial update: only hides the message and rewrites the last-update line with the current
     * time, keeping the member rows from the previous render.
     */
    private static void showLastSyncFailed(Context context, int appId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);

            views.setInt(com.miritec.inapppurchase.R.id.message, "setVisibility", View.GONE);

            views.setCharSequence(R.id.txt_last_update, "setText",
                    context.getString(R.string.widget_last_sync_failed,
                            TimeFormatter.formatDateAndTime(System.currentTimeMillis())));

            // NullPointerException is caught here as well, since the manager is called directly
            // rather than through updateWidget.
            manager.partiallyUpdateAppWidget(appId, views);
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Shown when no circle can be chosen for a widget; tapping the message opens the circle screen
     * with this widget's id as an extra.
     */
    private static void showCircleGone(Context context, int appId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);

            views.setInt(com.miritec.inapppurchase.R.id.message, "setVisibility", View.VISIBLE);
            views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
            views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);
            views.setInt(R.id.row_member1, "setVisibility", View.GONE);
            views.setInt(R.id.row_member2, "setVisibility", View.GONE);
            views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
            views.setInt(R.id.btn_next, "setVisibility", View.GONE);
            views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);
            views.setCharSequence(com.miritec.inapppurchase.R.id.message, "setText",
                    context.getString(R.string.widget_circle_gone));
            Intent newCircleIntent = new Intent(context, WidgetCircleActivity.class);
            newCircleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
            views.setOnClickPendingIntent(com.miritec.inapppurchase.R.id.message,
                    PendingIntent.getActivity(context, 0, newCircleIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            updateWidget(manager, appId, views);
        } catch (ArrayIndexOutOfBoundsException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Sets every listed widget's status line to syncing with a partial update, then starts one
     * fetch per distinct circle. Widgets 5 and 7 both storing c1 produce a single fetch for c1.
     */
    private static void refreshWidgets(Context context, int[] appWidgetIds) {
        if (appWidgetIds == null) {
            return;
        }
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
            views.setCharSequence(R.id.txt_last_update, "setText",
                    context.getString(R.string.syncing));
            updateWidgets(manager, appWidgetIds, views);
            HashSet<String> circleIds = new HashSet<String>();
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = getWidgetPreferences(context, appWidgetId);
                String circleId = prefs.getString("com.miritec.widget.CIRCLE_ID", null);
                // A widget without a stored circle adopts the active circle and persists it, so
                // later broadcasts for that circle match this widget.
                if (!TextUtils.isEmpty(circleId)) {
                    circleIds.add(circleId);
                } else {
                    circleId = AppUtils.getActiveCircleId(context);
                    if (circleId != null) {
                        circleIds.add(circleId);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("com.miritec.widget.CIRCLE_ID", circleId);
                        ed.commit();
                    } else {
                        // No stored circle and no active circle: the widget shows the circle-gone
                        // layout and no fetch is started for it.
                        showCircleGone(context, appWidgetId);
                    }
                }
            }
            for (String circleId : circleIds) {
                UpdateService.fetchCircle(context, circleId, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * One preferences file per widget id, e.g. id 42 gives "<package>.widget.list.42"; it holds
     * CIRCLE_ID and START_INDEX.
     */
    public static SharedPreferences getWidgetPreferences(Context context, int appId) {
        return context.getSharedPreferences(context.getPackageName() + ".widget.list." + appId,
                Context.MODE_PRIVATE);
    }

    /**
     * Look-ahead iterator over a copy of the members: current holds the member the next advance
     * returns, and null means exhausted.
     */
    private static class MemberIterator implements Iterator {
        private int position = 0;
        private FamilyMember current;
        private List<FamilyMember> remaining;
        private String prefUnits;

        public MemberIterator(SharedPreferences prefs, List<FamilyMember> members, String prefUnits) {
            // A copy, so removing members here leaves the circle's own list unchanged.
            remaining = new ArrayList<FamilyMember>(members);
            this.prefUnits = prefUnits;
            // Loads the first eligible member so hasNext is correct before any call to advance.
            advance();
        }

        @Override
        public boolean hasNext() {
            return current != null;
        }

        @Override
        public Object next() {
            return advance();
        }

        /**
         * Returns the held member and loads the following eligible one; members whose id equals
         * the prefUnits string are skipped. With [A, B, C] and prefUnits equal to B's id,
         * construction holds A; advance returns A and holds C; the next advance returns C and
         * holds null.
         */
        public FamilyMember advance() {
            FamilyMember ret = current;
            current = null;
            // Takes the head of the list; a skipped head is removed and the loop tries the new
            // head until a member is found or the list is empty.
            while (current == null && !remaining.isEmpty()) {
                current = remaining.get(0);
                if (TextUtils.equals(current.id, prefUnits)) {
                    remaining.remove(current);
                    current = null;
                }
            }
            // Drops the chosen member from remaining; when the list ran out, current is null and
            // ArrayList.remove finds nothing to remove.
            remaining.remove(current);
            position++;
            return ret;
        }

        /**
         * Removal is not supported and does nothing.
         */
        @Override
        public void remove() {
        }

    }

    /**
     * Tracks avatar downloads still outstanding, keyed by widget id. Requests are added on the
     * worker thread and removed from main-thread callbacks, with every compound change
     * synchronized on the map; the shared flag goes true when downloads start and false once the
     * map is empty.
     */
    private static class PendingAvatarLoads {
        // Keyed by application widget ID.
        Map<Integer, List<AvatarRequest>> pendingLoads =
                new ConcurrentHashMap<Integer, List<AvatarRequest>>();
        AtomicBoolean loading;

        /**
         * Pre-creates an empty list for each widget id; addRequest only appends to ids already
         * present.
         */
        PendingAvatarLoads(AtomicBoolean loading, int[] appIds) {
            this.loading = loading;
            for (int appId : appIds) {
                pendingLoads.put(appId, new ArrayList<AvatarRequest>());
            }
        }

        /**
         * Empty lists are dropped first, so widgets without avatars cannot keep the flag set.
         */
        public void loadPending(Context context) {
            synchronized (pendingLoads) {
                Iterator<List<AvatarRequest>> listIt = pendingLoads.values().iterator();
                while (listIt.hasNext()) {
                    if (listIt.next().isEmpty()) {
                        listIt.remove();
                    }
                }
            }
            if (pendingLoads.size() > 0) {
                // Set before any download is posted, so the worker's wait sees true as soon as
                // this returns.
                loading.set(true);
                Picasso picasso = Picasso.get();
                Collection<List<AvatarRequest>> lists = pendingLoads.values();
                synchronized (pendingLoads) {
                    for (List<AvatarRequest> list : lists) {
                        for (AvatarRequest req : list) {
                            // Each load is posted to the main looper, where Picasso expects
                            // into(Target) to be called; the worker thread meanwhile polls the
                            // flag.
                            new Handler(context.getMainLooper()).post(() -> loadAvatar(picasso, req));
                        }
                    }
                }
            }
        }

        /**
         * Starts one download whose result arrives through the request's Target.
         */
        private static void loadAvatar(Picasso picasso, AvatarRequest request) {
            picasso.load(request.url).into(request.target);
        }

        /**
         * Pairs an avatar URL with the Target that receives its bitmap.
         */
        static class AvatarRequest {
            String url;
            Target target;

            AvatarRequest(String url, Target target) {
                this.url = url;
                this.target = target;
            }
        }
        /**
         * Finds the widget's list, removes the first request whose Target is this exact object,
         * drops the list once empty and clears the flag when no widget has requests left. The id
         * comparison unboxes the Integer key to int.
         */
        void removeRequest(int appId, Target target) {
            Set<Integer> appIds = pendingLoads.keySet();
            synchronized (pendingLoads) {
                Iterator<Integer> appIdIt = appIds.iterator();
                while (appIdIt.hasNext()) {
                    Integer currAppId = appIdIt.next();
                    if (currAppId == appId) {
                        List<AvatarRequest> list = pendingLoads.get(currAppId);
                        Iterator<AvatarRequest> it = list.iterator();
                        while (it.hasNext()) {
                            AvatarRequest request = it.next();
                            if (target == request.target) {
                                it.remove();
                                break;
                            }
                        }
                        if (list.isEmpty()) {
                            appIdIt.remove();
                        }
                        break;
                    }
                }
                if (pendingLoads.isEmpty()) {
                    loading.set(false);
                }
            }
        }

        /**
         * Appends a request to the widget's list unless one with the same URL and the same Target
         * object is already pending; ids without a list are ignored.
         */
        void addRequest(int appId, String url, Target target) {
            Set<Integer> appIds = pendingLoads.keySet();
            synchronized (pendingLoads) {
                for (Integer currAppId : appIds) {
                    if (currAppId != appId)
                        continue;
                    List<AvatarRequest> list = pendingLoads.get(currAppId);
                    for (AvatarRequest request : list) {
                        if (url.equals(request.url) && target == request.target) {
                            // This request is already pending.
                            return;
                        }
                    }
                    list.add(new AvatarRequest(url, target));
                    break;
                }
            }
        }
    }
}

/*
 * Drives a home-screen app widget that shows a circle's members two rows at a time, with paging,
 * check-in, panic and quick-note buttons. Every broadcast the provider receives is copied into an
 * intent for WidgetService, which queues it on one background HandlerThread and dispatches on the
 * action: circle results re-render the widgets bound to that circle, failures and missing circles
 * swap in status layouts, and page clicks store a new start index before re-rendering. Each widget
 * id has its own SharedPreferences file holding its circle id and paging start index. renderCircle
 * reads both, and refreshWidgets fills in a missing circle id before calling
 * UpdateService.getCircle once per distinct circle. MemberIterator walks a copy of the member list
 * and skips the member whose id equals the current user id.
 */
package com.miritec.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.FamilyMember.State;
import com.miritec.android.models.gson.User;
import com.miritec.android.services.UpdateService;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.WidgetActionActivity;
import com.miritec.android.ui.RoundedAvatarDrawable;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.ui.base.MainFragmentActivity;
import com.miritec.android.ui.InitialsDrawable;
import com.miritec.android.ui.MemberBadgeDrawable;
import com.miritec.android.ui.family.FamilyAddFragment;
import com.miritec.android.ui.map.MainMapFragment;
import com.miritec.android.ui.members.MemberIntents;
import com.miritec.android.ui.messages.MessageThreadActivity;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.utils.TimeFormatter;
import com.miritec.android.utils.CheckinLauncher;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.widget.WidgetCircleActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * App widget provider whose static render methods are shared with the nested WidgetService, so the
 * same layout code runs from both the main thread and the service thread.
 */
public class LifeWidget extends AppWidgetProvider {
	
	/**
	 * Called by the framework for periodic and requested updates. When no user is authenticated,
	 * every id gets the sign-in prompt layout. Otherwise refreshWidgets shows "syncing" and
	 * requests the bound circles.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		if (User.isAuthenticated(context))
			refreshWidgets(context, appWidgetIds);
		else
			showLoggedOut(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches update broadcasts to onUpdate. Every broadcast, that one
		// included, is then also forwarded to WidgetService, so an update action reaches
		// refreshWidgets through both paths.
		super.onReceive(context, intent);
		
		// The action and extras are copied because handleIntent dispatches on the action string
		// and reads the circle, widget ids and start index from the extras.
		Intent serviceIntent = new Intent(context, WidgetService.class);
		
		if(intent.getAction() != null)
			serviceIntent.setAction(intent.getAction());

		if(intent.getExtras() != null)
			serviceIntent.putExtras(intent.getExtras());
		
		context.startService(serviceIntent);
	}
	
	/**
	 * Fills the within_locate format with the fix accuracy and a time-ago string. It needs a
	 * non-null location, and renderCircle calls it only in the branch where the fix is under a day
	 * old.
	 */
	public static String describeLocation(Context context, FamilyMember member)
	{
		return context.getString(R.string.within_locate, member.getLocation().getAccuracy(), TimeFormatter.formatTimeAgo(context,member.getLastLocationUpdate()));
	}

	/**
	 * Builds the whole widget from a fresh RemoteViews and pushes it with updateAppWidget, which
	 * replaces the previous views. For that reason every visibility is reset first instead of
	 * being relied on from an earlier render.
	 */
	public static void renderCircle(Context context, int appWidgetId, Circle circle) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);

		// Reset block: member rows and the divider start hidden and are shown again only for slots
		// that get filled below.
		views.setInt(R.id.message, "setVisibility", View.GONE);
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

		views.setCharSequence(R.id.circle_name, "setText", circle.getName());

		List<FamilyMember> members = circle.getFamilyMembers();
		String userId = DensityUtils.getUserId(context);
		// Check-in, panic and quick-note all act on this circle's id. Panic and quick-note use
		// request codes 1 and 2, which keeps their PendingIntents apart from the code-0 activity
		// intents used elsewhere, since FLAG_UPDATE_CURRENT would otherwise overwrite an equal
		// one.
		PendingIntent checkinIntent = CheckinLauncher.createCheckinPendingIntent(context, circle.getId());
		views.setOnClickPendingIntent(R.id.btn_checkin, checkinIntent);

		Intent panicPlaceholderIntent = CheckinLauncher.createPanicIntent(context, circle.getId());
		views.setOnClickPendingIntent(R.id.btn_panic, PendingIntent.getActivity(context, 1, panicPlaceholderIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		PendingIntent quicknoteIntent = PendingIntent.getActivity(context, 2, MessageThreadActivity.createIntent(context, circle.getId(), null, null, true, true), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btn_quicknote, quicknoteIntent);

		// Parallel view-id arrays indexed by slot number 0 or 1. The slot count of two also fixes
		// the page step of 2 used by the next and previous buttons.
		final int[] rows = { R.id.row_member1, R.id.row_member2 };
		final int[] address1View = { R.id.txt_member1_address1, R.id.txt_member2_address1 };
		final int[] address2View = { R.id.txt_member1_address2, R.id.txt_member2_address2 };

		final int[] whenView = { R.id.txt_member1_when, R.id.txt_member2_when };
		final int[] photoView = { R.id.img_member1_avatar, R.id.img_member2_avatar };

		// paginate through members
		SharedPreferences prefs = getWidgetPrefs(context, appWidgetId);
		// The start index counts members after the current user has been skipped. It is written by
		// the pagination branch in WidgetService and reset below when it runs past the end.
		int startIndex = prefs.getInt(WIDGET_PREF_START_INDEX, 0);
		int position = 0;
		int member = 0;
		if (members != null) {

			// The constructor already prefetches the first shown member, so hasNext is meaningful
			// before any advance.
			MemberIterator memberIterator = new MemberIterator(prefs, members, userId);
			// Advance appropriate number of members to get to start index
			while (position < startIndex && memberIterator.hasNext()) {
				memberIterator.advance();
				position++;
			}

			// If we advanced past end, bump back to beginning
			if (!memberIterator.hasNext() && startIndex > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(WIDGET_PREF_START_INDEX, 0);
				// commit writes synchronously, so a render that follows on this thread reads the
				// reset value.
				editor.commit();

				memberIterator = new MemberIterator(prefs, members, userId);
				startIndex = 0;
			}

			// Loop across all two slots
			while (member < rows.length && memberIterator.hasNext()) {

				// advance returns the member prefetched earlier and prefetches the next one, so
				// hasNext afterwards tells whether a further page exists.
				FamilyMember msm = memberIterator.advance();

				views.setInt(rows[member], "setVisibility", View.VISIBLE);

				// Priority of the text cases: INVITED first, then STALE, then no location at all,
				// then a recent fix or sharing switched off. When the fix is older than a day and
				// sharing is on, none of the three texts is set here.
				boolean showLocation = msm.getState() == State.STALE ? true : false;
				boolean showInvited = msm.getState() == State.INVITED ? true : false;

				if (showInvited) {
					views.setCharSequence(address1View[member], "setText", "");
					views.setCharSequence(address2View[member], "setText", context.getString(R.string.awaiting_reply));
					views.setCharSequence(whenView[member], "setText", "");
				}
				else if (showLocation) {
					views.setCharSequence(address1View[member], "setText", context.getString(R.string.lost_connection_colon));
					views.setCharSequence(address2View[member], "setText", msm.location != null ? TimeFormatter.formatDateTime(msm.location.getTime()) : "");
					views.setCharSequence(whenView[member], "setText", "");
				}
				else if (msm.getLocation() == null) {
					views.setCharSequence(address1View[member], "setText", "");
					views.setCharSequence(address2View[member], "setText", context.getString(R.string.no_location_yet));
					views.setCharSequence(whenView[member], "setText", "");
				}
				else {
					// 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int. A fix taken 23
					// hours ago shows the address, while one taken 25 hours ago falls through to
					// the sharing check.
					if (msm.location != null && System.currentTimeMillis() - msm.location.getTime() < 24 * 60 * 60 * 1000) {
						if (msm.location.hasValidLocation() && !msm.location.isAddressSpecified()) {
							// Starts an address lookup for a valid fix that has no address yet.
							// This render still shows whatever getAddress1 and getAddress2 return
							// now.
							msm.location.startAddressUpdate(context, null);
						}
						views.setCharSequence(address1View[member], "setText", msm.getAddress1());
						views.setCharSequence(address2View[member], "setText", msm.getAddress2());
						views.setCharSequence(whenView[member], "setText", describeLocation(context, msm));
					}
					else if (!msm.features.shareLocation) {
						views.setCharSequence(address1View[member], "setText",context.getString(R.string.location_sharing_turned_off));
						views.setCharSequence(address2View[member], "setText", TimeFormatter.formatDateTime(msm.features.shareOffTimestamp));
						views.setCharSequence(whenView[member], "setText", "");
					}

				}

				PendingIntent pendingIntent = null;

				// Avatar
				setAvatar(context, views, msm, photoView[member], null);
				if (!TextUtils.isEmpty(msm.avatar)) {
					Handler handler = new Handler(context.getMainLooper());
					handler.post(new AvatarLoader(context, msm, views, photoView, member));
				}

				// Only ACTIVE, STALE and INVITED rows get a click target, so rows in any other
				// state are not clickable.
				if (msm.getState() == State.ACTIVE) {
					Intent intent = WidgetActionActivity.createIntent(context, circle, msm);
					// The data URI carries the widget id and member id. Intents that differ only
					// in extras compare equal for PendingIntent matching, so the URI keeps each
					// row's code-0 PendingIntent distinct.
					intent.setData(Uri.parse("life360://widget/" + appWidgetId + "open/" + msm.id));
					intent.putExtra("com.miritec.ui.METRICS","widget-fv-fm-view");
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					views.setOnClickPendingIntent(rows[member], pendingIntent);
				}
				else if (msm.getState() == State.STALE) {
					// Stale members use the slot index as request code, so the two rows map to
					// separate PendingIntents.
					pendingIntent = PendingIntent.getActivity(context, member, MemberIntents.createMemberIntent(context, circle.getId(), msm.id, true), PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(rows[member], pendingIntent);
				}
				else if (msm.getState() == State.INVITED) {
					// A null resend intent shows a toast and returns from renderCircle before
					// updateAppWidget, so the widget keeps what it displayed before this call.
					Intent intent = MainMapFragment.getResendInviteIntent(context, msm.getId(), circle.getId());
					
					if (intent != null) {
						intent.setData(Uri.parse("life360://widget/resend/" + appWidgetId + "/" + msm.id));
						intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent instead
						// of updating its extras.
						pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						views.setOnClickPendingIntent(rows[member], pendingIntent);
					}
					else
					{
						Toast.makeText(context, R.string.failed_communication, Toast.LENGTH_LONG).show();
						return;
					}
					
				}
				member++;
			}

			// Do we have some next? Add button
			if (memberIterator.hasNext()) {
				// The next-page broadcast carries the index two further on, the widget id and the
				// whole circle, so the service can re-render without fetching again. The
				// "/nextpage" and "/prevpage" URIs keep the two code-0 broadcasts apart. Example:
				// on startIndex 2, next sends 4 and previous sends 0.
				Intent intent = new Intent(context.getPackageName() + WIDGET_INTENT_CLICK_ACTION, Uri.parse("life360://widget/" + appWidgetId + "/nextpage"));
				intent.putExtra(WIDGET_PREF_START_INDEX, startIndex + 2);
				intent.putExtra(WIDGET_PREF_APP_ID, appWidgetId);
				intent.putExtra(CIRCLE_EXTRA, circle);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.btn_next, pendingIntent);
			}

			// Do we have some prev? Add button
			if (startIndex > 0) {
				Intent intent = new Intent(context.getPackageName() + WIDGET_INTENT_CLICK_ACTION, Uri.parse("life360://widget/" + appWidgetId + "/prevpage"));
				// Subtracting 2 could go negative for an odd stored index. The service clamps the
				// value with Math.max(0, …) before storing it.
				intent.putExtra(WIDGET_PREF_START_INDEX, startIndex - 2);
				intent.putExtra(WIDGET_PREF_APP_ID, appWidgetId);
				intent.putExtra(CIRCLE_EXTRA, circle);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.btn_prev, pendingIntent);
			}

		}

		// Lay out according to how many rows were filled
		if (member < 1) {
			// No members, show add button
			views.setInt(R.id.message, "setVisibility", View.VISIBLE);
			views.setCharSequence(R.id.message, "setText", context.getString(R.string.widget_add_member));
			Bundle args = FamilyAddFragment.createArguments(circle.getId());
			Life360Fragment.bundleOneShotMetric(args,"widget-fv-fm-add");
			views.setOnClickPendingIntent(R.id.message,
					PendingIntent.getActivity(context, 0, MainFragmentActivity.createIntent(context, FamilyAddFragment.class, args), PendingIntent.FLAG_UPDATE_CURRENT));

			views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
			views.setInt(R.id.btn_next, "setVisibility", View.GONE);
		}
		else if (member == 1) {
			// One member, hide bottom row by making it invisible (e.g. transparent)
			views.setInt(rows[member], "setVisibility", View.INVISIBLE);
			views.setInt(R.id.img_divider, "setVisibility", View.VISIBLE);
		}
		else {
			// More members so show both rows, show divider
			views.setInt(R.id.img_divider, "setVisibility", View.VISIBLE);
		}

		// Set the brand refresh button onclick listener and brand logo listener
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("life360://widget/" + appWidgetId));
		// The explicit class delivers this broadcast to LifeWidget itself. The per-id URI and the
		// ids extra limit the refresh to this one widget.
		intent.setClass(context, LifeWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btn_refresh, pendingIntent);

		// Launch the activity
		Intent actIntent = MainMapActivity.createIntent(context);
		// The logo opens the main map. SINGLE_TOP reuses that activity if it is already on top.
		actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		actIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingActIntent = PendingIntent.getActivity(context, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btn_logo, pendingActIntent);

		// Records the local time of this render as the last sync.
		views.setCharSequence(R.id.txt_last_update, "setText", context.getString(R.string.widget_last_sync, TimeFormatter.formatTime(System.currentTimeMillis())));

		// Push
		manager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Draws a 40dp square avatar, rounding up to whole pixels: density 2.0 gives 80 by 80 px, and
	 * density 1.33 gives 53.2, which rounds up to 54. The member badge is always drawn last, on
	 * top of either the photo or the placeholder.
	 */
	static void setAvatar(Context context, RemoteViews views, FamilyMember msm, int viewId, Bitmap photo) {
		int width = (int) Math.ceil(40.f * context.getResources().getDisplayMetrics().density);
		int height = (int) Math.ceil(40.f * context.getResources().getDisplayMetrics().density);

		Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bmp);

		if (photo == null) {
			Paint p = new Paint();
			p.setColor(context.getResources().getColor(R.color.grape_primary));
			p.setTextSize(10 * context.getResources().getDisplayMetrics().density);
			p.setTypeface(Typeface.SANS_SERIF);
			p.setAntiAlias(true);

			// Placeholder: the default avatar fills the square and the initials, in 10dp text, are
			// drawn in the lower half only.
			Drawable avdefault = context.getResources().getDrawable(R.drawable.avatar_w_name_default);
			avdefault.setBounds(0, 0, width, height);
			avdefault.draw(c);

			InitialsDrawable initials = new InitialsDrawable(msm.firstName, p);
			initials.setBounds(0, height / 2, width, height);
			initials.draw(c);
		}
		else {
			// A supplied photo is drawn rounded with an 8px corner radius.
			RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(photo, 8.0f);
			avatar.setBounds(0, 0, width, height);
			avatar.draw(c);
		}

		MemberBadgeDrawable badge = new MemberBadgeDrawable(context, msm);
		badge.setBounds(0, 0, width, height);
		badge.draw(c);

		views.setImageViewBitmap(viewId, bmp);
	}

	/**
	 * Error layout: member rows and paging are hidden, and the action buttons are made invisible,
	 * the refresh button included. handleIntent uses it when a bound circle is missing from a
	 * circles update.
	 */
	public static void showLoadError(Context context, int appWidgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
		views.setInt(R.id.message, "setVisibility", View.VISIBLE);
		views.setInt(R.id.btn_refresh, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);

		views.setInt(R.id.row_member1, "setVisibility", View.GONE);
		views.setInt(R.id.row_member2, "setVisibility", View.GONE);
		views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
		views.setInt(R.id.btn_next, "setVisibility", View.GONE);
		views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);

		views.setCharSequence(R.id.txt_last_update, "setText", context.getString(R.string.problem_loading_circle));
		views.setCharSequence(R.id.circle_name, "setText", "");
		views.setCharSequence(R.id.message, "setText", context.getString(R.string.problem_loading_circle_text));
		manager.updateAppWidget(appWidgetId, views);

	}

	/**
	 * Waiting layout: same hiding as the error layout, but the refresh button stays visible.
	 */
	public static void showSyncing(Context context, int appWidgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
		views.setInt(R.id.message, "setVisibility", View.VISIBLE);
		views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
		views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);

		views.setInt(R.id.row_member1, "setVisibility", View.GONE);
		views.setInt(R.id.row_member2, "setVisibility", View.GONE);
		views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
		views.setInt(R.id.btn_next, "setVisibility", View.GONE);

		views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);

		views.setCharSequence(R.id.txt_last_update, "setText", context.getString(R.string.syncing));
		views.setCharSequence(R.id.circle_name, "setText", "");
		views.setCharSequence(R.id.message, "setText", context.getString(R.string.wait_txt));
		manager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * One RemoteViews object is reused for every id. Only the refresh intent changes per id, and
	 * it is replaced before each updateAppWidget call.
	 */
	private static void showLoggedOut(Context context, int[] appWidgetIds) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
		for (int appWidgetId : appWidgetIds) {
			views.setInt(R.id.message, "setVisibility", View.VISIBLE);
			views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
			views.setInt(R.id.txt_last_update, "setVisibility", View.GONE);

			views.setInt(R.id.row_member1, "setVisibility", View.GONE);
			views.setInt(R.id.row_member2, "setVisibility", View.GONE);
			views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
			views.setInt(R.id.btn_next, "setVisibility", View.GONE);

			views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
			views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
			views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);

			views.setCharSequence(R.id.message, "setText", context.getString(R.string.widget_logged_out));
			Intent intent = OnboardingIntroActivity.createIntent(context);
			PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			views.setOnClickPendingIntent(R.id.message, pending);

			// Launch the activity
			Intent actIntent = MainMapActivity.createIntent(context);
			actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			actIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Request code 1 keeps the logo's PendingIntent separate from the code-0 onboarding
			// one set on the message.
			PendingIntent pendingActIntent = PendingIntent.getActivity(context, 1, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_logo, pendingActIntent);

			Intent btnIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("life360://widget/" + appWidgetId));
			btnIntent.setClass(context, LifeWidget.class);
			btnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
			PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 0, btnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_refresh, refreshIntent);

			manager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * partiallyUpdateAppWidget changes only the message visibility and the status text, so the
	 * member rows from the last render stay visible.
	 */
	private static void showSyncFailed(Context context, int appWidgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
		views.setInt(R.id.message, "setVisibility", View.GONE);
		views.setCharSequence(R.id.txt_last_update, "setText", context.getString(R.string.widget_last_sync_failed, TimeFormatter.formatTime(System.currentTimeMillis())));
		manager.partiallyUpdateAppWidget(appWidgetId, views);
	}

	/**
	 * The message opens WidgetCircleActivity with this widget's id.
	 */
	private static void showCircleGone(Context context, int appWidgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
		views.setInt(R.id.message, "setVisibility", View.VISIBLE);
		views.setInt(R.id.btn_refresh, "setVisibility", View.VISIBLE);
		views.setInt(R.id.txt_last_update, "setVisibility", View.VISIBLE);

		views.setInt(R.id.row_member1, "setVisibility", View.GONE);
		views.setInt(R.id.row_member2, "setVisibility", View.GONE);
		views.setInt(R.id.btn_prev, "setVisibility", View.GONE);
		views.setInt(R.id.btn_next, "setVisibility", View.GONE);

		views.setInt(R.id.btn_checkin, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.btn_panic, "setVisibility", View.INVISIBLE);
		views.setInt(R.id.btn_quicknote, "setVisibility", View.INVISIBLE);

		views.setCharSequence(R.id.message, "setText", context.getString(R.string.widget_circle_gone));
		// The widget id travels as EXTRA_APPWIDGET_ID so that activity knows which widget it
		// belongs to.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WidgetCircleActivity.class).putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.message, pendingIntent);
		manager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * A null ids array does nothing. First, every given widget gets "syncing" through a partial
	 * update.
	 */
	private static void refreshWidgets(Context context, int[] ids) {
		if (ids != null) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lifewidget);
			views.setCharSequence(R.id.txt_last_update, "setText", context.getString(R.string.syncing));
			manager.partiallyUpdateAppWidget(ids, views);

			// The set removes duplicates: three widgets, two on circle A and one on B, lead to two
			// getCircle calls.
			HashSet<String> updateCircles = new HashSet<String>();
			for (int appWidgetId : ids) {

				SharedPreferences prefs = getWidgetPrefs(context, appWidgetId);
				String circleId = prefs.getString(WIDGET_PREF_CIRCLE_ID, null);

				if (!TextUtils.isEmpty(circleId))
					updateCircles.add(circleId);
				else {
					// A widget with no stored circle takes the last-used circle id and keeps it.
					// When there is none, it shows the circle-gone layout and requests nothing.
					String lastCircle = DensityUtils.getLastCircleId(context);
					if (lastCircle != null) {
						updateCircles.add(lastCircle);

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(WIDGET_PREF_CIRCLE_ID, lastCircle);
						editor.commit();
					}
					else {
						showCircleGone(context, appWidgetId);
					}
				}
			}
			for (String updateCircle : updateCircles) {
				UpdateService.getCircle(context, updateCircle);
			}
		}
	}

    /**
     * One preference file per widget id, named package + ".widget.list." + id, for example
     * "<package>.widget.list.17".
     */
    public static SharedPreferences getWidgetPrefs(Context context, int appWidgetId) {
        return context.getSharedPreferences(
                context.getPackageName() + WIDGET_PREFS_LIST_SELECTOR + appWidgetId, Context.MODE_PRIVATE);
    }

	/**
	 * Runs every forwarded broadcast in arrival order on a single background thread, so renders
	 * and preference writes never run concurrently with each other.
	 */
	public static class WidgetService extends Service {

		private final class WidgetHandler extends Handler {

			public WidgetHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				// msg.obj holds the intent queued by onStartCommand.
				Intent intent = (Intent) msg.obj;
				handleIntent(context, intent);
			}

		}

		private Looper looper;
		private WidgetHandler serviceHandler;
		private Context context;

		public void onCreate() {
			// Background priority keeps rendering and bitmap drawing off the main thread's
			// priority level.
			HandlerThread thread = new HandlerThread("WidgetService", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			context = this;
			looper = thread.getLooper();
			serviceHandler = new WidgetHandler(looper);

			// The analytics session spans the service's lifetime and is closed in onDestroy.
			Analytics.startSession(context, (Activity) null);
		}

		public int onStartCommand(Intent intent, int flags, int startId) {

			Message msg = serviceHandler.obtainMessage();
			msg.obj = intent;
			serviceHandler.sendMessage(msg);
			// START_STICKY lets the system restart the service with a null intent, which
			// handleIntent ignores.
			return Service.START_STICKY;
		}

		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onDestroy() {
			// Quitting the looper ends the HandlerThread, and messages still queued are not
			// handled.
			looper.quit();
			Analytics.endSession(context);
		}

		private void handleIntent(Context context, Intent intent) {
			if (intent == null)
				return;

			AppWidgetManager manager = AppWidgetManager.getInstance(context);

			// Most branches act on every installed widget of this provider, not only on the ids in
			// the intent. With no widgets installed, nothing is done.
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, LifeWidget.class));

			if (ids == null || ids.length == 0)
				return;
			String action = intent.getAction();
			// The auth check comes first, so when no user is authenticated every action leads to
			// the logged-out layout.
			if (!User.isAuthenticated(context))
				showLoggedOut(context, ids);
			else if (action.endsWith(CIRCLE_UPDATE_FAILED_ACTION)) {
				for (int id : ids) {
					SharedPreferences sp = getWidgetPrefs(context, id);

					String circleId = intent.getStringExtra(CIRCLE_ID_EXTRA);
					// A missing circle id marks every widget as failed. Otherwise only widgets
					// bound to that circle are marked.
					if(circleId == null || TextUtils.equals(sp.getString(WIDGET_PREF_CIRCLE_ID, null), circleId))
						showSyncFailed(context, id);
				}
			}
			else if (action.endsWith(CIRCLE_UPDATED_ACTION) || action.endsWith(CIRCLE_NO_CHANGE_ACTION)) {
				// Updated and no-change results both re-render, but only the widgets whose stored
				// circle id equals the received circle's id.
				Circle circle = intent.getParcelableExtra(CIRCLE_EXTRA);
				if (circle != null) {
					for (int id : ids) {
						SharedPreferences sp = getWidgetPrefs(context, id);
						String circleId = sp.getString(WIDGET_PREF_CIRCLE_ID, null);
						if (TextUtils.equals(circleId, circle.getId()))
							renderCircle(context, id, circle);
					}
				}
			}
			else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				// Unlike the other branches, this one uses the ids carried in the intent, such as
				// the single id sent by a widget's refresh button.
				refreshWidgets(context, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
			}
			else if (action.endsWith(CIRCLES_UPDATED_ACTION)) {
				// A widget whose stored circle is missing from the received list gets the error
				// layout. Widgets with no stored circle are skipped.
				Circles circles = intent.getParcelableExtra(CIRCLES_EXTRA);
				if (circles != null) {
					for (int id : ids) {
						SharedPreferences sp = getWidgetPrefs(context, id);

						String circleId = sp.getString(WIDGET_PREF_CIRCLE_ID, null);
						if (!TextUtils.isEmpty(circleId)) {
							boolean found = false;
							for (Circle c : circles) {
								if (c.getId().equals(circleId)) {
									found = true;
									break;
								}
							}
							// If circle went away, let's show placeholder
							if (!found)
								showLoadError(context, id);
						}
					}
				}
			}
			else if (action.equals(context.getPackageName() + WIDGET_INTENT_CLICK_ACTION)) {
                // Page click. The clamped index is committed before renderCircle runs, because
                // renderCircle reads the index from preferences and not from the intent.
                Analytics.trackEvent("widget-fv-paginate");
				try {
					// -1 is the default for a missing widget-id extra, and such a click is
					// ignored.
					int appWidgetId = intent.getIntExtra(WIDGET_PREF_APP_ID, -1);
					if (appWidgetId != -1) {

						Circle circle = intent.getParcelableExtra(CIRCLE_EXTRA);

						SharedPreferences prefs = getWidgetPrefs(context, appWidgetId);

						if (prefs != null && circle != null) {

							SharedPreferences.Editor editor = prefs.edit();
							int startIndex = intent.getIntExtra(WIDGET_PREF_START_INDEX, 0);
							editor.putInt(WIDGET_PREF_START_INDEX, Math.max(0, startIndex));
							editor.commit();

							renderCircle(context, appWidgetId, circle);
						}
					}
				}
				catch (NumberFormatException ex) {
					Logger.error("LifeWidget", "Invalid app ID", ex);
				}

			}

		}

	}

	/**
	 * Suffixes for extras and actions. The actions are matched with endsWith in handleIntent and,
	 * for the click action, with the package name prepended.
	 */
	static final String CIRCLE_EXTRA = ".CustomIntent.EXTRA_CIRCLE";
	static final String CIRCLES_EXTRA = ".CustomIntent.EXTRA_CIRCLES";
	static final String CIRCLE_ID_EXTRA = ".CustomIntent.EXTRA_CIRCLE_ID";
	/**
	 * These keys serve as preference keys and also as extra names: the start index travels in the
	 * page intents under the same key it is stored under.
	 */
	static final String WIDGET_PREF_CIRCLE_ID = "com.miritec.widget.CIRCLE_ID";
	static final String WIDGET_PREF_START_INDEX = "com.miritec.widget.START_INDEX";
	static final String WIDGET_PREF_APP_ID = "com.miritec.widget.APP_ID";
	static final String WIDGET_INTENT_CLICK_ACTION = ".widget.SET_ACTION";
	static final String WIDGET_PREFS_LIST_SELECTOR = ".widget.list.";
	static final String CIRCLE_UPDATED_ACTION = ".CustomIntent.ACTION_CIRCLE_UPDATED";
	static final String CIRCLES_UPDATED_ACTION = ".CustomIntent.ACTION_CIRCLES_UPDATED";
	static final String CIRCLE_UPDATE_FAILED_ACTION = ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED";
	static final String CIRCLE_NO_CHANGE_ACTION = ".CustomIntent.ACTION_CIRCLE_NO_CHANGE";

	/**
	 * Prefetching iterator over a private copy of the members, so removing entries never touches
	 * the circle's own list. The circleId field holds the id to exclude, taken from the userid
	 * argument.
	 */
	private static class MemberIterator implements Iterator<FamilyMember> {
		private FamilyMember nextMember;
		private int position = 0;
		private List<FamilyMember> members;
		private String circleId;

		public MemberIterator(SharedPreferences preferences, List<FamilyMember> members2, String userid) {
			members = new ArrayList<FamilyMember>(members2);
			circleId = userid;
			advance();
		}

		public boolean hasNext() {
			return nextMember != null;
		}

		public void remove() {
		}

		/**
		 * Returns the member prefetched last time, then takes members from the head of the copy,
		 * dropping each whose id equals the excluded id, until one is found or the copy is empty.
		 * Example: [me, A, B] with me excluded primes A. The next advance returns A and primes B,
		 * and the one after returns B and leaves hasNext false.
		 */
		public FamilyMember advance() {
			FamilyMember currentMember = nextMember;
			nextMember = null;

			// Skip the member whose id matches the excluded id
			while (nextMember == null && !members.isEmpty()) {
				nextMember = members.get(0);
				if (TextUtils.equals(nextMember.id, circleId)) {
					members.remove(nextMember);
					nextMember = null;
				}
			}
			// Takes the prefetched member out of the copy so the next call moves past it.
			members.remove(nextMember);

			position++;
			return currentMember;
		}

		/**
		 * Same as advance: after the last member it returns null, so callers check hasNext first.
		 */
		public FamilyMember next() {
			return advance();
		}
	}

}

/*
 * Gathers facts about the signed-in user and their circles and hands them to the Swrve SDK as
 * string attributes. It also forwards named events and builds the SDK's push and deep-link
 * callbacks. SwrveReceiver reacts to a broadcast by moving off the main thread and calling
 * updateUserProperties with the current circles. sendSwrveUserUpdate sends a broadcast limited to
 * this package. updateUserProperties scans every circle and folds the per-circle checks into flags
 * and counts, then sends them all in one map.
 */
package com.miritec.android.swrve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMember.State;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.places.PlacesProvider;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.base.DeepLinkLauncherUtils;
import com.miritec.android.AppExecutors;
import com.miritec.android.shared.utils.DisplayUtils;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.swrve.sdk.c_2;
import com.swrve.sdk.o;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwrveManager
{
	private static final String	TAG	= "SwrveManager";
	// Simple event names
	private static final String EVENT_READY_FOR_MARKETING = "ready-for-marketing";
	
	public static void sendMarketingReadyEvent()
	{
		sendEvent(EVENT_READY_FOR_MARKETING);
	}
	
	public static class SwrveReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			// The executor hop is required because updateUserProperties asserts it is not on the
			// main thread, and it also runs a content-provider query.
			AppExecutors.getExecutor().execute(new Runnable()
			{				
				@Override
				public void run()
				{
					updateUserProperties(CirclesManager.getInstance(context).getCircles(), context);
				}
			});
		}
	}

	private static boolean hasNoTwoDigitNumber(String str)
	{
		// Matches any digit 1-9 followed directly by another digit. So "level-12" is rejected,
		// while "level-5" and "level-05" pass, since 0 cannot start the pair.
		return !str.matches("(.*)[1-9][0-9](.*)");
	}
	
	public static void sendEvent(String event)
	{
		c_2 sdk = o.a();
		// The event is dropped silently when o.a() returns null or the name fails the digit check.
		if (sdk != null && hasNoTwoDigitNumber(event))
		{
			sdk.a(event);
		}
	}
	
	public static void updateUserProperties(final Circles circles, Context ctx)
	{				
		DisplayUtils.assertNotMainThread();
		boolean hasCircles = false;
		boolean isAdmin = false;
		boolean hasMultipleActiveMembers = false;
		boolean hasPlaces = false;
		boolean hasPremium = false;
		boolean isLoggedIn = false;
		boolean hasSadCircle = false;
		boolean hasLonelyCircle = false;
		// cleared once a circle without places data is found
		boolean hasValidCircles = true;
		int countInvitedMembers = 0;
		int countPlaces = 0;
		int countCircles = 0;
		boolean isDetecting = false;
		boolean hasPlaceAlerts = false;
		
		boolean hasFreePremium = false;
		boolean hadFreePremium = false;
		boolean hasPhoto = false;
		String highestSku = null;
		
		c_2 sdk = o.a();
		// A non-null but empty circle list still counts as hasCircles; countCircles is then 0 and
		// the loop body never runs.
		hasCircles = (circles != null) ? true : false;
		isLoggedIn = isUserLoggedIn(ctx);
		UserManager mgr = UserManager.getInstance(ctx);
		String userId = mgr.getUserId();
	
		if (hasCircles && isLoggedIn)
		{
			countCircles = circles.size();
			for (Circle circle : circles)
			{
				// Premium status and the highest SKU are gathered from every circle, even after
				// hasValidCircles has turned false.
				if (!hasPremium)
				hasPremium = isCirclePremium(circle);
				
				highestSku = PremiumInAppBillingManager.getHigherSku(circle.getSkuId(), highestSku);
				
				// each of the coming property checks is on if one of the circles has it 
				if (hasValidCircles)
				{
					// Once any circle lacks places data, later circles skip these checks and the
					// whole block of circle attributes below is left out. Partial results are
					// therefore never sent.
					if (circle.hasPlacesData())
					{
						isAdmin = isAdmin ? true : isAdminInCircle(circle, userId);
						hasMultipleActiveMembers = hasMultipleActiveMembers ? true : hasMultipleActiveMembers(circle);
						hasPlaces = hasPlaces ? true : hasPlaces(circle);
						hasPhoto = hasPhoto ? true : hasAvatar(circle,userId);
						
						// only these properties are checked per circle if just has one circle
						if (countCircles == 1)
						{
							// These values are only filled when there is exactly one circle. With
							// two or more, the pending and place counts stay 0 and both circle
							// flags stay false.
							countInvitedMembers = countInvitedMembers(circle);
							countPlaces = countCirclePlaces(circle);
							hasSadCircle = isAllOtherMembersInvited(circle.getMemberCount(), countInvitedMembers);
							hasLonelyCircle = isLonelyCircle(circle.getMemberCount());
						}
							
					}
					else
						hasValidCircles = false;
				}
			}

			hasPlaceAlerts = hasArrivalPlaces(ctx);
			
			isDetecting = DriverBehaviorService.isDriveAnalysisActive(ctx);
			
			ShareAppData shareAppData = mgr.getSharedWithData();
			if (shareAppData != null)
			{
				// Current free premium needs both a premium circle and the shared-app flag, while
				// hadFreePremium needs only a positive earned count.
				hasFreePremium = hasPremium && shareAppData.aIsPremium;
				hadFreePremium = shareAppData.aFreePremiumEarned > 0 ? true : false;
				Logger.d(TAG, "Incentivised sharing values read: hasFreePremium = " + hasFreePremium + "  hadFreePremium = " + hadFreePremium);
			}
		}
		
		Map<String, String> attributes = null;
		attributes = new HashMap<String, String>();
		// These two entries are sent in every case, so a logged-out user still produces a
		// two-entry map.
		attributes.put("isLoggedIn", String.valueOf(isLoggedIn));
		attributes.put("isMainApp", String.valueOf(false));
		if (isLoggedIn)
		{
			attributes.put("life360UserId", UserManager.getInstance(ctx).getUserId());
			if (hasCircles && hasValidCircles)
			{
				attributes.put("isAdmin", String.valueOf(isAdmin));
				attributes.put("isActive", String.valueOf(hasMultipleActiveMembers));
				attributes.put("hasPlace", String.valueOf(hasPlaces));
				attributes.put("hasPlaceAlerts ", String.valueOf(hasPlaceAlerts));
				attributes.put("countPendingMembers", String.valueOf(countInvitedMembers));
				attributes.put("countPlaces", String.valueOf(countPlaces));
				attributes.put("countCircles", String.valueOf(countCircles));
				attributes.put("hasSadCircle", String.valueOf(hasSadCircle));
				attributes.put("hasLonelyCircle", String.valueOf(hasLonelyCircle));
				attributes.put("hasFreePremium", String.valueOf(hasFreePremium));
				attributes.put("hadFreePremium", String.valueOf(hadFreePremium));
				attributes.put("hasPhoto", String.valueOf(hasPhoto));
				attributes.put("isDetecting", String.valueOf(isDetecting));
			}
			// Unlike the block above, this does not depend on hasValidCircles, so premium data is
			// sent even when circle attributes are withheld.
			if (circles != null)
			{
				attributes.put("hasPremium",String.valueOf(hasPremium));
				if(highestSku != null)
				{
					attributes.put("hasPremiumByTier", (PremiumInAppBillingManager.getSwrvePremiumTierProperty(highestSku)));
				}
			}
		}
		if (sdk != null && attributes != null)
		{
			try
			{
				sdk.a(attributes);
			}
			catch(NullPointerException e)
			{
				// An NPE thrown inside the SDK call is reported silently and swallowed, so the
				// background task does not crash.
				Life360SilentException.report(e);
			}
		}
	}

	private static boolean isAdminInCircle(Circle circle, String userId)
	{
		if (userId != null)
		{
			FamilyMember me = circle.getFamilyMember(userId);
			if (me != null)
				return me.isAdmin();
		}
		return false;
	}

	private static boolean hasMultipleActiveMembers(Circle circle)
	{
		List<FamilyMember> members = circle.getFamilyMembers();
		int activeMemberCount = 0;
		
		if (members != null)
		{
			for (FamilyMember m : members)
			{
				State s = m.getState();
				
				// if we have at least two active members in a single circle write it in user attributes
				if (s == State.ACTIVE || s == State.STALE)
					++activeMemberCount;
				// ACTIVE and STALE both count, and the loop returns at the second match. For
				// example, states ACTIVE, INVITED, STALE return true at the third member.
				if (activeMemberCount >= 2)
					return true;
			}
		}

		return false;
	}
	
	private static boolean hasPlaces(Circle circle)
	{
		Places places = circle.getPlaces();
		return (places != null && places.size() > 0);
	}
	
	private static boolean hasAvatar(Circle circle, String userId) 
	{
		// The user must be a member of this circle. An avatar counts only when its string is
		// neither null nor empty.
		FamilyMember me = circle.getFamilyMember(userId);
		if (me != null)
			return !TextUtils.isEmpty(me.avatar);
		
		return false;
	}
	
	private static boolean isCirclePremium(Circle circle)
	{
		return circle.isPremium();
	}
	
	private static boolean isUserLoggedIn(Context ctx)
	{
		return User.isAuthenticated(ctx);
	}

	public static com.swrve.sdk.gcm.c_2 createPushListener(Activity activity)
	{
		return new SwrvePushListener(activity);
	}

	public static com.swrve.sdk.e.a_2 createDeepLinkHandler(final Activity activity)
	{
		return new com.swrve.sdk.e.a_2()
		{
			@Override
			public void a(String uriString)
			{
				// The activity captured at creation is passed on, together with both the raw
				// string and its parsed Uri.
				DeepLinkLauncherUtils.launchFromAction(activity, uriString, Uri.parse(uriString));
			}
		};
	}
	
	private static int countInvitedMembers(Circle circle)
	{
		int countInvitedMembers = 0;
		
		List<FamilyMember> familyMembers = circle.getFamilyMembers();

		for (FamilyMember member : familyMembers)
		{
			if (member.getState() == State.INVITED)
				++countInvitedMembers;
		}
		
		return countInvitedMembers;
	}
	
	private static int countCirclePlaces(Circle circle)
	{
		return (circle != null && circle.getPlaces() != null) ? circle.getPlaces().size() : 0;
	}
	
	private static boolean isAllOtherMembersInvited(int totalMembers, int invitedMembers)
	{
		// With 3 members and 2 invited this is true, because only the user is not pending. With 1
		// member and 0 invited it is false, since at least one invite is required.
		return invitedMembers > 0 && invitedMembers == (totalMembers - 1);		
	}
	
	private static boolean isLonelyCircle(int memberCount)
	{
		return (memberCount == 1);
	}
	
	private static boolean hasArrivalPlaces(Context ctx)
	{
		// Only _id is fetched because just the count of places with arrives = 1 matters. A null
		// cursor falls through to false.
		Cursor cursor = ctx.getContentResolver().query(PlacesProvider.CONTENT_URI, 
															new String[]{"_id"}, 
															"arrives = 1", 
															null,
															null);
		try
		{
			if (cursor != null) 
			{
				return cursor.getCount() > 0;
			}
		}
		finally
		{
			// The cursor is closed in finally, so it is released even when the count is returned
			// from inside the try.
			if (cursor != null)
				cursor.close();			
		}
		
		return false;
	}
	
	public static void sendSwrveUserUpdate(Context context)
	{
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SWRVE_USER_UPDATE");
		context.sendBroadcast(intent);	
	}
}

/*
 * Connects the phone app to a watch companion through broadcasts that carry DataObject JSON.
 * Request broadcasts are parsed, filtered by package name and dispatched by type in
 * handleDataObject, which starts services, dials, hangs up calls or runs map tasks. Phone-state
 * broadcasts re-register one shared call-state listener. Every other action goes to
 * buildDataObject, which turns it into a response DataObject that sendDataObject broadcasts. The
 * static sendAvatarResponse and sendMapResponse let other code reply the same way, with the JSON
 * in one string extra of the response action.
 */
package com.miritec.android.samsung.watch;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.services.CheckInService;
import com.miritec.android.services.MessagingService;
import com.miritec.android.services.PanicService;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BProjectMainAppReceiver extends BroadcastReceiver {

	private static final String TAG = BProjectMainAppReceiver.class.getSimpleName();

	/**
	 * Shared across receiver instances so that each phone-state broadcast can unregister the
	 * listener registered by the one before it.
	 */
	private static PhoneStateListener sCallStateListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "onReceive action:" + intent.getAction());
		if(intent.getExtras() != null)
			Log.i(TAG, "onReceive bundle keyset: " + intent.getExtras().keySet());
		
		if(intent.getAction().equals("com.miritec.android.watch.ACTION_DATAOBJECT_REQUEST")) {
			String dataobject = intent.getStringExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON");
			if(dataobject != null) {
				DataObject data = DataObject.fromJson(dataobject);
				if(data != null) {
					String pack = data.getPackageName();
					// A request with no package name is accepted. A request that names a package
					// is handled only when it names this app, so requests aimed at another app
					// using the same action are ignored.
					boolean callRightPackage = pack != null ? pack.equals(context.getPackageName()) : true;
					if(callRightPackage) {
						handleDataObject(data, context);
					}
				}
			}
		} else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(sCallStateListener != null) {
				// LISTEN_NONE detaches the old listener before the new one is registered, so
				// repeated phone-state broadcasts never stack up listeners.
				tm.listen(sCallStateListener, PhoneStateListener.LISTEN_NONE);
			}
			sCallStateListener = new PhoneStateListenerImpl(this, context);
			tm.listen(sCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} else {
			// buildDataObject returns null for actions it does not recognise, and sendDataObject
			// drops null, so unmatched broadcasts send nothing.
			sendDataObject(context, buildDataObject(intent, context));
		}		
	}
	
	/**
	 * Serializes the data and broadcasts it under the response action. Nothing is sent for null
	 * data or below API level 12, the level that introduced FLAG_INCLUDE_STOPPED_PACKAGES, which
	 * lets the broadcast reach packages in the stopped state.
	 */
	public static void sendDataObject(Context context, DataObject data) {
		if(data != null && Build.VERSION.SDK_INT >= 12) {
			String jsonResponse = DataObject.toJson(data).toString();
			Log.i(TAG, "DataObject before converting to JSON: " + data);
			Log.i(TAG, "Response to Provider app via Intent:" + jsonResponse);
			Intent responceToWatch = new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE");
			responceToWatch.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			responceToWatch.putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", jsonResponse);
			context.sendBroadcast(responceToWatch);
		}
	}

	/**
	 * The address field carries the encoded image here, and the user id tells the receiver which
	 * member the image belongs to.
	 */
	public static void sendAvatarResponse(Context context, String userId, String encodedImage) {
		DataObject avatarResponse = new DataObject("life360-image-avatar-rsp", context.getPackageName(), 1);
		avatarResponse.setUserId(userId);
		avatarResponse.setAddress(encodedImage);
		sendDataObject(context, avatarResponse);
	}
	
	/**
	 * Reuses the address field for the encoded map image and echoes the coordinates so the reply
	 * can be matched to the request.
	 */
	public static void sendMapResponse(Context context, double latitude, double longitude, String encodedImage) {		
		DataObject avatarResponse = new DataObject("life360-map-rsp", context.getPackageName(), 1);
		avatarResponse.setLatitude(latitude);
		avatarResponse.setLongitude(longitude);
		avatarResponse.setAddress(encodedImage);
		sendDataObject(context, avatarResponse);
	}
	
	/**
	 * Matches the action by substring, in the fixed order below, and the first match wins. Returns
	 * null when no branch matches or when the matching branch's required extras are missing.
	 */
	private DataObject buildDataObject(Intent intent, Context context) {
		DataObject data = null;
		// Each extra is copied only when present, so an absent extra leaves the DataObject's own
		// default rather than writing false or null.
		if(intent.getAction().contains(".sap.UPDATE_WATCH_DATA")) {
			data = new DataObject("life360-data-rsp", context.getPackageName(), 1);
			if(intent.hasExtra("com.miritec.service.WATCH.IS_LOGED_IN")) {
				data.setLoggedIn(intent.getBooleanExtra("com.miritec.service.WATCH.IS_LOGED_IN", false));
			}
			String myUser = null;
			if(intent.hasExtra("com.miritec.service.WATCH.USER_ID")) {
				myUser = intent.getStringExtra("com.miritec.service.WATCH.USER_ID"); 
			}
			if(intent.hasExtra("com.miritec.service.WATCH.IS_PREMIUM_USER")) {
				data.setPremiumUser(intent.getBooleanExtra("com.miritec.service.WATCH.IS_PREMIUM_USER", false));
			}
			if(intent.hasExtra("com.miritec.service.WATCH.FAMILY_MEMBERS")) {
				List<BProjectFamilyMember> members = new ArrayList<BProjectFamilyMember>();
				List<FamilyMember> parcelables = intent.getParcelableArrayListExtra("com.miritec.service.WATCH.FAMILY_MEMBERS");
				for(FamilyMember member : parcelables) {
					// A member is flagged as the current user when its id equals the USER_ID
					// extra. Without that extra myUser is null and no member is flagged.
					members.add(BProjectMemberMapper.map(member, member.getId().equals(myUser)));
				}
				data.setFamilyMembers(members);
			}
			if(intent.hasExtra("com.miritec.service.WATCH.QUICKNOTES")) {
				List<String> notes = new ArrayList<String>();
				// The notes are copied into a new list instead of storing the extra's list
				// directly.
				notes.addAll(intent.getStringArrayListExtra("com.miritec.service.WATCH.QUICKNOTES"));
				data.setQuickNotes(notes);
			}
			if(intent.hasExtra("com.miritec.service.WATCH.CIRCLES")) {
				data.setCircles(intent.getParcelableArrayListExtra("com.miritec.service.WATCH.CIRCLES"));
			}
		} else if(intent.getAction().contains(".CHAT_UPDATE")) {
			if(intent.getExtras() != null) {
				// A missing MESSAGE_TYPE defaults to 1. Types 1 and 2 build the same response
				// apart from the type value, and any other type leaves data null.
				int messageType = intent.getIntExtra("com.miritec.service.MESSAGE_TYPE", 1);
				switch (messageType) {
				case 1:
					// MESSAGE_SENT is checked before MESSAGE_FAILED, so it wins if both are
					// present, and with neither present data stays null. Only a success reply
					// attaches the current member from CircleStore.
					if(intent.getExtras().containsKey("com.miritec.service.MESSAGE_SENT")) {
						FamilyMember user = CircleStore.getInstance(context).getCurrentMember();
						BProjectFamilyMember me = BProjectMemberMapper.map(user, true);
						data = new DataObject("life360-message-rsp", context.getPackageName(), 1);
						data.setSuccess(true);
						data.setMessageType(1);
						data.setMember(me);
					} else if(intent.getExtras().containsKey("com.miritec.service.MESSAGE_FAILED")) {
						data = new DataObject("life360-message-rsp", context.getPackageName(), 1);
						data.setSuccess(false);
						data.setMessageType(1);
					}
					break;
				case 2:
					if(intent.getExtras().containsKey("com.miritec.service.MESSAGE_SENT")) {
						FamilyMember user = CircleStore.getInstance(context).getCurrentMember();
						BProjectFamilyMember me = BProjectMemberMapper.map(user, true);
						data = new DataObject("life360-message-rsp", context.getPackageName(), 1);
						data.setSuccess(true);
						data.setMessageType(2);
						data.setMember(me);
					} else if(intent.getExtras().containsKey("com.miritec.service.MESSAGE_FAILED")) {
						data = new DataObject("life360-message-rsp", context.getPackageName(), 1);
						data.setSuccess(false);
						data.setMessageType(2);
					}
					break;
				default:
					break;
				}
			}
		} else if(intent.getAction().contains(".sap.CALL_STATUS")) {
			Log.i(TAG, "getDataObject : action contains .sap.CALL_STATUS");
			if(intent.getExtras() != null) {
				if(intent.getExtras().containsKey(".sap.EXTRA_CALLING_STATUS")){
					// The key was checked just above, so the -10 default applies only if the
					// stored value is not an int. The switch only logs, and the raw status,
					// including values outside the three call states, is sent.
					int callStatus = intent.getIntExtra(".sap.EXTRA_CALLING_STATUS", -10);
					switch (callStatus) {
					case TelephonyManager.CALL_STATE_IDLE:
						Log.i(TAG, "CALL_STATE_IDLE");
						break;

					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.i(TAG, "CALL_STATE_OFFHOOK");
						break;

					case TelephonyManager.CALL_STATE_RINGING:
						Log.i(TAG, "CALL_STATE_RINGING");
						break;
					}
					data = new DataObject("life360-call-rsp", context.getPackageName(), 1);
					data.setCallStatus(callStatus);
				}
			}
		} else if(intent.getAction().contains(".sap.WATCH_NOTIFICATION")) {
			Log.i(TAG, "getDataObject : action contains .sap.WATCH_NOTIFICATION");
			if(intent.getExtras() != null) {
				String type = null;
				if(intent.getExtras().containsKey("com.miritec.push.TYPE")) {
					type = intent.getStringExtra("com.miritec.push.TYPE");
				}				
				String userId = null;
				if(intent.getExtras().containsKey("com.miritec.push.USER_ID")) {
					userId = intent.getStringExtra("com.miritec.push.USER_ID");
				}
				String circleId = null;
				if(intent.getExtras().containsKey("com.miritec.push.CIRCLE_ID")) {
					circleId = intent.getStringExtra("com.miritec.push.CIRCLE_ID");
				}
				String message = null;
				if(intent.getExtras().containsKey("com.miritec.push.MESSAGE")) {
					message = intent.getStringExtra("com.miritec.push.MESSAGE");
				}
				String header = null;
				if(intent.getExtras().containsKey("com.miritec.push.HEADER")) {
					header = intent.getStringExtra("com.miritec.push.HEADER");
				}
				String extra = null;
				if(intent.getExtras().containsKey("com.miritec.push.PUSH_EXTRA")) {
					extra = intent.getStringExtra("com.miritec.push.PUSH_EXTRA");
				}
				// Header, message and user id are required. Type, circle id and extra may be null
				// in the response.
				if(header != null & message != null & userId != null) {
					data = new DataObject("life360-notification-rsp", context.getPackageName(), 1);
					data.setType(type);
					data.setUserId(userId);
					data.setCircleId(circleId);
					data.setMessage(message);
					data.setHeader(header);
					data.setExtra(extra);
				}
			}
		} else if(intent.getAction().contains("com.miritec.android.ui.UPDATE_ACTION")) {
			Log.i(TAG, "getDataObject : action contains com.miritec.android.ui.UPDATE_ACTION");
			// UPDATE_ERROR is checked first, so an error update never becomes a refresh request,
			// even when FAMILY_INFO_CHANGED is true.
			if(intent.hasExtra("com.miritec.service.UPDATE_ERROR")) {
				data = new DataObject("life360-internet-connection-lost-rsp", context.getPackageName(), 1);
			} else if(intent.getBooleanExtra("com.miritec.service.FAMILY_INFO_CHANGED", false)) {
				data = new DataObject("life360-update-data-req", context.getPackageName(), 1);
			}
		} else if(intent.getAction().contains(".sap.DENY_TO_GET_LIVE_ADVISOR_NUMBER")) {
			data = new DataObject("life360-unable-to-get-liveadvisor-phone-number-rsp", context.getPackageName(), 1);
		} else if(intent.getAction().contains(".sap.COULD_NOT_RETREAVE_PHONE_NUMBER_CHECK_INTERNET")) {
			data = new DataObject("life360-could-not-retreave-phone-number-check-internet-rsp", context.getPackageName(), 1);
		} else if(intent.getAction().contains(".sap.LOGED_IN_SUCCEEDED")) {
			data = new DataObject("life360-loged-in-success-rsp", context.getPackageName(), 1);
		} else if(intent.getAction().contains(".sap.LOGOUT_SUCCEEDED")) {
			data = new DataObject("life360-logout-success-rsp", context.getPackageName(), 1);
		} else if(intent.getAction().contains(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
			data = new DataObject("life360-circles-rsp", context.getPackageName(), 1);
		} else if(intent.getAction().contains(".sap.RECEIVING_ACTIVE_CIRCLE_FINISHED")) {
			// BProjectResultReceiver broadcasts this action with the service's result code. Only
			// code 1 asks for a refresh; a missing code defaults to 2, which sends nothing.
			int resultCode = intent.getIntExtra("com.miritec.service.EXTRA_WATCH_RESULT_CODE", 2);
			if(resultCode == 1){
				data = new DataObject("life360-update-data-req", context.getPackageName(), 1);
			}
		} else if (intent.getAction().contains(".sap.CALL_PHONE_FROM_WATCH")) {
			String number = intent.getStringExtra(".sap.EXTRA_PHONE_NUMBER");
			if (number != null) {
				data = new DataObject("life360-call-from-watch-rsp", context.getPackageName(), 1);
				data.setPhoneNumber(number);
			}
		} 

		return data;
	}
	
	/**
	 * Ends the active call by reflectively calling getITelephony on the TelephonyManager and then
	 * endCall on the object it returns. Both lookups use getDeclaredMethod, so they find only
	 * methods declared on the runtime class itself. Any failure is rethrown to the caller.
	 */
	public static void hangUpCall(Context context) throws Exception {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> classTelephony = Class.forName(manager.getClass().getName());
			Method method = classTelephony.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			Object telephony = method.invoke(manager);
			Method endCall = telephony.getClass().getDeclaredMethod("endCall");
			endCall.setAccessible(true);
			endCall.invoke(telephony);
		} catch (Exception e) {
			throw e;
		}	
	}
	
	
	/**
	 * Each request type is tested in its own if. Because types are compared with equals, at most
	 * one branch runs per call.
	 */
	private void handleDataObject(DataObject data, Context context) {
		String toastText = "onReceive :" + data;
		Log.i(TAG, toastText);
		if (data.getType().equals("life360-finish-call-req")) {
			Log.i(TAG, "DataObject mode : " + data.getType());
			String msg = "Call HangUp failed";
			try {
				BProjectMainAppReceiver.hangUpCall(context);
			} catch (Exception e) {
				msg = "Call HangUp failed";
				Log.e(TAG, msg);
				e.printStackTrace();
			}
			// The call-status reply of 1 is sent after the hang-up attempt whether or not it
			// threw. It is broadcast directly instead of through sendDataObject, so it has no
			// API-level check and no stopped-packages flag.
			DataObject responce = new DataObject("life360-call-rsp", context.getPackageName(), 1);
			responce.setCallStatus(1);
			String jsonResponse = DataObject.toJson(responce).toString();
			Intent responceToWatch = new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE");
			responceToWatch.putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", jsonResponse);
			context.sendBroadcast(responceToWatch);
		} 
		
		if (data.getType().equals("life360-start-call-911-req")) {
			// Passes "911" to DensityUtils.dialNumber, then replies with call status 1 in the same
			// direct-broadcast form.
			DensityUtils.dialNumber(context, "911");
			DataObject responce = new DataObject("life360-call-rsp", context.getPackageName(), 1);
			responce.setCallStatus(1);
			String jsonResponse = DataObject.toJson(responce).toString();
			Intent responceToWatch = new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE");
			responceToWatch.putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", jsonResponse);
			context.sendBroadcast(responceToWatch);
		} 
		
		if (data.getType().equals("life360-image-avatar-req")) {
			BProjectMemberMapper.fetchAvatar(context, data.getUserId());
		} 
		
		if (data.getType().equals("life360-map-req")) {
			MapRequestTask mapTask = new MapRequestTask(context, data.getLatitude(), data.getLongitude(), data.getAddress(), data.getZoom(), data.getRadius());
			mapTask.execute();
		} 
		
		if (data.getType().equals("life360-data-req")) {
			// Starts BProjectService with a PendingIntent that broadcasts the UPDATE_WATCH_DATA
			// action, which buildDataObject turns into the data response. FLAG_CANCEL_CURRENT
			// cancels any earlier matching pending broadcast, so only the newest one is live, and
			// the request version is passed along.
			Intent updateServiceIntent = new Intent(context, BProjectService.class); 
			updateServiceIntent.setAction(context.getPackageName() + ".service.WATCH_DATA");
			Intent clientListenerIntent = new Intent(context.getPackageName() + ".sap.UPDATE_WATCH_DATA");
			PendingIntent clientPendingListenerIntent = PendingIntent.getBroadcast(context, 0, clientListenerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			updateServiceIntent.putExtra("com.miritec.service.EXTRA_LISTENER_INTENT", clientPendingListenerIntent);
			updateServiceIntent.putExtra("com.miritec.service.EXTRA_MODEL_VERSION", data.getVersion());
			context.startService(updateServiceIntent);
		} 
		
		if (data.getType().equals("life360-message-req")) {
			String circleId = data.getCircleId();
			// A request without a circle id falls back to the active circle from CircleStore.
			if (circleId == null) {
				circleId = CircleStore.getInstance(context).getActiveCircleId();
			}
			// Action type 0 sends the text through MessagingService, 1 starts a check-in and 2
			// starts PanicService. The last two also log an analytics event, and other values are
			// ignored.
			switch (data.getActionType()) {
			case 0:
				Intent intent = new Intent(context, MessagingService.class);
				intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SEND_MESSAGE");
				intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
				intent.putExtra(".CustomIntent.EXTRA_MESSAGE", data.getMessage());
				intent.putExtra(".CustomIntent.EXTRA_DELETE_ON_FAIL", true);
				context.startService(intent);
				break;
			case 1:
				Intent checkinIntent = CheckInService.createCheckInIntent(context, circleId, null);
				context.startService(checkinIntent);
				String checkinAction = "checkin-update-location";
				Analytics.logEvent(checkinAction);
				break;
			case 2:
				Intent panicIntent = PanicService.createPanicIntent(context, circleId);
				context.startService(panicIntent);
				String panicAction = "panic-update-location";
				Analytics.logEvent(panicAction);
				break;
			default:
				break;
			}
		} 
		
		if (data.getType().equals("life360-call-start-live-advisor-req")) {
			String circleId = data.getCircleId();
			if (circleId == null) {
				circleId = CircleStore.getInstance(context).getActiveCircleId();
			}
			// Any nonzero request version asks the service to place the call from the watch, and
			// version 0 leaves the flag false.
			boolean isNeedCallFromWatch = data.getVersion() != 0;
			Intent updateServiceIntent = new Intent(context, BProjectService.class); 
			updateServiceIntent.setAction(context.getPackageName() + ".service.CALL_LIVE_ADVISOR");
			updateServiceIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
			updateServiceIntent.putExtra(".sap.EXTRA_IS_NEED_CALL_FROM_WATCH", isNeedCallFromWatch);
			context.startService(updateServiceIntent);
		}
	}
}

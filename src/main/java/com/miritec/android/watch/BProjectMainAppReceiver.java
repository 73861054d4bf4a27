/*
 * Bridges a watch companion app and the main app over broadcasts. Watch requests arrive as a JSON
 * extra on the data-object request action. They are parsed into a WatchDataObject and, when
 * addressed to this package or to no package, dispatched to services, the dialer, the avatar
 * helper or a map task. Other broadcasts from the app's own services (watch data, chat, call
 * status, notifications, update results) are turned by buildResponse into a WatchDataObject, which
 * sendResponse serializes to JSON and broadcasts back on the response action. Phone-state
 * broadcasts install one static PhoneStateListener that forwards call-state changes to the watch,
 * and the static helpers let other classes push avatar and map images the same way.
 */
package com.miritec.android.watch;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.emergency_contacts.PanicService;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BProjectMainAppReceiver extends BroadcastReceiver {

	/**
	 * Static so that a later phone-state broadcast, which is handled by a new receiver instance,
	 * can unregister the previous listener before registering a new one; without it every such
	 * broadcast would add another listener and each call-state change would be reported several
	 * times.
	 */
	private static PhoneStateListener sCallStateListener;

	@Override
	public void onReceive(final Context context, Intent intent) {
    	WatchDataObject dataObject = null;
		String msg ="" + intent.getAction();
        if (intent.getExtras()!=null)
        	msg ="onReceive bundle keyset: "+intent.getExtras().keySet();
		// A missing JSON extra, or a parse that yields null, leaves dataObject null and the
		// request is dropped without any reply.
		if (intent.getAction().equals("com.miritec.android.watch.ACTION_DATAOBJECT_REQUEST")){
			String json = intent.getStringExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON");
    		if (json!=null)
    			dataObject = WatchDataObject.parse(json);
    		if (dataObject!=null){
    			// A data object with no package name is accepted by any receiver; otherwise it
    			// must name this app's package, and a request naming another package is ignored
    			// here.
    			boolean isForCurrentPackage = (dataObject.getLife360PackageName()==null?true:dataObject.getLife360PackageName().equals(context.getPackageName()) );
    			if (isForCurrentPackage)
    				dispatchRequest(dataObject, context);
    		}
		}else if (intent.getAction().equals("android.intent.action.PHONE_STATE")){ // other action to receive call state 
	        // The old listener is switched to LISTEN_NONE before a fresh one, capturing the
	        // current context, is registered with LISTEN_CALL_STATE.
	        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (sCallStateListener != null)
	        	telephony.listen(sCallStateListener, PhoneStateListener.LISTEN_NONE);
	        sCallStateListener = new PhoneStateListener() {
	              @Override
	              public void onCallStateChanged(int state, String incomingNumber) {
	          		// Each call-state change becomes a call response carrying the TelephonyManager
	          		// state integer unchanged.
	          		WatchDataObject response = new WatchDataObject("life360-call-rsp", context.getPackageName(), 1);
		    		response.setPhoneCallState(state);
		    		sendResponse(context, response);
	              }
	          };
	        telephony.listen(sCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}else{
			// Any other action goes through buildResponse; unrecognised actions, or recognised
			// ones with incomplete extras, yield null and sendResponse then sends nothing.
			WatchDataObject response = buildResponse(intent, context);
			sendResponse(context, response);
		}
	}
	/**
	 * Nothing is sent for a null response or below API 12 (Honeycomb MR1), the level that added
	 * FLAG_INCLUDE_STOPPED_PACKAGES; that flag lets the broadcast reach a companion app that has
	 * not run since install or a force stop.
	 */
	public static void sendResponse(Context context, WatchDataObject response){
		if (response!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
			com.google.gson.JsonObject respMap = WatchDataObject.toMap(response);
			String json = respMap.toString();
			String msg ="DataObject before converting to JSON: "+response;
			msg ="Response to Provider app via Intent:"+json;
            Intent intent = new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", json);
            context.sendBroadcast(intent);
		}
	}
    
    /**
     * Wraps one user's base64 image in an avatar response; the image travels in the imageJson
     * field.
     */
    public static void sendAvatarResponse(Context context, String userId, String base64data){
		WatchDataObject response = new WatchDataObject("life360-image-avatar-rsp", context.getPackageName(), 1);
		response.setUserId(userId);
		response.setImageJson(base64data);
		sendResponse(context, response);
    }

    /**
     * Same as the avatar reply, but the map image is tagged with the latitude and longitude it was
     * rendered for.
     */
    public static void sendMapResponse(Context context, double lat, double lng, String base64data){
		WatchDataObject response = new WatchDataObject("life360-map-rsp", context.getPackageName(), 1);
		response.setLat(lat);
		response.setLng(lng);
		response.setImageJson(base64data);
		sendResponse(context, response);
    }
    
    /**
     * Chooses the response by testing, in the order written, which marker the action contains;
     * contains() rather than equals() lets package-prefixed actions match. The first matching
     * branch decides, and a branch whose extras are missing or incomplete falls through to the
     * final null.
     */
    private WatchDataObject buildResponse(Intent intent, Context context){

    	// Unpacks the extras BProjectService puts on its listener intent; each field is copied
    	// only when its extra is present, so absent extras leave the response's defaults.
    	if (intent.getAction().contains(".sap.UPDATE_WATCH_DATA")){ // data response from BProjectService
    		WatchDataObject response = new WatchDataObject("life360-data-rsp", context.getPackageName(), 1);

			if (intent.hasExtra("com.miritec.service.WATCH.IS_LOGED_IN"))
				response.setLogedIn(intent.getBooleanExtra("com.miritec.service.WATCH.IS_LOGED_IN", false));
			
			// Used only to flag which family member in the list is the current user; if it stays
			// null no member is flagged.
			String userId = null;
			if (intent.hasExtra("com.miritec.service.WATCH.USER_ID"))
				userId = intent.getStringExtra("com.miritec.service.WATCH.USER_ID");
			
			if (intent.hasExtra("com.miritec.service.WATCH.IS_PREMIUM_USER"))
				response.setPremiumAccount(intent.getBooleanExtra("com.miritec.service.WATCH.IS_PREMIUM_USER", false));
			
			if (intent.hasExtra("com.miritec.service.WATCH.FAMILY_MEMBERS")){
				List<BProjectFamilyMember> watchmembers = new ArrayList<BProjectFamilyMember>();
				// Requires every member id to be non-null, since equals is called on it.
				List<FamilyMember> members = intent.getParcelableArrayListExtra("com.miritec.service.WATCH.FAMILY_MEMBERS");
				for (FamilyMember member: members){
					BProjectFamilyMember fMember = WatchAvatarHelper.toWatchFamilyMember(member, member.getId().equals(userId));
					watchmembers.add(fMember);
				}
				response.setFamilyMembers(watchmembers);
			}

			if (intent.hasExtra("com.miritec.service.WATCH.QUICKNOTES")){
				List<String> quickNotes = new ArrayList<String>();
				// Copied into a new list so the response owns its own ArrayList.
				quickNotes.addAll(intent.getStringArrayListExtra("com.miritec.service.WATCH.QUICKNOTES"));
				response.setQuickNotes(quickNotes);
			}
			
			if (intent.hasExtra("com.miritec.service.WATCH.CIRCLES"))
				response.setCircles(intent.getParcelableArrayListExtra("com.miritec.service.WATCH.CIRCLES"));

			return response;
        }else if (intent.getAction().contains(".CHAT_UPDATE")){
        	// Only message type 2 is reported; the sent key is checked before the failed key, so
        	// it wins when both are present, and any other chat update returns null.
        	if (intent.getExtras()!= null && intent.getIntExtra("com.miritec.service.MESSAGE_TYPE", -1) == 2){
        		if (intent.getExtras().containsKey("com.miritec.service.MESSAGE_SENT")){
        			// A successful send also reports the current user as the active member,
        			// flagged as self; the failure response carries no member.
        			FamilyMember currentMember = CirclesManager.getInstance(context).getMeFamilyMember();
            		BProjectFamilyMember wmember = WatchAvatarHelper.toWatchFamilyMember(currentMember, true);

            		WatchDataObject response = new WatchDataObject("life360-message-rsp", context.getPackageName(), 1);
                	response.setMessageSent(true);
                	response.setMessageType(2); // emergency signal
                	response.setActiveFamilyMember(wmember);
            		return response;
        		}else if (intent.getExtras().containsKey("com.miritec.service.MESSAGE_FAILED")){
            		WatchDataObject response = new WatchDataObject("life360-message-rsp", context.getPackageName(), 1);
                	response.setMessageSent(false);
                	response.setMessageType(2);
            		return response;
        		}        			
        	}
   
        }else if (intent.getAction().contains(".sap.CALL_STATUS")){
        	if (intent.getExtras()!=null && intent.getExtras().containsKey(".sap.EXTRA_CALLING_STATUS")){
        		// The calling-status integer is forwarded to the watch unchanged as the phone call
        		// state.
        		int state = intent.getIntExtra(".sap.EXTRA_CALLING_STATUS", -10);
        		WatchDataObject response = new WatchDataObject("life360-call-rsp", context.getPackageName(), 1);
	    		response.setPhoneCallState(state);
                return response;
        	}
		}else if (intent.getAction().contains(".sap.WATCH_NOTIFICATION")){
        	if (intent.getExtras()!=null){
            	// All six push fields are optional extras; type, circleId and pushExtra may stay
            	// null in the response.
            	String type = null, userId = null, circleId = null, message = null, header = null, pushExtra = null; 
            	if (intent.getExtras().containsKey("com.miritec.push.TYPE"))
            		type = intent.getStringExtra("com.miritec.push.TYPE");
            	if (intent.getExtras().containsKey("com.miritec.push.USER_ID"))
            		userId = intent.getStringExtra("com.miritec.push.USER_ID");
            	if (intent.getExtras().containsKey("com.miritec.push.CIRCLE_ID"))
            		circleId = intent.getStringExtra("com.miritec.push.CIRCLE_ID");
            	if (intent.getExtras().containsKey("com.miritec.push.MESSAGE"))
            		message = intent.getStringExtra("com.miritec.push.MESSAGE");
            	if (intent.getExtras().containsKey("com.miritec.push.HEADER"))
            		header = intent.getStringExtra("com.miritec.push.HEADER");
            	if (intent.getExtras().containsKey("com.miritec.push.PUSH_EXTRA"))
            		pushExtra = intent.getStringExtra("com.miritec.push.PUSH_EXTRA");
            	// A notification is forwarded only when header, userId and message are all
            	// present; otherwise null is returned.
            	if (header!=null & userId!=null &  message!=null){
            		WatchDataObject response = new WatchDataObject("life360-notification-rsp", context.getPackageName(), 1);
            		response.setNotificationType(type);
            		response.setUserId(userId);
            		response.setCircleId(circleId);
            		response.setMessage(message);
            		response.setHeader(header);
            		response.setPushExtra(pushExtra);
                    return response;
            	}
        	}	
	    }else if (intent.getAction().contains("com.miritec.android.shared.ui.UPDATE_ACTION")){
			// An update error becomes the connection-lost response; otherwise only a family-info
			// change asks the watch to request fresh data, and any other update yields null.
			if (intent.hasExtra("com.miritec.service.UPDATE_ERROR")){
	    		return new WatchDataObject("life360-internet-connection-lost-rsp", context.getPackageName(), 1);
			}else{
				boolean isFamilyChanged =intent.getBooleanExtra("com.miritec.service.FAMILY_INFO_CHANGED", false); 
				if (isFamilyChanged){ 
		    		return new WatchDataObject("life360-update-data-req", context.getPackageName(), 1);
				}
			}
		}else if (intent.getAction().contains(".sap.DENY_TO_GET_LIVE_ADVISOR_NUMBER")){
    		return new WatchDataObject("life360-unable-to-get-liveadvisor-phone-number-rsp", context.getPackageName(), 1);
		}else if (intent.getAction().contains(".sap.COULD_NOT_RETREAVE_PHONE_NUMBER_CHECK_INTERNET")){
    		return new WatchDataObject("life360-could-not-retreave-phone-number-check-internet-rsp", context.getPackageName(), 1);
		}else if (intent.getAction().contains(".sap.LOGED_IN_SUCCEEDED")){
    		return new WatchDataObject("life360-loged-in-success-rsp", context.getPackageName(), 1);
		}else if (intent.getAction().contains(".sap.LOGOUT_SUCCEEDED")){
    		return new WatchDataObject("life360-logout-success-rsp", context.getPackageName(), 1);
		}else if (intent.getAction().contains(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")){
    		return new WatchDataObject("life360-circles-rsp", context.getPackageName(), 1);
		}else if (intent.getAction().contains(".sap.RECEIVING_ACTIVE_CIRCLE_FINISHED")){
			// The result code comes from BProjectResultReceiver; 2 is the default when the extra
			// is absent, and only code 1 becomes an update-data request, so the watch asks again
			// once the circle refresh succeeds.
			int resultCode = intent.getIntExtra("com.miritec.service.EXTRA_WATCH_RESULT_CODE", 2);
			if (resultCode==1){
	    		return new WatchDataObject("life360-update-data-req", context.getPackageName(), 1);
			}
		}else if (intent.getAction().contains(".sap.CALL_PHONE_FROM_WATCH")){
        	String phoneNumber = intent.getStringExtra(".sap.EXTRA_PHONE_NUMBER");
        	// Without a phone number nothing is sent to the watch.
        	if (phoneNumber!=null){
        		WatchDataObject response = new WatchDataObject("life360-call-from-watch-rsp", context.getPackageName(), 1);
        		response.setPhoneNumber(phoneNumber);
                return response;
        	}
        }
        return null;
    }
	/**
	 * Hangs up the current call by reflection: it calls TelephonyManager's non-public
	 * getITelephony to obtain the telephony binder object, then invokes its non-public endCall,
	 * which is why setAccessible is needed on both. Any step that is missing or refused on a given
	 * device surfaces as an exception to the caller, and dispatchRequest logs it and carries on.
	 */
	public static void endCall(Context context) throws Exception {
	    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    Class c;
	    c = Class.forName(telephony.getClass().getName());
	    Method m;
	    m = c.getDeclaredMethod("getITelephony");
	    m.setAccessible(true);
	    Object iTelephony = m.invoke(telephony);
	    m = iTelephony.getClass().getDeclaredMethod("endCall");
	    m.setAccessible(true);
	    m.invoke(iTelephony);
	}
	
	/**
	 * Runs the action for a parsed watch request by its mode string. The ifs are separate rather
	 * than chained, but each compares against a different literal, so at most one fires per call
	 * and an unknown mode does nothing; a null mode throws on the first equals.
	 */
	private void dispatchRequest(WatchDataObject dataObject, Context context) {
    	String msg ="" + dataObject;
        if (dataObject.getMode().equals("life360-finish-call-req")){
        	msg ="DataObject mode : "+dataObject.getMode();
            try {
            	endCall(context);
			} catch (Exception e) {
				Log.e("BProjectMainAppReceiver", "Call HangUp failed");
				e.printStackTrace();
			}

    		// Reports a fixed call state 1 even when endCall threw. This broadcast is built
    		// inline, without FLAG_INCLUDE_STOPPED_PACKAGES or the API check that sendResponse
    		// applies.
    		WatchDataObject response = new WatchDataObject("life360-call-rsp", context.getPackageName(), 1);
    		response.setPhoneCallState(1);
    		
    		String json = WatchDataObject.toMap(response).toString();
    		
            Intent intent = new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE");
            intent.putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", json);
            context.sendBroadcast(intent);

        }
        if (dataObject.getMode().equals("life360-start-call-911-req")){
			// Dials the number given here through AppUtils, then sends the same fixed call state 1
			// as the hang-up path.
			AppUtils.dialNumber(context, "911");
			
    		WatchDataObject response = new WatchDataObject("life360-call-rsp", context.getPackageName(), 1);
    		response.setPhoneCallState(1);
    		
    		String json = WatchDataObject.toMap(response).toString();
    		
            Intent intent = new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE");
            intent.putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", json);
            context.sendBroadcast(intent);        	
        }
        if (dataObject.getMode().equals("life360-image-avatar-req")){
    		WatchAvatarHelper.sendAvatar(context,dataObject.getUserId());
        }
        if (dataObject.getMode().equals("life360-map-req")){
    		// Map rendering runs in DownscaledImageTask; the request's position, zoom, size and
    		// density are passed through unchanged.
    		new DownscaledImageTask(context,dataObject.getLat(), dataObject.getLng(), dataObject.getZoom(), dataObject.getMapSizeDp(), dataObject.getDensity()).execute();
        }
        // BProjectService replies by sending the PendingIntent, which broadcasts this package's
        // UPDATE_WATCH_DATA action back to this receiver, where buildResponse turns its extras
        // into the data response. FLAG_CANCEL_CURRENT cancels any earlier pending intent with
        // request code 0, so only the newest request's listener stays valid. The model version
        // tells the service which payload to add.
        if (dataObject.getMode().equals("life360-data-req")){
        	Intent intent = new Intent(context, BProjectService.class);
        	intent.setAction(context.getPackageName()+".service.WATCH_DATA");
            intent.putExtra("com.miritec.service.EXTRA_LISTENER_INTENT",
                    PendingIntent.getBroadcast(context, 0,
                            new Intent(context.getPackageName()+".sap.UPDATE_WATCH_DATA"), PendingIntent.FLAG_CANCEL_CURRENT));
        	intent.putExtra("com.miritec.service.EXTRA_MODEL_VERSION", dataObject.getModelVersion());
        	AndroidUtils.startServiceSafely("BProjectMainAppReceiver_1", context, intent);
        }
        if (dataObject.getMode().equals("life360-message-req")){
			// A missing circle id falls back to the active circle id from CirclesManager.
			String circleId = dataObject.getCircleId();
			
			if (circleId==null)
				circleId = CirclesManager.getInstance(context).getActiveCircleId();
			
        	switch (dataObject.getMessageType())
        	{
        	// Type 0 sends the text as an ordinary message through MessagingService and asks it to
        	// delete the message if sending fails; type 2 enqueues a panic send for the circle and
        	// logs a metric; any other type is ignored.
        	case 0:

        		Intent sendIntent = new Intent(context, MessagingService.class);            	
        		sendIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SEND_MESSAGE");
        		sendIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        		sendIntent.putExtra(".CustomIntent.EXTRA_MESSAGE", dataObject.getMessage());
        		sendIntent.putExtra(".CustomIntent.EXTRA_DELETE_ON_FAIL", true);
        		AndroidUtils.startServiceSafely("BProjectMainAppReceiver_3", context, sendIntent);
        		break;
        		
        	case 2:
    			// start sending service
        		PanicService.enqueueSendPanic(context, circleId);
        			
        		//metrics
        		Metrics.logEvent("panic-update-location");
        		
        		break;
        	default:
        		break;
        	}
        
        }
        if (dataObject.getMode().equals("life360-call-start-live-advisor-req")){
			String circleId = dataObject.getCircleId();
			
			if (circleId==null)
				circleId = CirclesManager.getInstance(context).getActiveCircleId();
        	// Any nonzero model version sets the flag, which makes BProjectService run
        	// CallFromWatchTask and broadcast the advisor number back for the watch instead of
        	// using AdvisorNumberTask.
        	boolean isNeedCallFromWatch = (dataObject.getModelVersion()==0?false:true);  
	    	Intent intent = new Intent(context, BProjectService.class);
	    	intent.setAction(context.getPackageName() + ".service.CALL_LIVE_ADVISOR");
	    	intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
	    	intent.putExtra(".sap.EXTRA_IS_NEED_CALL_FROM_WATCH", isNeedCallFromWatch);
	    	AndroidUtils.startServiceSafely("BProjectMainAppReceiver_2", context, intent);
        }
		
	}
}

/*
 * Background service serving two start actions sent by BProjectMainAppReceiver. A live-advisor
 * call intent starts CallFromWatchTask or AdvisorNumberTask for the given circle. A watch-data
 * intent builds a reply intent carrying the login state and, for a logged-in user with an active
 * circle, the user id, quick notes and a payload chosen by model version, then sends it through
 * the caller's PendingIntent. Stale or missing circle data also triggers an active-circle refresh,
 * whose result BProjectResultReceiver broadcasts so the watch can ask again.
 */
package com.miritec.android.watch;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;

import java.util.ArrayList;
import java.util.List;

public class BProjectService extends Service {
    private static final String TAG = BProjectService.class.getSimpleName();
    /**
     * Cached circle data older than this triggers a refresh; the reply still carries the cached
     * data.
     */
    private static long updateIntervalMs = 5*60*1000; //5 min
     
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent.getAction().endsWith(".service.CALL_LIVE_ADVISOR")){
        	//get circle id for call ------------------
        	String currentCircleId = null;
        	
        	boolean isNeedCallFromWatch = intent.getBooleanExtra(".sap.EXTRA_IS_NEED_CALL_FROM_WATCH", false);
			
        			
    		currentCircleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
    		
	        // Any exception from creating or starting either task is swallowed, so a failure here
	        // sends no reply.
	        try {
	        	if (isNeedCallFromWatch)
	        		new CallFromWatchTask(currentCircleId, getApplicationContext()).execute();
	        	else
	        		new AdvisorNumberTask(currentCircleId, getApplicationContext()).execute();
			} catch (Exception e) {}
	        
        }else if (intent.getAction().endsWith(".service.WATCH_DATA")){
            PendingIntent listener = intent.getParcelableExtra("com.miritec.service.EXTRA_LISTENER_INTENT");
        	int modelVersion = intent.getIntExtra("com.miritec.service.EXTRA_MODEL_VERSION", 0);
        	Intent extensionIntent = new Intent();
        	// Copies the incoming extras, including the listener PendingIntent and model version,
        	// onto the reply; the explicit puts that follow override any same-named keys.
        	if (intent.getExtras()!=null && intent.getExtras().size()>0)
        		extensionIntent.putExtras(intent.getExtras());
        	// The login flag is always put so buildResponse can report a logged-out state; every
        	// other extra is added only when logged in and an active circle exists.
        	boolean isLogedIn = isLoggedIn();
        	extensionIntent.putExtra("com.miritec.service.WATCH.IS_LOGED_IN", isLogedIn); // mandatory parameter
        		// if logged in, put others parameters
        	if (isLogedIn){
    			CirclesManager circlesManager = CirclesManager.getInstance(getApplicationContext());
    			Circle activeCircle = circlesManager.getActiveCircle();
    			if (activeCircle !=null){
    				String activeCircleId = activeCircle.getId();
                    // Example: a last update six minutes ago gives 360000 ms, above 300000 ms, so
                    // a refresh is requested; at four minutes it is not.
                    long lastUpdateMs = circlesManager.getLastApiUpdate();
                    //request circles update if old
                    if (System.currentTimeMillis()-lastUpdateMs>updateIntervalMs){
                        UpdateService.requestActiveCircle(getApplicationContext(), new BProjectResultReceiver(new Handler(), getApplicationContext(), true));
                    }

    				// Stays empty when the current member cannot be found.
    				String currentUserId = "";
    				FamilyMember currentMember = circlesManager.getMeFamilyMember();
                    if (currentMember!=null)
                        currentUserId = currentMember.getId();
                    extensionIntent.putExtra("com.miritec.service.WATCH.USER_ID", currentUserId);

                    ArrayList<String> quickNotes = new ArrayList<String>();
                    quickNotes.add("Running late");
                    quickNotes.add("On my way");
                    quickNotes.add("What's for dinner?");
                    extensionIntent.putStringArrayListExtra("com.miritec.service.WATCH.QUICKNOTES", quickNotes);

                    // Model version 1 sends every circle as a BProjectCircle, 0 sends the active
                    // circle's premium flag and its members, and any other version sends neither.
                    switch (modelVersion){
        			case 1:
        				Circles circles = circlesManager.getCircles();
        				ArrayList<BProjectCircle> watchCircles = new ArrayList<BProjectCircle>();
        				if (circles!=null){
	        				for (Circle circle : circles){
	        					BProjectCircle wCircle = new BProjectCircle();
        						wCircle.setId(circle.getId());
        						wCircle.setName(circle.getName());
        						wCircle.setType(circle.getType());
        						wCircle.setColor(circle.getColor());
        						List<FamilyMember> members = circle.getFamilyMembers();
        						List<BProjectFamilyMember> watchMembers = new ArrayList<BProjectFamilyMember>();
        						// A null member list leaves watchMembers empty, and that empty
        						// list is still set on the circle below.
        						if (members!=null){ // if no members...don't add property
	        						for (FamilyMember member : members){
	        		    				BProjectFamilyMember wMember = WatchAvatarHelper.toWatchFamilyMember(
	            								member, member.getId().equals(currentUserId) );
	        		    				watchMembers.add(wMember);
	        						}
	        		    		}
        		    			wCircle.setFamilyMembers(watchMembers);
        						wCircle.setUnreadMessages(circle.getUnreadMessages());
        						wCircle.setPremium(circle.isPremium());
        						// Prices are the default monthly and yearly prices for the
        						// circle's tier, as looked up by PremiumInAppBillingManager.
        						wCircle.setPriceMonth(PremiumInAppBillingManager.getDefaultMonthlyPrice(PremiumInAppBillingManager.tierFromString(circle.getTier()), getApplicationContext()));
        						wCircle.setPriceYear(PremiumInAppBillingManager.getDefaultYearlyPrice(PremiumInAppBillingManager.tierFromString(circle.getTier()), getApplicationContext()));
        						wCircle.setMemberCount(circle.getMemberCount());
        						// Only the circle whose id equals the active circle's id is marked
        						// active.
        						wCircle.setActive(activeCircleId.equals(circle.getId()));
        						watchCircles.add(wCircle);
	        				}
	        				extensionIntent.putParcelableArrayListExtra("com.miritec.service.WATCH.CIRCLES", watchCircles);
        				}	
            			break; 
            		case 0:
            			extensionIntent.putExtra("com.miritec.service.WATCH.IS_PREMIUM_USER", activeCircle.isPremium());
        				List<FamilyMember> members = activeCircle.getFamilyMembers();
        				if (members!=null){ // if no members...don't add property
            				// Copied into an ArrayList because putParcelableArrayListExtra needs
            				// one; the copy is shallow, so the member objects are shared with the
            				// circle.
            				ArrayList<FamilyMember> activeCircleMembers = new ArrayList<FamilyMember>(members);
            				for (FamilyMember member : activeCircleMembers){
            					//if address is not specified -> retrieve it
            			        if (member.hasValidLocation() && !member.isAddressSpecified()){
            			        	member.location.startAddressUpdate(getApplicationContext(), null);
            			        }
            				}
            				
            				extensionIntent.putParcelableArrayListExtra("com.miritec.service.WATCH.FAMILY_MEMBERS", activeCircleMembers);
        				}
            			break;
        			}
    			}else{
    				Log.e(TAG, "Circle : NULL");
                    //request circles update to retrieve lost info
                    UpdateService.requestActiveCircle(getApplicationContext(), new BProjectResultReceiver(new Handler(), getApplicationContext(), true));
    			}
        		
        	}

            if (listener != null) {
                try {
                    // Sending a pending intent that a newer request cancelled through
                    // FLAG_CANCEL_CURRENT throws CanceledException, and this reply is then
                    // dropped.
                    listener.send(getApplicationContext(), 0, extensionIntent);
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
    	return START_NOT_STICKY;
    }
    
    public boolean isLoggedIn(){
    	// Logged in requires both a non-empty stored active user id and User.isAuthenticated.
    	return (!TextUtils.isEmpty(SettingsProvider.getActiveUserId(BProjectService.this)) && User.isAuthenticated(BProjectService.this) );
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    /**
     * Keeps AdvisorNumberTask's lookup of the advisor number but overrides dialAdvisor, so the
     * number is broadcast on CALL_PHONE_FROM_WATCH, which BProjectMainAppReceiver forwards to the
     * watch as a call-from-watch response.
     */
    public class CallFromWatchTask extends AdvisorNumberTask {
        public CallFromWatchTask(String theCircleId, Context theContext) {
        	super(theCircleId, theContext); 
        }

        
        @Override
        protected void dialAdvisor(Context context, String advisorNumber) {
        		Intent intent = SharedIntents.getAppIntent(context, ".sap.CALL_PHONE_FROM_WATCH");
        		intent.putExtra(".sap.EXTRA_PHONE_NUMBER", advisorNumber);
                context.sendBroadcast(intent);
        }
    }
}

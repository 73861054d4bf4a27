/*
 * Handles Google Cloud Messaging for the app: requesting and dropping device registration,
 * scheduling a daily token refresh, and dispatching incoming pushes. Registration results store or
 * clear the token in settings and then call UserService.updateDevice. Incoming messages are
 * ignored unless the user is logged in. Each push carries one-letter extras and a numeric type
 * that decides whether to start a service, raise a notification, or hand the message to
 * PushNotificationReceiver, with some types also forwarded to a watch broadcast. Several branches
 * first take a short timed wake lock.
 */
package com.miritec.android.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miritec.android.utils.Analytics;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.DistanceFormatter;
import com.miritec.InviteIntentFactory;
import com.miritec.android.utils.Logger;
import com.miritec.MessageStore;
import com.miritec.RegisterDailyService;
import com.belroria.android.friendlocator.R;
import com.miritec.android.location.UpdateDispatch;
import com.miritec.android.services.GeofenceAlertsService;
import com.miritec.android.services.InstantLocationService;
import com.miritec.android.services.MessagingService;
import com.miritec.android.services.UpdateService;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.MainActivity;
import com.miritec.android.ui.family.MembersActivity;

import java.util.List;

public class C2DMReceiver extends BroadcastReceiver {
   
   /** Registers a user device with the Google Cloud messaging service. */
   public static void register(Context context) {
      // Any failure, including the deliberate exception for API levels below 8, ends in the catch,
      // which logs it and still calls UserService.updateDevice.
      try {
         if (Build.VERSION.SDK_INT < 8) {
            throw new IllegalArgumentException("gcm not supported on 2.1");
         }
         Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
         // The "app" extra is a broadcast PendingIntent over an empty intent, which is how the
         // registration service identifies the calling package.
         registrationIntent.putExtra("app", 
               PendingIntent.getBroadcast(context, 0, new Intent(), 0));
         registrationIntent.putExtra("sender", context.getString(R.string.gcm_id));
         context.startService(registrationIntent);
      }
      catch (Exception e) {
         Logger.error("C2DMReceiver", "Could not set up GCM", e);            
         UserService.updateDevice(context);
      }
   }
   
   public static void scheduleDailyRegister(Context context) {
      // Set up a daily alarm to refresh the gcm token.
      AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, RegisterDailyService.class);
      intent.setAction(context.getPackageName() + ".service.REGISTER_DAILY");
      // lastRegisterTime reads as 0 when it has never been stored.
      long lastRefreshed = SettingsProvider.getLong(context, "lastRegisterTime", 0L);
      // The delay is one day minus the time since the last refresh, so a refresh 6 hours ago gives
      // 18 hours. With no stored time the result is hugely negative, the trigger lies in the past,
      // and AlarmManager fires it as soon as it can.
      long timeToRegister = AlarmManager.INTERVAL_DAY - (System.currentTimeMillis() - lastRefreshed);
      // The alarm uses the elapsed-realtime clock, so the computed delay is added to
      // SystemClock.elapsedRealtime(). FLAG_UPDATE_CURRENT yields an equal PendingIntent on each
      // call, so calling this again replaces the alarm rather than adding a second one.
      am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            timeToRegister + SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, 
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
   }
   
   /** Unregisters a user device from the Google Cloud messaging service. */
   public static void unregister(Context context) {
      // Uses the same "app" package identification as register, with no sender id.
      Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
      unregIntent.putExtra("app", 
            PendingIntent.getBroadcast(context, 0, new Intent(), 0));
      context.startService(unregIntent);
   }
   
   @Override
public	void
	onReceive(Context context, Intent c2dmIntent) {
      Logger.debug("C2DMReceiver", "Action: " + c2dmIntent.getAction());
      // A registration_id extra means success. Without one, both the stored token and
      // lastRegisterTime are removed, so scheduleDailyRegister afterwards treats the token as
      // never refreshed.
      if ("com.google.android.c2dm.intent.REGISTRATION".equals(c2dmIntent.getAction())) {
         String error = c2dmIntent.getStringExtra("error");
         String token = c2dmIntent.getStringExtra("registration_id");
         if (token != null) {
            PowerManager.WakeLock wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                  PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_REG");
            // Timed acquire: the lock is released automatically after 2500 ms, so no release call
            // is needed.
            wakeLock.acquire(2500L);
            SettingsProvider.setStrings(context, new String[] { "gcm", token });
         } else {
            SettingsProvider.deleteByName(context, "gcm");
            SettingsProvider.deleteByName(context, "lastRegisterTime");
         }
         // Called after success and failure alike.
         UserService.updateDevice(context);
      }
      else if ("com.google.android.c2dm.intent.RECEIVE".equals(c2dmIntent.getAction())) {
         // Pushes that arrive while logged out are dropped without any action.
         if (SettingsProvider.isLoggedIn(context) == false) {
            return;
         }
         // Extras use one-letter keys: h header, m message, t type, u user id (also sent on as a
         // place id for types 9 to 11, and logged as a URL for type 8), e extra, c circle id.
         String header = c2dmIntent.getStringExtra("h");
         String message = c2dmIntent.getStringExtra("m");
         String typeS = c2dmIntent.getStringExtra("t");
         String userId = c2dmIntent.getStringExtra("u");
         String extra = c2dmIntent.getStringExtra("e");
         String circleid = c2dmIntent.getStringExtra("c");
         
         // Both the message and the type are required; a push missing either one is ignored
         // entirely.
         if (message != null && typeS != null) {
            int type = PushNotificationMessage.parseType(typeS);
            // Type 4 requests an immediate location update through UpdateDispatch.
            if (type == 4) {
               PowerManager.WakeLock wakeLock = 
                     ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                           PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_LOCATE_NOW");
               wakeLock.acquire(2500L);
               UpdateDispatch.sendUpdateBroadcast(context);
            }
            else if (type == 5 || type == 6) {
               PowerManager.WakeLock wakeLock = 
                     ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                           PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_USER_LOCATED");
               wakeLock.acquire(2500L);
               // The last argument is true for type 6 and false for type 5; u names the user
               // passed to the location service.
               InstantLocationService.startLocationPushUpdate(context, userId, type == 6);
            }
            else if (type == -1) {
               // nothing to do for this type
            }
            else if (type == 8) {
               Logger.info("C2DMReceiver", "Message: " + message);
               Logger.info("C2DMReceiver", "URL: " + userId);
               // The upgrade prompt is an in-package service intent carrying the message and the u
               // value as USER_ID.
               Intent upgradeIntent = new Intent(context.getPackageName() + ".service.PROMPT_UPGRADE");
               upgradeIntent.setPackage(context.getPackageName());
               upgradeIntent.putExtra("com.miritec.service.USER_ID", userId);
               upgradeIntent.putExtra("com.miritec.service.MESSAGE", message);
               context.startService(upgradeIntent);
            }
            else if (type == 9) {
               PowerManager.WakeLock wakeLock = 
                     ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                           PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_USER_LOCATED");
               wakeLock.acquire(2500L);
   
               Intent createdIntent = new Intent(context.getPackageName() + ".CustomIntent.ACTION_GEOFENCE_CREATED");
               createdIntent.setPackage(context.getPackageName());
               // The u value goes out under the place-id extra, not as a user id.
               createdIntent.putExtra(".CustomIntent.EXTRA_PLACE_ID", userId);
               createdIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleid);
               createdIntent.putExtra(".CustomIntent.EXTRA_MESSAGE", message);
               context.startService(createdIntent);
            }
            else if (type == 10 || type == 11) {
               // Geofence violations also reach the watch. Passing the raw type string as the
               // violation type keeps 10 and 11 distinct in the started service's intent.
               sendWatchNotification(context, header, message, typeS, userId, circleid, extra);
   
               PowerManager.WakeLock wakeLock = 
                     ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                           PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_USER_LOCATED");
               wakeLock.acquire(2500L);
   
               Intent nagIntent = new Intent(context, GeofenceAlertsService.class);
               nagIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GEOFENCE_VIOLATION");
               nagIntent.putExtra(".CustomIntent.EXTRA_PLACE_ID", userId);
               nagIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleid);
               nagIntent.putExtra(".CustomIntent.EXTRA_GEOFENCE_VIOLATION_TYPE", typeS);
               nagIntent.putExtra(".CustomIntent.EXTRA_MESSAGE", message);
               context.startService(nagIntent);
            }
            else if (type == 12) {
               Intent crimeIntent = new Intent(context.getPackageName() + ".service.CRIME");
               crimeIntent.setPackage(context.getPackageName());
               // Crime alerts reuse the push header as the title.
               crimeIntent.putExtra("com.miritec.service.TITLE", header);
               crimeIntent.putExtra("com.miritec.service.MESSAGE", message);
               context.startService(crimeIntent);
            }
            else if (type == 13) {
               PowerManager.WakeLock wakeLock = 
                     ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                           PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_USER_LOCATED");
               wakeLock.acquire(2500L);
               Intent nagIntent = new Intent(context.getPackageName() + ".service.STALE_LOCATION");
               nagIntent.setPackage(context.getPackageName());
               // Here u goes out as a user id rather than a place id.
               nagIntent.putExtra(".CustomIntent.EXTRA_USER_ID", userId);
               nagIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleid);
               nagIntent.putExtra(".CustomIntent.EXTRA_MESSAGE", message);
               context.startService(nagIntent);
            }
            else if (type == 22) {
               // Types 22, 21, 19, 20, 17, 15, 16 and 23 each raise a notification with their own
               // tag and numeric id. FLAG_CANCEL_CURRENT replaces any earlier matching pending
               // intent, so a tap opens with the newest extras.
               Intent notificationIntent = MainActivity.createIntent(context, circleid);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.LOCATION_SHARING_ON.";
               DistanceFormatter.showNotification(context, tag, 1013, contentIntent, message);
            }
            else if (type == 21) {
               // Records an analytics event, then builds an intent to MembersActivity for circle c
               // and user u.
               Analytics.track("circle-asktoshare-asked");
               Intent notificationIntent = MembersActivity.createIntent(context, circleid, userId, true);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.SHARE_LOCATION_REQUEST.";
               DistanceFormatter.showNotification(context, tag, 1012, contentIntent, message);
            }
            else if (type == 19) {
               Intent notificationIntent = new Intent(context, MainActivity.class);
               notificationIntent.putExtra("com.miritec.service.MESSAGE", message);
               notificationIntent.putExtra("com.miritec.service.CIRCLE_ID", circleid);
               notificationIntent.putExtra("com.miritec.service.PREMIUM_SPLASH", true);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.PREMIUM_SPLASH.";
               DistanceFormatter.showNotification(context, tag, 1007, contentIntent, message);
            }
            else if (type == 20) {
               Intent notificationIntent = InviteIntentFactory.createIntent(context, userId);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.RESEND_INVITE.";
               DistanceFormatter.showNotification(context, tag, 1006, contentIntent, message);
               // Besides the notification, this also calls UserService.requestInvites.
               UserService.requestInvites(context);
            }
            else if (type == 17) {
               Intent notificationIntent = new Intent(context, MainActivity.class);
               notificationIntent.putExtra("com.miritec.service.MESSAGE", message);
               notificationIntent.putExtra("com.miritec.service.ZOOM_INTO_USER", true);
               notificationIntent.putExtra("com.miritec.service.USER_ID", userId);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.ZOOM_INTO_USER.";
               DistanceFormatter.showNotification(context, tag, 1008, contentIntent, message);
            }
            else if (type == 15) {
               Intent notificationIntent = new Intent(context, MainActivity.class);
               notificationIntent.putExtra("com.miritec.service.MESSAGE", message);
               notificationIntent.putExtra("com.miritec.service.ADD_PLACE", true);
               notificationIntent.putExtra("com.miritec.service.USER_ID", userId);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.ADD_PLACE.";
               DistanceFormatter.showNotification(context, tag, 1009, contentIntent, message);
            }
            else if (type == 16) {
               Intent notificationIntent = new Intent(context, MainActivity.class);
               notificationIntent.putExtra("com.miritec.service.MESSAGE", message);
               notificationIntent.putExtra("com.miritec.service.NEW_INVITE", true);
               notificationIntent.putExtra("com.miritec.service.USER_ID", userId);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.NEW_INVITE.";
               DistanceFormatter.showNotification(context, tag, 1010, contentIntent, message);
            }
            else if (type == 23) {
               // The circle is removed through UpdateService before the notification is shown.
               UpdateService.removeCircle(context, circleid);
               Intent notificationIntent = new Intent(context, MainActivity.class);
               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
               String tag = "com.miritec.service.KICKED_FROM_CIRCLE.";
               DistanceFormatter.showNotification(context, tag, 1015, contentIntent, message);
            }
            else {
               // all other types go to the watch and the notification receiver
   
               sendWatchNotification(context, header, message, typeS, userId, circleid, extra);
   
               // Built once, then used both by the chat handling below and by the final
               // handleMessage call.
               PushNotificationMessage msg = new PushNotificationMessage(header, message, type, circleid, userId, extra);
               if (type == 3) {
                  // Type 3 syncs messages for user u, then goes on to the common notification
                  // handling.
                  MessageStore.syncMessages(context, userId);
               }
               else if (type == 1) {
                  Intent chatTrap = new Intent(context.getPackageName() + ".CHAT_TRAP");
                  chatTrap.putExtra("com.miritec.service.NOTIFICATION", 1);
                  // only fires if a chat trap receiver has already registered this intent
                  PendingIntent chatTrapIntent = PendingIntent.getBroadcast(context, 0, chatTrap, PendingIntent.FLAG_NO_CREATE);
                  
                  // A null result means no matching pending broadcast exists, so the trap is
                  // skipped and the message is posted and notified as usual.
                  if (chatTrapIntent != null) {
                     try {
                        chatTrapIntent.send();
                        // When the trap fired and MainActivity is in front, the method returns
                        // here, skipping posting, refresh, sync and the notification.
                        if (isActivityOnTop(MainActivity.class, context) == true) {
                           return;
                        }        
                     }
                     catch (PendingIntent.CanceledException e1) {
                       Logger.error("C2DMReceiver", "Pending intent cancelled", e1);  
                     }
                  }  
                  
                  // Only pushes with a non-empty extra are stored, stamped with this device's
                  // current time rather than a time from the push.
                  if (!TextUtils.isEmpty(msg.getExtra())) {
                     try {
                        MessageStore.postMessage(context, msg.getCircleId(),
                              msg.getUserId(), msg.getMessage(), msg.getExtra(), System
                                    .currentTimeMillis());
                     } catch (Exception ex) {
                        Logger.error("C2DMReceiver", "Could not post message",
                              ex);
                     }
                  }
                  // Refresh and sync run whether or not posting succeeded, because a posting
                  // failure is only logged.
                  MessagingService.refresh(context, msg.getCircleId(), false);
                  
                  MessageStore.syncMessages(context, userId);
               }
               // Reached for every type in this branch unless the chat early return above was
               // taken.
               PushNotificationReceiver.handleMessage(context, msg);
            }
         }
      }
   }
   
   /**
    * The broadcast is limited to this package by setPackage; its extras mirror the push fields
    * under push-prefixed keys, with the type left as the raw string.
    */
   private void sendWatchNotification(Context context, String header, String msg, String typeS, String userId, String circleid, String extra) {
      Intent notificationIntent = new Intent(context.getPackageName() + ".sap.WATCH_NOTIFICATION");
      notificationIntent.setPackage(context.getPackageName());
      notificationIntent.putExtra("com.miritec.push.HEADER", header);
      notificationIntent.putExtra("com.miritec.push.MESSAGE", msg);
      notificationIntent.putExtra("com.miritec.push.TYPE", typeS);
      notificationIntent.putExtra("com.miritec.push.CIRCLE_ID", circleid);
      notificationIntent.putExtra("com.miritec.push.USER_ID", userId);
      notificationIntent.putExtra("com.miritec.push.PUSH_EXTRA", extra);
      context.sendBroadcast(notificationIntent);
   }
   
   /**
    * Checks only the top activity of the most recent task and compares class names ignoring case,
    * so it is true only when that exact class is in front.
    */
   private boolean isActivityOnTop(Class activity, Context context) {
      ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> tasks =  am.getRunningTasks(1);
      ComponentName topActivity = tasks.get(0).topActivity; 
      return topActivity.getClassName().equalsIgnoreCase(activity.getName());
   }
}

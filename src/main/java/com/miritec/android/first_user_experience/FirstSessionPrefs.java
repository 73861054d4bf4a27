/*
 * Reads and clears a first-session flag kept in the app's private "life360Prefs" preferences. It
 * also holds a process-wide session key in a static field, guarded by the class lock. The flag
 * reads as false when it is absent.
 */
package com.miritec.android.first_user_experience;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstSessionPrefs {

	private final static String FIRST_SESSION_KEY = "first_session_fue";
	private static String sessionKey;
	
    public static boolean isFirstSession(Context context) {
        SharedPreferences pref = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        return pref.getBoolean(FIRST_SESSION_KEY, false);
    }
    
    public static void clearFirstSession(Context context) {
        SharedPreferences pref = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so isFirstSession returns false as soon as this call
        // returns.
        pref.edit().remove(FIRST_SESSION_KEY).commit();
    }
    
    public static synchronized void setSessionKey(String key) {
    	sessionKey = key;
    }

    public static synchronized String getSessionKey() {
        return sessionKey;
    }
	
}

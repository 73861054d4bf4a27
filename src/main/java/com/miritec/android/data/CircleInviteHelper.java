package com.miritec.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritec.android.core.models.PendingInvite;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the circle invites waiting for the signed-in user, in memory for this process, and the
 * invite flags in the app preferences.
 */
public class CircleInviteHelper {

    private static CircleInviteHelper instance;

    private final ArrayList<PendingInvite> pendingInvites = new ArrayList<PendingInvite>();
    private final Context context;

    private CircleInviteHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CircleInviteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CircleInviteHelper(context);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
    }

    /**
     * The invites in the order they were found; a copy, so callers remove through this helper.
     */
    public synchronized ArrayList<PendingInvite> getPendingInvites() {
        return new ArrayList<PendingInvite>(pendingInvites);
    }

    public synchronized void setPendingInvites(List<PendingInvite> invites) {
        pendingInvites.clear();
        if (invites != null) {
            pendingInvites.addAll(invites);
        }
        setHasPendingInvite(context, !pendingInvites.isEmpty());
    }

    public synchronized void removePendingInvite(PendingInvite invite) {
        pendingInvites.remove(invite);
        if (pendingInvites.isEmpty()) {
            setHasPendingInvite(context, false);
        }
    }

    public void removeInvite(PendingInvite invite) {
        removePendingInvite(invite);
    }

    public static void setHasPendingInvite(Context context, boolean hasPendingInvite) {
        prefs(context).edit().putBoolean("PREF_HAS_PENDING_INVITE", hasPendingInvite).apply();
    }

    public static void setInviteScreenOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean("PREF_INVITE_SCREEN_OPEN", open).apply();
    }

    /**
     * Records the id of the last invite answered on the invite screen.
     */
    public static void setInviteId(Context context, String inviteId) {
        prefs(context).edit().putString("PREF_INVITE_ID", inviteId).apply();
    }
}

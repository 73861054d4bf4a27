/*
 * Base class for a map overlay driven by MapManager. Each layer holds the activity, the map and
 * two session singletons. It gets lifecycle calls from the manager (onCreate, registerReceivers,
 * unregisterReceivers, onDestroy), plus camera, long-press, marker-click and info-window requests.
 * Subclasses supply two action lists: primary actions go to a local receiver and secondary ones to
 * a regular receiver, each routed to its own handler.
 */
package com.miritec.android.map.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.AppUtils;

public abstract class MapLayer implements GoogleMap.OnMarkerClickListener {

    /**
     * Each receiver only forwards the intent, so subclasses handle broadcasts without managing
     * receiver objects.
     */
    final BroadcastReceiver primaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPrimaryReceive(intent);
        }
    };

    final BroadcastReceiver secondaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSecondaryReceive(intent);
        }
    };

    protected final FragmentActivity activity;
    protected GoogleMap map;
    protected final CirclesManager sessionManager;
    protected final UserManager coreSessionManager;

    protected MapLayer(FragmentActivity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
        sessionManager = CirclesManager.getInstance(activity);
        coreSessionManager = UserManager.getInstance(activity);
    }

    public void onCreate(){}

    /**
     * MapManager calls this on resume and unregisterReceivers on pause, so the two stay paired;
     * the final receiver fields make sure the same instances are registered and removed.
     */
    public void registerReceivers(){
        AppUtils.registerLocalReceiver(activity, primaryReceiver, getPrimaryActions());
        AppUtils.registerReceiver(activity, secondaryReceiver, getSecondaryActions());
    }

    public void unregisterReceivers(){
        AppUtils.unregisterLocalReceiver(activity, primaryReceiver);
        AppUtils.unregisterReceiver(activity, secondaryReceiver);
    }

    public void onDestroy(){}

    protected abstract String[] getPrimaryActions();

    protected abstract void onPrimaryReceive(Intent intent);

    protected abstract String[] getSecondaryActions();

    protected abstract void onSecondaryReceive(Intent intent);

    public abstract void onCameraChanged(CameraPosition position);

    public void onMapLongPress(LatLng latLng){}

    /**
     * MapManager calls this when an info window is tapped; returning true stops it from asking
     * later layers.
     */
    public abstract boolean onMarkerClicked(Marker marker);

    /**
     * MapManager asks each layer in order and uses the first non-null view, so returning null lets
     * another layer supply the window.
     */
    public abstract View getInfoWindowView(Marker marker);

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap, e.g. a 48x64
     * drawable gives a 48x64 bitmap; it needs a drawable with positive intrinsic width and height.
     */
    protected Bitmap drawableToBitmap(Drawable drawable){
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}

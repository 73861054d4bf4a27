package com.miritec.android.ui.map.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.utils.DensityUtils;

/**
 * Base for one map overlay; a broadcast receiver is held only between onResume and onPause, and
 * each received intent whose action is in getActionListenerList() triggers invalidateData().
 */
public abstract class BaseMapOverlay implements GoogleMap.OnMarkerClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = BaseMapOverlay.class.getSimpleName();

    protected final FragmentActivity mActivity;
    protected final GoogleMap mMap;
    protected final CircleStore mCirclesManager;
    protected final UserManager mUserManager;

    protected BaseMapOverlay(FragmentActivity activity, GoogleMap map) {
        this.mActivity = activity;
        this.mMap = map;

        //get managers
        mCirclesManager = CircleStore.getInstance(mActivity);
        mUserManager = UserManager.getInstance(mActivity);
    }

    public void onCreate() {

    }

    public void onResume() {
        // Registered here and unregistered in onPause, so onResume and onPause must stay paired; a
        // second onResume without onPause registers the same receiver again.
        DensityUtils.registerReceiver(mActivity, mReceiver, getActionListenerList());
    }

    public void onPause() {
        DensityUtils.unregisterReceiver(mActivity, mReceiver);
    }

    public void onDestroy() {

    }

    /**
     * this method is only used to filter out the actions
     * that will cause it to be invalidateData
     *
     * @return list of actions for IntentFilter
     */
    protected abstract String[] getActionListenerList();

    /**
     * invalidate the overlay's data when the BroadcastReceiver receives the intent
     *
     * @param intent
     */
    protected abstract void invalidateData(Intent intent);

    /**
     * change the state of the pins when zooming in/out
     *
     * @param position
     */
    public abstract void onCameraChange(CameraPosition position);

    public abstract void onMapClick(LatLng point);

    public abstract boolean onInfoWindowClick(Marker marker);

    public abstract View getInfoWindow(Marker marker);

    /**
     * Any intent that reaches this receiver goes straight to invalidateData without checking its
     * action, so the filter from getActionListenerList() is the only gate.
     */
    final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateData(intent);
        }
    };

    /**
     *
     * @param drawable the drawable you want to convert
     * @return a bitmap for the drawable
     */
    protected Bitmap pictureDrawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic width and height, since createBitmap
        // rejects sizes of zero or less. ARGB_8888 takes 4 bytes per pixel, so a 48x48 icon needs
        // 9216 bytes.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas, or the drawable paints only part of the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}

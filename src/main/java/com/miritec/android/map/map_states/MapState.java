/*
 * Base for the map screen's states. The screen passes the host activity through setActivity and
 * forwards lifecycle, permission, activity-result and broadcast-action callbacks. A state reports
 * back through the listener's onStateFinished.
 */
package com.miritec.android.map.map_states;

import android.content.Intent;

import com.miritec.android.shared.base.NewBaseFragmentActivity;

public abstract class MapState {

    protected MapStateListener listener;
    protected NewBaseFragmentActivity activity;

    public MapState(MapStateListener listener) {
        this.listener = listener;
    }

    public void setActivity(NewBaseFragmentActivity activity) {
        this.activity = activity;
    }

    public abstract void onEnter();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActionReceived(String action);

    public abstract void onPause();

    public abstract void onActionFailed(String action);

    public abstract void onStop();

    /**
     * By default no banner of any type counts as shown; subclasses with banners override this.
     */
    public boolean isBannerShown(String bannerType) {
        return false;
    }

    public abstract void onResume();

    public abstract void onPostResume();

    public abstract boolean hasPendingDialogs();

    public interface MapStateListener {
        void onStateFinished();
    }
}

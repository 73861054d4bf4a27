/*
 * Holds the screen, the map point, the size and the display density. It fetches the bitmap through
 * StaticMaps on a background thread, then updates the screen's views on the main thread.
 */
package com.miritec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.shared.StaticMaps;

/**
 * Downloads a static map (zoom 14) of the member's location, of the given size in dp, and shows it
 * in the screen's check-in map image; the screen's view animator then leaves its progress child.
 */
public class MapSnapshotTask extends AsyncTask<Void, Void, Bitmap> {
    private final Activity activity;
    private final FamilyMember member;
    private final float latitude;
    private final float longitude;
    private final int width;
    private final int height;
    private final int dpi;

    public MapSnapshotTask(Activity activity, FamilyMember member, float latitude, float longitude, int width, int height) {
        this.activity = activity;
        this.member = member;
        this.latitude = latitude;
        this.longitude = longitude;
        this.width = width;
        this.height = height;
        // The density is read once, on the thread that builds the task, and is sent to the
        // download with the dp width and height.
        dpi = activity.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        return StaticMaps.downloadStaticMap(activity, latitude, longitude, 14.0f, width, height, dpi);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap leaves the image as it was, but the animator below still moves, so a
        // failed download does not leave the progress child showing.
        if (result != null) {
            ImageView mapView = (ImageView) activity.findViewById(R.id.checkinMapview);
            if (mapView != null) {
                mapView.setImageBitmap(result);
            }
        }
        ViewAnimator viewAnimator = (ViewAnimator) activity.findViewById(R.id.viewanim);
        // It only advances from child 0, so a later run, or a screen already past its progress
        // child, is not stepped any further.
        if (viewAnimator != null && viewAnimator.getDisplayedChild() == 0) {
            viewAnimator.showNext();
        }
    }
}

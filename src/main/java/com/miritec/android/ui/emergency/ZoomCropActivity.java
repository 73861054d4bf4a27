package com.miritec.android.ui.emergency;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.belroria.android.friendlocator.R;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.BitmapDecoder;
import com.miritec.android.utils.ImageOrientationFixer;
import com.miritec.android.utils.Logger;

import java.io.FileNotFoundException;

/**
 * Shows the photo from the intent's content uri in a pannable, zoomable view. If the photo cannot
 * be loaded, the activity finishes with RESULT_CANCELED.
 */
public class ZoomCropActivity extends Activity {

    private LoadPhotoTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_upload_screen);

        // Set the screen background to semi-transparent
        getWindow().setBackgroundDrawableResource(R.drawable.translucent_blue);

        final PannableImageView pannableImageView = (PannableImageView) findViewById(R.id.img);
        final ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoom);

        // Let the ImageView know what ZoomControls to update
        pannableImageView.setZoomControl(zoomControls);

        // Setup Save button click listener
        final View saveButton = findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new SaveClickListener(this));

        // Setup Cancel button click listener
        final View cancelButton = findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Called when the activity is becoming visible to the user. Notify the activity tracker that we started an activity
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted();
        // An AsyncTask can run only once, so a fresh task is created on each start. As a result,
        // the photo is loaded again after every stop and start.
        loadTask = new LoadPhotoTask();
    }

    /**
     * Tracks the screen and starts loading the photo if it has not been started yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEvent("profile-photo-upload", new Object[0]);

        // Only a task that has not yet run is executed, so resuming after a pause without a stop
        // does not reload the photo.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {
            loadTask.execute(getIntent().getData());
        }
    }


    /**
     * Called when the activity is no longer visible to the user. Notify the activity tracker that we stopped an activity
     */
    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.activityStopped();
    }


    /**
     * Loads the given image from a content uri in the background
     */
    private class LoadPhotoTask extends AsyncTask<Uri, Void, Bitmap> {
        /**
         * Load a bitmap from the intent's content uri and fix its orientation
         * @param params the content uri
         * @return the bitmap, or null if it could not be loaded
         */
        @Override
        protected Bitmap doInBackground(Uri... params) {
            Bitmap bitmap = null;
            try {
                final Uri data = getIntent().getData();
                // The decoder is given two separate streams opened on the same uri.
                bitmap = BitmapDecoder.decode(getContentResolver().openInputStream(data), getContentResolver().openInputStream(data));
                bitmap = ImageOrientationFixer.fixOrientation(
                        ZoomCropActivity.this,
                        bitmap,
                        data
                );
            }
            catch (FileNotFoundException e) {
                Logger.logError("ZoomCropActivity", "Could not load photo", e);
            }

            return bitmap;
        }


        /**
         * When the image is loaded in the background show it in the ImageView, otherwise cancel with a message
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // The toast uses the application context because this activity is already finishing.
            if (result == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                Toast imageToast = Toast.makeText(
                        getApplicationContext(),
                        R.string.cant_load_pictures,
                        Toast.LENGTH_SHORT
                );
                imageToast.setGravity(Gravity.CENTER, 0, 0);
                imageToast.show();
            }
            else {
                ((PannableImageView) findViewById(R.id.img)).setImage(result);
            }
        }

    }

}

/*
 * Shows a photo in a PannableImageView wired to zoom controls and returns either a saved crop or a
 * cancellation. onStart creates a PhotoLoadTask, and onResume runs it on the intent's data URI.
 * The background load decodes the image and applies EXIF rotation, then either displays it or
 * cancels with a toast. Save draws the view into a bitmap, writes it to a temporary file and
 * returns that URI in the "img_uri" extra with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.miritec.android.shared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.kokocore.utils.ImageUtils;

import java.io.FileNotFoundException;

public class ZoomCropActivity extends Activity {
    private PhotoLoadTask photoLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_upload_screen);

        getWindow().setBackgroundDrawableResource(R.drawable.translucent_blue);

        PannableImageView imageView = (PannableImageView) findViewById(R.id.img);
        ZoomControls zoom = (ZoomControls) findViewById(R.id.zoom);

        // Connects the zoom buttons to the image view, so panning and zooming act on the same view
        // that save later draws.
        imageView.setZoomControl(zoom);

        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PannableImageView imageView = (PannableImageView) findViewById(R.id.img);

                // Captures the view at its current on-screen size, so the result is whatever is
                // visible after panning and zooming. For example, a 300×300 view gives a 300×300
                // ARGB_8888 bitmap of 360,000 bytes.
                Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                imageView.draw(canvas);

                Uri savedTempUri = BitmapFiles.saveTempBitmap(getApplicationContext(), bitmap);
                Intent intent = getIntent();
                // getIntent returns the same intent object each time, so the extra added here is
                // included in the result set on the next line.
                intent.putExtra("img_uri", savedTempUri);
                setResult(RESULT_OK, getIntent());

                finish();
                // Only the saved file reaches the caller, through its URI, so the bitmap is
                // released after saving.
                bitmap.recycle();
            }
        });

        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // No data is attached, so the caller receives only the canceled result code.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStarted(this);
        // A new task on each start, because an AsyncTask can be executed only once.
        photoLoadTask = new PhotoLoadTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Metrics.logEvent("profile-photo-upload");

        // Runs only while the task is PENDING, so a resume without a preceding stop and start does
        // not reload the photo.
        if (photoLoadTask != null && photoLoadTask.getStatus() == AsyncTask.Status.PENDING) {
            Uri photoUri = getIntent().getData();
            photoLoadTask.execute(photoUri);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStopped(this);
    }

    private class PhotoLoadTask extends AsyncTask<Uri, Object, Bitmap> {

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Bitmap bitmap = loadPhoto(params);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Reads the URI from the activity's intent and opens two input streams on it for
         * decodeSampledBitmap, then rotates the image by its EXIF data. Only FileNotFoundException
         * is caught, and it is mapped to null.
         */
        protected Bitmap loadPhoto(Uri... params) {
            try {
                Uri photoUri = getIntent().getData();
                Bitmap imageBitmap = BitmapFiles.decodeSampledBitmap(
                        getContentResolver().openInputStream(photoUri), getContentResolver().openInputStream(photoUri));
                imageBitmap = ImageUtils.applyExifRotation(ZoomCropActivity.this, imageBitmap, photoUri);
                return imageBitmap;
            } catch (FileNotFoundException e) {
                L360Log.logError("ZoomCropActivity", "Could not load photo", e);
                return null;
            }
        }

        protected void showResult(Bitmap result) {
            // A null bitmap means loading failed, so the activity cancels. The toast uses the
            // application context and is still shown after finish.
            if (result == null) {
                setResult(RESULT_CANCELED);
                finish();
                Toast toast = Toast.makeText(getApplicationContext(), R.string.cant_load_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                PannableImageView imageView = (PannableImageView) findViewById(R.id.img);
                // On success the decoded bitmap replaces the view's image, ready for panning and
                // zooming.
                imageView.setImage(result);
            }
        }
    }
}

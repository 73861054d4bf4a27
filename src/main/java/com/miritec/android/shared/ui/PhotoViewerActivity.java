/*
 * Shows a photo from a URL full screen with pinch zoom, and offers to save it to the gallery or to
 * ask the caller to delete it. onCreate sets up the toolbar and calls readIntentExtras, which
 * waits for the view's first pre-draw before loading the URL with Picasso. By then the view's
 * measured size is known, so applyScaleType can choose between fitting and centring. Deleting
 * returns RESULT_CODE_PHOTO_DELETED with the photo id for the caller to act on, and saving first
 * goes through a storage permission request.
 */
package com.miritec.android.shared.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.messaging.photo.PhotoMessaging;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewerActivity extends AppCompatActivity {
    /**
     * Result code the caller checks to learn that the photo named by EXTRA_PHOTO_ID should be
     * deleted.
     */
    public static final int RESULT_CODE_PHOTO_DELETED = 207;
    public static final String EXTRA_PHOTO_URL = "EXTRA_PHOTO_URL";
    public static final String EXTRA_PHOTO_ID = "EXTRA_PHOTO_ID";
    /**
     * Photo size keys; when an extra is missing its size reads as 0.
     */
    private static final String EXTRA_PHOTO_WIDTH = "EXTRA_PHOTO_WIDTH";
    private static final String EXTRA_PHOTO_HEIGHT = "EXTRA_PHOTO_HEIGHT";

    private static final int PERMISSION_REQUEST_CODE_STORAGE = 205;
    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;
    private String photoUrl;
    private String photoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer);

        Toolbar toolbar = findViewById(R.id.photo_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(null);

        readIntentExtras(getIntent());
    }

    private void readIntentExtras(Intent intent) {
        photoView = (PhotoView) findViewById(R.id.photo_image_view);

        photoUrl = intent.getStringExtra(EXTRA_PHOTO_URL);
        photoId = intent.getStringExtra(EXTRA_PHOTO_ID);
        final int photoWidth = intent.getIntExtra(EXTRA_PHOTO_WIDTH, 0);
        final int photoHeight = intent.getIntExtra(EXTRA_PHOTO_HEIGHT, 0);

        // Without a URL nothing is loaded and the view stays empty, but the menu still works.
        if (TextUtils.isEmpty(photoUrl)) {
            return;
        }
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the load starts only on the first draw pass; returning true
                // lets that draw go ahead.
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                Picasso.get().load(photoUrl).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The attacher is created only after the image is in place, and update()
                        // runs after the scale type is chosen so the attacher applies it.
                        photoViewAttacher = new PhotoViewAttacher(photoView);
                        applyScaleType(photoWidth, photoHeight);
                        photoViewAttacher.update();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                return true;
            }
        });

    }

    private void applyScaleType(int photoWidth, int photoHeight) {
        String msg = "photo width: " + photoWidth + ", photo height: " + photoHeight + ", view width: " + photoView.getMeasuredWidth() + ", view height: " + photoView.getMeasuredHeight();

        // Picks FIT_CENTER when the longer side exceeds 80% of the view's size on that axis, or
        // when either side is exactly 1080; otherwise picks CENTER, which shows the photo at its
        // own size. In a 1080 by 1800 view a 1000 by 600 photo fits (1000 > 864), while a 500 by
        // 400 photo is centred. A square photo is judged by its width.
        if (
            ((photoWidth >= photoHeight) && (photoWidth > (photoView.getMeasuredWidth() * .8f))) ||
            ((photoHeight > photoWidth) && (photoHeight > (photoView.getMeasuredHeight() * .8f)))
            || (photoWidth == 1080) || (photoHeight == 1080)
        ) {
            photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                // Ask for storage permissions first
                if (!AndroidUtils.requestPermissionsIfNeeded(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE_STORAGE)) {
                    // Saves at once when the helper returns false; otherwise saving waits for
                    // onRequestPermissionsResult.
                    savePhoto(photoUrl);
                }
                return true;
            case R.id.action_delete:
                if (!TextUtils.isEmpty(photoId)) {
                    Intent intent = getIntent();
                    // The launching intent is returned with the id, so the caller gets its own
                    // extras back along with the id to delete.
                    intent.putExtra(EXTRA_PHOTO_ID, photoId);
                    setResult(RESULT_CODE_PHOTO_DELETED, intent);
                }
                // Leaves the screen whether or not an id was set; without an id the caller gets no
                // delete result.
                onBackPressed();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
            // Only the first grant result, the one for the write permission, is checked before
            // saving.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePhoto(photoUrl);
            }
        }
    }

    private void savePhoto(String photoUrl) {
        if (TextUtils.isEmpty(photoUrl)) {
            return;
        }
        PhotoMessaging.saveToGallery(this.photoUrl, this, new PhotoMessaging.SaveCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    return;
                }
                // A toast is shown only on success; a failed save gives no feedback here.
                AppUtils.makeCenteredToast(PhotoViewerActivity.this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

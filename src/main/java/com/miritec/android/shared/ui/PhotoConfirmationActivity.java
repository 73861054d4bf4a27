/*
 * Shows a photo passed in the PHOTO_URI extra and lets the user confirm or cancel it. Send returns
 * the same URI in a PHOTO_URI extra with RESULT_OK, while cancel just finishes and leaves the
 * default canceled result. LoadBitmapTask decodes the image off the main thread, bounded by the
 * screen size and rotated by its EXIF data, before it is shown.
 */
package com.miritec.android.shared.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.kokocore.utils.ImageUtils;

import java.io.FileNotFoundException;

public class PhotoConfirmationActivity extends Activity {

    private Uri photoUri;
    private ImageView photoImageView;
    
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent data = new Intent();
            // With no URI no result is set, so the caller sees the default canceled result even
            // though send was tapped.
            if (photoUri != null) {
                data.putExtra("PHOTO_URI", photoUri);
                setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_confirmation);
        
        // May be null; LoadBitmapTask then loads nothing and the image view stays empty.
        photoUri = getIntent().getParcelableExtra("PHOTO_URI");
        
        photoImageView = (ImageView) findViewById(R.id.photo_image_view);
        
        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_photo_button);
        cancelButton.setOnClickListener(cancelListener);

        ImageButton sendButton = (ImageButton) findViewById(R.id.send_photo_button);
        sendButton.setOnClickListener(sendListener);

        new LoadBitmapTask().execute();
    }
    
    private class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... args) {
            if (photoUri == null) {
                return null;
            }

            // get the display dimensions
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The shorter screen side bounds the decoded size; on a 1080 by 1920 screen maxSize is
            // 1080.
            int maxSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            
            // decode the image
            Bitmap bitmap = null;
            try {
                // The URI is opened twice, and a separate stream is passed for each of the
                // helper's two stream parameters.
                bitmap = BitmapFiles.decodeSampledBitmap(
                        getContentResolver().openInputStream(photoUri), 
                        getContentResolver().openInputStream(photoUri), 
                        maxSize);

                // re-align the image
                bitmap = ImageUtils.applyExifRotation(PhotoConfirmationActivity.this, bitmap, photoUri);

            } catch (FileNotFoundException e) {
            }
            // Null when the URI cannot be opened, which onPostExecute treats as nothing to show.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            
            // tiny bitmaps should be centered, not scaled
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int maxW = photoImageView.getWidth();
            int maxH = photoImageView.getHeight();
            // Only a bitmap smaller than the view on both axes is shown at its own size, centred.
            // A 300 by 200 bitmap in a 1080 by 1500 view gets CENTER, while a 1200 by 200 bitmap
            // keeps the layout's scale type.
            if (w < maxW && h < maxH) {
                photoImageView.setScaleType(ImageView.ScaleType.CENTER);
            }
            
            photoImageView.setImageBitmap(bitmap);
        }
    }
}

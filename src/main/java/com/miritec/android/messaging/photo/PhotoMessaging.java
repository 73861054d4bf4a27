/*
 * Uploads message photos to S3, scales image sizes to fit a 1080-pixel box, and saves a photo
 * fetched by URL into the device gallery. putPhoto is a blocking upload that must run off the main
 * thread and returns success as a boolean. saveToGallery hands a Picasso Target to the loader and
 * keeps it in sPendingTargets until a callback fires. It then writes the bitmap to a JPEG file
 * through writeBitmapToFile and createImageFile, registers the file with MediaStore and asks the
 * media scanner to index it. Results come back through SaveCallback.onResult, except that an empty
 * URL or a null context returns with no callback at all.
 */
package com.miritec.android.messaging.photo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.XorCipher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Holds only static helpers; the one piece of shared state is sPendingTargets.
 */
public class PhotoMessaging {

    /**
     * This call blocks while attempting to push the image to S3
     * @return true if photo is pushed successfully, false otherwise.
     */
    public static boolean putPhoto(String key, File file) {

        // result stays null unless putObject returns, so any caught failure ends as false.
        PutObjectResult result = null;
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("null key");
        }

        if (file == null || !file.exists() || !file.isFile()) {
            throw new IllegalArgumentException("File is null, does not exist or is invalid");
        }

        // The argument checks run in order, so a bad key is reported before a bad file, and the
        // thread check comes before any network work.
        if (AppUtils.isMainThread()) {
            throw new IllegalStateException("putPhoto must not be called from the main thread");
        }

        // A new client is built on every call, using the fixed credentials from
        // StaticCredentialsProvider.
        AmazonS3 s3 = new AmazonS3Client(new StaticCredentialsProvider());

        try {
            // Stores the file under the given key in a fixed bucket and blocks until the upload
            // finishes or throws.
            result = s3.putObject(new PutObjectRequest("life360-messages", key, file));

        } catch (AmazonServiceException ase) {
            // AmazonServiceException is a subclass of AmazonClientException, so it must be caught
            // first. Both are logged and turned into false, while other runtime exceptions still
            // propagate.
            L360Log.logError("PhotoMessaging","Error in putObject: " + ase.toString());
        } catch (AmazonClientException ace) {
            L360Log.logError("PhotoMessaging","Error in putObject: " + ace.toString());
        }

        return result == null ? false : true;
    }

    /**
     * Scale the image to the new limit
     * @param imageWidth The original image width
     * @param imageHeight The original image height
     * @return The new image size
     */
    public static int[] scaleToLimit(int imageWidth, int imageHeight) {

        int newWidth;
        int newHeight;
        // Images already inside the box keep their size; for example, 800x600 comes back
        // unchanged.
        if (imageWidth > MAX_PHOTO_WIDTH || imageHeight > MAX_PHOTO_HEIGHT) {
            // Example: 2160x1080 is wider than tall, so it becomes 1080 by (1080/2160)*1080 = 540.
            // A square image takes the else branch.
            if (imageWidth > imageHeight) {
                newWidth = MAX_PHOTO_WIDTH;
                newHeight = (int)(((float)MAX_PHOTO_HEIGHT/(float)imageWidth)*imageHeight);
            } else {
                newHeight = MAX_PHOTO_HEIGHT;
                // Example: 1000x2000 becomes a height of 1080 and a width of (1080/2000)*1000 =
                // 540. The cast truncates any fraction.
                newWidth = (int)(((float)MAX_PHOTO_WIDTH/(float)imageHeight)*imageWidth);
            }
        } else {
            newWidth = imageWidth;
            newHeight = imageHeight;
        }

        return new int[]{newWidth, newHeight};
    }

    public static void saveToGallery(String url, final Context context, final SaveCallback callback) {

        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }


        final Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The target is released first, so it leaves the set whatever the outcome.
                sPendingTargets.remove(this);
                if (bitmap == null) {
                    L360Log.logError("PhotoMessaging", "Error saving photo to gallery, empty photo");
                    callback.onResult(false);
                    return;
                }

                try {

                    // Throws IOException when external storage is not writable; the catch below
                    // reports that as false.
                    Uri fileUri = writeBitmapToFile(context, bitmap);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    // The DATA column points the new MediaStore row at the JPEG just written.
                    values.put(MediaStore.Images.ImageColumns.DATA, fileUri.getPath());
                    Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    
                    
                    // A null or pathless insert result means the gallery row was not created, so
                    // the result is false and no scan is requested.
                    if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(fileUri.getPath()));
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                        callback.onResult(true);
                    } else {
                        callback.onResult(false); 
                    }
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onResult(false);
                }

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                sPendingTargets.remove(this);
                L360Log.logError("PhotoMessaging", "Error saving photo to gallery, failed to get photo");
                callback.onResult(false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        // The target is added before into() because Picasso calls onBitmapLoaded synchronously on
        // a memory-cache hit. If it were added afterward, it would stay in the set forever.
        sPendingTargets.add(target);
        Picasso.get().load(url).into(target);


    }

    private static File createImageFile(Context context) throws IOException {

        // Returns null instead of throwing; writeBitmapToFile turns null into an IOException.
        if (AndroidUtils.isExternalStorageWritable()) {

            // createTempFile inserts unique characters between the prefix and ".jpg", so two saves
            // in the same second do not collide.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timestamp + "_";
            File storageDir = context.getExternalFilesDir("Life360");
            return File.createTempFile(imageFileName, ".jpg", /* suffix */ storageDir /* directory */);
        }

        return null;

    }

    private static Uri writeBitmapToFile(Context context, Bitmap bitmap) throws IOException {

        File imageFile = PhotoMessaging.createImageFile(context);
        if (imageFile == null) {
            throw new IOException("External storage is not writable");
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 encodes the whole JPEG into memory before anything touches the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();

        FileOutputStream outputStream = new FileOutputStream(imageFile);
        // The stream is closed in finally, so a failed write does not leave the file handle open.
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } finally {
            outputStream.close();
        }

        return Uri.fromFile(imageFile);
    }

    /**
     * Every method is a no-op, so callers subclass it and override onResult to receive the success
     * flag.
     */
    public static class SaveCallback {
        public void onResult(boolean success) {}
    }

    /**
     * Builds fixed credentials on each call by decrypting two stored strings with XorCipher;
     * refresh has nothing to reload.
     */
    public static class StaticCredentialsProvider implements AWSCredentialsProvider {
        @Override
        public AWSCredentials getCredentials() {
            XorCipher ci = new XorCipher();
            return new BasicAWSCredentials(ci.decrypt("DSAiGYK5c7ylMGDgLV6XFaG6VcP=","CIPHER_KEY_PLACEHOLDER"),ci.decrypt("FDzRSvJNCMlmVwiNKdEzPkOBZlO6VRFHQLvPFIAnZPXsPtl9yG6qJM==","CIPHER_KEY_PLACEHOLDER"));
        }

        @Override
        public void refresh() {

        }
    }


    /**
     * Both limits bound scaleToLimit's output box.
     */
    private static final int MAX_PHOTO_WIDTH = 1080;
    private static final int MAX_PHOTO_HEIGHT = 1080;

    // Strong references to in-flight Picasso targets, which Picasso only holds weakly
    private static final Set<Target> sPendingTargets = new HashSet<Target>();

}

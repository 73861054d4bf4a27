/*
 * Helpers that read, orient and save images given by Uri. applyExifRotation is the main path. It
 * asks getExifRotation, which turns the Uri into a file path through getRealPath and reads the
 * EXIF tag. If that fails it falls back to the MediaStore orientation column through
 * getOrientation, and -1 means "unknown" in all of these. saveBitmap writes a JPEG into a fresh
 * temp file from createImageFile and returns that file's Uri.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.miritec.android.shared.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class with helper methods for common image tasks
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    public static int getOrientation(Context context, Uri photoUri) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null);
        // -1 is the sentinel that callers test for; it is returned when the cursor is null or has
        // no rows.
        int orientation = -1;
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }

            cursor.close();
        }

        return orientation;
    }

    public static int getExifRotation(Context context, Uri photoUri) {
        String picturePath = getRealPath(context, photoUri);
        // Goes on only when a path was found and the file exists; otherwise the method returns -1.
        if (!(TextUtils.isEmpty(picturePath) || !(new File(picturePath).exists()))) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(picturePath);
            } catch (IOException e) {
                //Ignore this, we'll just return -1 to signify we couldn't read it
            }

            if (exif != null) {
                // Only the 90, 180 and 270 tags map to degrees. Normal, flipped and transposed
                // orientations, and the default used when the tag is absent, all fall through to
                // -1.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        }
        return -1;
    }

    public static Bitmap applyExifRotation(Context context, Bitmap bitmap, Uri photoUri) {
        // If any argument is null, the input bitmap is returned unchanged.
        if(context == null || bitmap == null || photoUri == null) {
            return bitmap;
        }

        int rotation = getExifRotation(context, photoUri);
        if (rotation == -1) {
            //we failed to get the exif data, fall back to the orientation column of the media store
            rotation = getOrientation(context, photoUri);
        }

        // Only when both sources fail is the bitmap left unrotated. A MediaStore value of 0 is not
        // -1, so a 0° rotation still runs and builds a new bitmap.
        if(rotation == -1) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Rotates the whole bitmap with filtering. For 90 or 270 the width and height swap, so
        // 4000x3000 becomes 3000x4000.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if(rotatedBitmap != null) {
            return rotatedBitmap;
        } else {
            return bitmap;
        }
    }

    public static String getRealPath(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Reads the DATA column, which holds a file path. If the resolver returns no cursor, the
        // Uri's own path is used instead.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor != null) {
            String path = null;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            cursor.close();
            // A cursor with no rows gives null, which getExifRotation treats as "no path".
            return path;
        }
        return uri.getPath();
    }

    public static Bitmap loadBitmap(Context context, Uri selectedImageUri)
    {
        Bitmap bitmap = null;
        if (selectedImageUri != null) {
            try {
                // Returns null when the Uri is null or the read throws IOException.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);
            } catch (IOException e) {
                e.getMessage();
            }
        }

        return bitmap;
    }

    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        if(AndroidUtils.isExternalStorageWritable()){
        // The US locale keeps the digits ASCII. createTempFile adds a unique part before ".jpg",
        // so two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File outFile = File.createTempFile(imageFileName, ".jpg", context.getExternalCacheDir());

        return outFile;
    }
        // null means external storage can't be written to; saveBitmap turns that into an
        // IOException.
        return null;
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap, String path) throws IOException {
        File outFile = createImageFile(context);
        if (outFile == null) {
            throw new IOException("External storage is not writable");
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality is 100, and the whole JPEG is held in memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        byte[] bitmapdata = bytes.toByteArray();

        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            fos.write(bitmapdata);

            fos.flush();
        } finally {
            // Closing in finally releases the file even when the write fails; the exception still
            // propagates.
            fos.close();
        }

        return Uri.fromFile(outFile);
    }
}

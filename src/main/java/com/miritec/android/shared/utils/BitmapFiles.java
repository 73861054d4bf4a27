package com.miritec.android.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reading, scaling, saving and downloading of bitmap files.
 */
public class BitmapFiles {

    /** Longest side of a decoded bitmap when the caller gives no size. */
    private static final int DEFAULT_MAX_SIZE = 1024;

    private static final String TAG = "BitmapFiles";

    public static Bitmap decodeSampledBitmap(InputStream boundsStream, InputStream imageStream) {
        return decodeSampledBitmap(boundsStream, imageStream, DEFAULT_MAX_SIZE);
    }

    /**
     * Reads the image size from the first stream, then decodes the second one sampled down by a
     * power of two so that its longest side is at most maxSize. With no second stream the first is
     * decoded whole. Both streams are closed.
     */
    public static Bitmap decodeSampledBitmap(InputStream boundsStream, InputStream imageStream, int maxSize) {
        try {
            if (imageStream == null) {
                return BitmapFactory.decodeStream(boundsStream);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            int sampleSize = 1;
            int longest = Math.max(options.outWidth, options.outHeight);
            while (maxSize > 0 && longest > (long) maxSize * sampleSize) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(imageStream, null, decodeOptions);
        } finally {
            closeQuietly(boundsStream);
            closeQuietly(imageStream);
        }
    }

    /**
     * Saves the bitmap as a JPEG in the cache folder; null when it cannot be written.
     */
    public static Uri saveTempBitmap(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("image", ".jpg", context.getCacheDir());
            return saveBitmapAsJpeg(bitmap, file);
        } catch (IOException e) {
            L360Log.logError(TAG, "Unable to save bitmap", e);
            return null;
        }
    }

    public static Uri saveBitmapAsJpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Unable to compress bitmap to " + file);
            }
        }
        return Uri.fromFile(file);
    }

    public static void downloadToFile(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}

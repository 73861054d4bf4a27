package com.miritec.android.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.R;

import java.io.File;
import java.io.IOException;

public class StaticMaps {

    /**
     * @param latitude in degrees
     * @param longitude in degrees
     * @param zoom map zoom level
     * @param density - screen density in dpi
     * @return static map url
     */
    public static String buildStaticMapUrl(double latitude, double longitude, float zoom, int width, int height, int density, String apiKey){
        StringBuilder sb = new StringBuilder();
        sb.append("https://").append("maps.googleapis.com").append("/maps/api/staticmap");
        // Zoom is truncated, not rounded: 15.7 becomes "&zoom=15".
        sb.append("?center=").append(latitude).append(',').append(longitude).append("&zoom=").append((int)zoom).append("&sensor=true");
        sb.append("&key=").append(apiKey);
        int scale = 1;
        // Above 200 dpi, scale=2 asks the map service for twice the pixels of the given size.
        if (density > 200)
            scale = 2;
        sb.append("&scale=").append(scale);
        sb.append("&size=").append(width).append('x').append(height);
        return sb.toString();
    }

    /**
     * if failed to download bitmap then return null
     * @param latitude in degrees
     * @param longitude in degrees
     * @param zoom map zoom level
     * @param density - screen density in dpi
     * @return static map bitmap
     */
    public static Bitmap downloadStaticMap(Context context, float latitude, float longitude, float zoom, int width, int height, int density){

        String url = buildStaticMapUrl(latitude, longitude, zoom, width, height, density, context.getString(R.string.map_api_v2_key));

        // The file name is built from the coordinates, e.g. "staticMap37.5x-122.1.tmp", so
        // identical coordinates share one file.
        File path = new File(context.getCacheDir(), "staticMap"+latitude+"x"+longitude+".tmp");

        // Up to 3 attempts, 500 ms apart. If all fail, decodeFile finds no file and returns null.
        // An interrupt only shortens the wait.
        for(int i = 0; i < 3; i++){
            try {
                BitmapFiles.downloadToFile(url, path);
                break;
            }catch (IOException e){
                L360Log.logError("StaticMaps", "Could not download static maps file", e);
                try{
                    Thread.sleep(500);
                }catch (InterruptedException ignore){ }
            }
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
        if(bitmap != null){
            // 160 for scale 1 and 320 for scale 2, so the bitmap draws at width by height in dp
            // either way.
            int displayDensity = 160;
            if(density > 200){
                displayDensity *= 2;
            }
            bitmap.setDensity(displayDensity);
        }

        // The temporary file is deleted whether or not decoding succeeded.
        path.delete();
        return bitmap;
    }
}

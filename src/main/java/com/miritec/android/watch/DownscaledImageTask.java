/*
 * Downloads a static map image for one coordinate on a background thread, compresses it to JPEG,
 * Base64-encodes it and sends it on as a JSON map response. doInBackground calls doWork, which
 * calls renderAndSend. renderAndSend fetches the bitmap using the fields set by the constructor,
 * and sendResponse wraps the image, coordinates and zoom in ImageResponses objects, serializes
 * them and passes the text to BProjectMainAppReceiver.sendMapResponse. A failed download is still
 * sent, with result "failure" and reason 1. Exceptions inside renderAndSend are logged and
 * swallowed, and doWork returns true whatever the outcome.
 */
package com.miritec.android.watch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.miritec.android.shared.StaticMaps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownscaledImageTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = "c";

    // DownscaledImageTask implementation

    private int byteSize( Bitmap bitmap ) {

        int length = 0;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress( CompressFormat.PNG, 100, stream );
        byte bytearray[] = stream.toByteArray();
        if ( bytearray != null )
            length = bytearray.length;

        return length;
    }

    private void renderAndSend() {
        String result = null;
        String image = null;
        int reason = 0;

        try {

            ByteArrayOutputStream stream;
            String log = null;
            Bitmap bitmap;

            // A null bitmap from the download takes the else branch, which reports failure with
            // reason 1 and no image.
            if ( ( bitmap =
                    StaticMaps.downloadStaticMap( context, ( float ) latitude,
                            ( float ) longitude, zoom,
                            mapWidth, mapWidth, mapHeight ) ) != null ) {

                // android.util.Base64 is only available above API level 7 (ECLAIR_MR1), so
                // encoding is limited to newer devices.
                if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ) {

                    log = "Bitmap bm size = " + byteSize( bitmap );

                    stream = new ByteArrayOutputStream();
                    // The quality-80 JPEG, not the PNG measured above, is what gets encoded and
                    // sent.
                    bitmap.compress( CompressFormat.JPEG, 80, stream );
                    byte[] byteArray = stream.toByteArray();
                    if ( byteArray != null ) {
                        // NO_WRAP keeps the Base64 text on one line, so it sits in a JSON string
                        // without embedded newlines.
                        image = Base64.encodeToString( stream.toByteArray(), Base64.NO_WRAP );
                        try {
                            stream.close();
                        } catch ( IOException e ) {
                            Log.e( TAG, "sendDownscaledImage() cannot  close stream" );
                            e.printStackTrace();
                        }
                    }

                    result = "success";
                    log = " BASE 64 encoded size length = " + image.length();

                }

            } else {
                result = "failure";
                reason = 1;
            }

            sendResponse( image, reason, result );

        } catch ( Exception e ) {
            Log.e( TAG, String.valueOf( e.getMessage() ) );
            e.printStackTrace();
        }

    }

    /**
     * A null image is stored in MapImage as it is; because map is always set here,
     * ImageResponse.toJson takes its map branch.
     */
    private void sendResponse( String image, int reason, String result ) {

        ImageResponses.MapImage mapImage = new ImageResponses.MapImage( zoom,
                latitude, longitude, image );

        ImageResponses.ImageResponse mapResponse = new ImageResponses.ImageResponse();

        mapResponse.setResult( result );
        mapResponse.setReason( reason );
        mapResponse.setMap( mapImage );

        String msg = ImageResponses.ImageResponse.toJson( mapResponse ).toString();
        if ( msg == null )
            msg = "";

        String log = "downscaled img rsp  size = " + msg.length();
        BProjectMainAppReceiver.sendMapResponse( context, latitude,
                longitude, msg );

    }

    // AsyncTask implementation

    protected Boolean doWork( Object... params ) {
        renderAndSend();
        return true;
    }

    @Override
    protected Boolean doInBackground( Object... params ) {
        return doWork( params );
    }

    // DownscaledImageTask creation
    private Context context;

    /**
     * Only stores the request; nothing is downloaded until the task is executed.
     */
    public DownscaledImageTask( Context context, double latitude,
                                double longitude, int zoom, int mapWidth, int mapHeight ) {
        super();

        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.context = context;
    }

    // Member variables

    private double latitude;
    private double longitude;
    private int zoom;
    private int mapWidth;
    private int mapHeight;


}

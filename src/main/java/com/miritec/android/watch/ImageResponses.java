/*
 * Builds the Gson JSON payloads for image replies: a map image with coordinates and zoom, an
 * avatar image keyed by uid, and an ImageResponse envelope holding result, reason and an image.
 * Each static toJson returns null for a null argument. ImageResponse.toJson writes reason and
 * result, then chooses a message id and nests the image object under "image" depending on which
 * image is set. Callers fill an object through the constructors and setters, then serialize it.
 * Fields are package-private, with empty or zero defaults.
 */
package com.miritec.android.watch;

import com.google.gson.JsonObject;

public class ImageResponses {

    public static final String TAG = "d";

    public static final class MapImage {

        String image = "";
        double latitude = 0.0;
        double longitude = 0.0;
        int zoom = 0;

        public MapImage() {
        }

        public MapImage( int zoom, double latitude, double longitude,
                         String image ) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.zoom = zoom;
            this.image = image;
        }

        /**
         * Writes lat, lng and zoom as numbers plus a constant type property; Gson stores a null
         * image string as JSON null.
         */
        public static JsonObject toJson( MapImage mapImage ) {
            if ( mapImage != null ) {

                final JsonObject mapImageJson = new JsonObject();

                mapImageJson.addProperty( "image", mapImage.image );
                mapImageJson.addProperty( "lat",
                        mapImage.latitude );
                mapImageJson.addProperty( "lng",
                        mapImage.longitude );
                mapImageJson.addProperty( "zoom", mapImage.zoom );

                mapImageJson.addProperty( "type",
                        "map" );

                return mapImageJson;
            }

            return null;
        }
    }

    public static final class AvatarImage {

        public AvatarImage() {
        }

        public AvatarImage( String uid, String image ) {
            this.uid = uid;
            this.image = image;
        }

        /**
         * Unlike the map form, no type property is written, only image and uid.
         */
        public static JsonObject toJson( AvatarImage avatarImage ) {
            if ( avatarImage != null ) {

                final JsonObject imageAvatarJson = new JsonObject();
                imageAvatarJson.addProperty( "image", avatarImage.image );
                imageAvatarJson.addProperty( "uid", avatarImage.uid );

                return imageAvatarJson;
            }

            return null;
        }

        String uid = "";
        String image = "";
    }

    public static final class ImageResponse {

        @Override
        public String toString() {
            // The nested images appear through Object's default toString, since neither image
            // class overrides it.
            return "ImgRespMsg [mResult=" + result + ", mReason=" + reason
                    + ", mAvatar=" + avatar + ", " + "mMap=" + map + "]";
        }

        public ImageResponse() {
        }

        public static JsonObject toJson( ImageResponse imageResponse ) {
            if ( imageResponse != null ) {

                final JsonObject mapResponseJson = new JsonObject();

                mapResponseJson.addProperty( "reason", imageResponse.reason );
                mapResponseJson.addProperty( "result", imageResponse.result );

                // The map takes precedence: when both images are set the avatar is ignored, and
                // when neither is set, msgId and image are left out entirely.
                if ( imageResponse.map != null ) {
                    mapResponseJson.addProperty( "msgId",
                            "life360-map-rsp" );
                    mapResponseJson.add( "image",
                            MapImage.toJson( imageResponse.map ) );

                } else if ( imageResponse.avatar != null ) {
                    mapResponseJson.addProperty( "msgId",
                            "life360-image-avatar-rsp" );
                    mapResponseJson.add( "image",
                            AvatarImage.toJson( imageResponse.avatar ) );
                }


                return mapResponseJson;
            }

            return null;
        }

        public void setMap( MapImage map ) {
            this.map = map;
        }

        public void setAvatar( AvatarImage avatar ) {
            this.avatar = avatar;
        }

        public void setReason( int reason ) {
            this.reason = reason;
        }

        public void setResult( String result ) {
            this.result = result;
        }

        /**
         * With these defaults, an unset response serializes as reason 0 with an empty result
         * string.
         */
        String result = "";
        int reason = 0;
        AvatarImage avatar = null;
        MapImage map = null;

    }

}

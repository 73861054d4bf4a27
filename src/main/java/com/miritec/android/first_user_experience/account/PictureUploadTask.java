/*
 * Uploads an avatar picture, for the user or for a member of the active circle, and refreshes the
 * local image cache. Both constructors lead through doUpload on the background task into
 * performUpload; uploadPicture calls performUpload synchronously from a Uri with nudge off.
 * performUpload scales the image to 144x144 and saves it as a temporary file. It sends the file as
 * a multipart request together with a nudge flag, and returns the avatar URL from the response or
 * null on failure.
 */
package com.miritec.android.first_user_experience.account;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.AvatarUploadResponse;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.ImageLoader;
import com.miritec.android.shared.utils.L360Log;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.MultipartBody;

import retrofit2.Response;

public class PictureUploadTask extends ProgressDialogTask {

    private static final String TAG = "UploadPictureTask";
    private final androidx.fragment.app.FragmentActivity activity;
    private final String memberId;
    /**
     * The constructors ensure that one of picture and pictureUri is non-null and the other null.
     */
    private Bitmap picture;
    private final Uri pictureUri;
    /**
     * Set through setNudge before the task runs; sent to the server as "1" or "0".
     */
    private boolean nudge;

    public PictureUploadTask(androidx.fragment.app.FragmentActivity activity, Bitmap picture, String memberUserId, TaskListener<Void> callback) {
        super(activity, false, callback);

        if (picture == null)
            throw new IllegalArgumentException("picture must not be null.");

        this.activity = activity;
        this.picture = picture;
        this.pictureUri = null;
        memberId = memberUserId;
    }

    public PictureUploadTask(androidx.fragment.app.FragmentActivity activity, Uri pictureUri, String memberUserId, TaskListener<Void> callback) {
        super(activity, false, callback);

        if (pictureUri == null)
            throw new IllegalArgumentException("pictureUri must not be null.");

        this.activity = activity;
        this.picture = null;
        this.pictureUri = pictureUri;
        memberId = memberUserId;
    }

    public void setNudge(boolean nudge) {
        this.nudge = nudge;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doUpload();
    }

    /**
     * performUpload's URL is discarded here, so the task's result is always null.
     */
    protected Void doUpload(Void... voids) {
        performUpload(activity, pictureUri, picture, memberId, nudge);
        return null;
    }

    /**
     * Perform a synchronous image upload
     *
     * @param activity context
     * @param pictureUri referencing image
     * @param memberUserId user id of file, if not self
     * @return the uploaded avatar url, or null if the upload failed
     */
    public static String uploadPicture(androidx.fragment.app.FragmentActivity activity, Uri pictureUri, String memberUserId) {
        return performUpload(activity, pictureUri, null, memberUserId, false);
    }

    /**
     * A Uri takes precedence over a bitmap. Picasso loads it, resizes and center-crops it, so a
     * 300x200 image is scaled by max(144/300, 144/200) = 0.72 to 216x144, and its middle 144x144
     * is kept.
     */
    private static String performUpload(androidx.fragment.app.FragmentActivity activity, Uri iPictureUri, Bitmap iPicture, String memberUserId, boolean sendEmail) {
        // Get circle
        Circle circle = CirclesManager.getInstance(activity).getActiveCircle();

        Uri pictureUri = null;

        if (iPictureUri != null) {
            Bitmap bp;

            //convert image to bitmap and resize it
            String debugMessage = "PictureUri provided: " + iPictureUri.toString();
            try {
                bp = Picasso.get().load(iPictureUri)
                        .resize(144, 144)
                        .centerCrop()
                        .get();
            } catch (IOException e) {
                L360Log.logError(TAG, "Error resizing image: " + e.toString());
                return null;
            }

            pictureUri = BitmapFiles.saveTempBitmap(activity, bp);
        } else if (iPicture != null) {
            //we need to make sure the bitmap is 144x144
            Bitmap bp;
            // A bitmap is scaled without cropping, so a 300x200 image becomes 144x144 with its
            // proportions changed; passing false turns off filtering.
            if (iPicture.getWidth() != 144 || iPicture.getHeight() != 144) {
                bp = Bitmap.createScaledBitmap(iPicture, 144, 144, false);
            } else {
                bp = iPicture;
            }
            pictureUri = BitmapFiles.saveTempBitmap(activity, bp);
        }

        //first replace the member's image in the cache
        if (!TextUtils.isEmpty(memberUserId)) {
            ImageLoader.loadImage(activity, pictureUri, memberUserId);
        }

        // Create a multi part file for upload
        MultipartBody.Part file = Life360Platform.getMultiPartFromFile(pictureUri.getPath());
        if (file == null) {
            L360Log.logError(TAG, "Unable to create MultipartBody from uri: " + pictureUri.getPath());
            return null;
        }
        MultipartBody.Part notifyUpdate = Life360Platform.getMultiPartParam("nudge", sendEmail ? "1" : "0");

        Response<AvatarUploadResponse> response;
        try {
            // A member upload needs both a member id and an active circle; otherwise the picture
            // is uploaded as the user's own, even when a member id was given.
            if (!TextUtils.isEmpty(memberUserId) && circle != null) {
                //uploading a picture for someone else
                response = Life360Platform.getInterface(activity).uploadMemberAvatar(circle.getId(), memberUserId, file, notifyUpdate).execute();
            } else {
                //uploading own picture
                response = Life360Platform.getInterface(activity).uploadUserAvatar(file, notifyUpdate).execute();
            }
        } catch (IOException e) {
            L360Log.logError(TAG, "Failed to upload picture : " + e.getMessage());
            return null;
        }

        // The error body is logged, a failure to read it is ignored, and the method returns null
        // either way.
        if (!response.isSuccessful()) {
            try {
                L360Log.logError(TAG, "Unsuccessful response : " + response.errorBody().string());
            } catch (IOException e) {
                //no-op
            }
            return null;
        }
        String url = response.body().avatar;
        // On success with a member and a circle, the circle's stored avatar for that member is
        // updated. In both cases the cache entry for the new URL is filled from the local file. An
        // empty URL skips both steps but is still returned.
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(memberUserId) && circle != null) {
                circle.setMemberAvatar(memberUserId, url);

                ImageLoader.loadImage(activity, pictureUri, url);
            } else {
                ImageLoader.loadImage(activity, pictureUri, url);
            }
        }

        return url;
    }
}

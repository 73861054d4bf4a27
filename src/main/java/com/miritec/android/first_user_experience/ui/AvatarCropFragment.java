/*
 * Loads the picture at the given URI off the main thread, scaled to the screen's shorter side and
 * rotated by its EXIF data, then shows it in a crop view and enables Save. Save either uploads the
 * crop through PictureUploadTask, or writes it to a temporary file and returns that URI to the
 * calling activity. A SecurityException while decoding leads to a storage permission request under
 * code 205. Granting it restarts the load, and denying it finishes with result 201. A successful
 * upload finishes with RESULT_OK, deferred to onResume if the fragment is not resumed.
 */
package com.miritec.android.first_user_experience.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.ProfileImageErrorDialogFragment;
import com.miritec.android.first_user_experience.account.PictureUploadTask;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.kokocore.utils.ImageUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AvatarCropFragment extends NewBaseFragment {
    private CropImageView cropImageView;
    private Button saveButton;

    /**
     * Kept so that a permission grant can tell whether a load is still running before it starts
     * another.
     */
    private BitmapLoaderTask loadTask;
    /**
     * The source image; saveCroppedBitmap replaces it with the temp-file URI before returning it.
     */
    private Uri pictureUri;
    private String memberId;
    private boolean sendConsecutiveAction;
    /**
     * Set when an upload succeeds while the fragment is not resumed; onResume reads it and
     * finishes the activity then.
     */
    private boolean pendingFinish;
    /**
     * Chooses the save path: true uploads through PictureUploadTask, false hands the cropped image
     * back to the caller.
     */
    private boolean uploadPicture;

    /**
     * With sendConsecutiveAction set, a non-cancelable dialog comes first: OK uploads with the
     * nudge on and Cancel uploads with it off, so either choice still uploads. Without the flag,
     * the upload starts at once with the nudge off.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (sendConsecutiveAction) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.great_picture)
                        .setMessage(R.string.send_sms_for_avatar_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                uploadAvatar(true);
                                Metrics.logEvent("consecutiveactions-sms-send-accept", new Object[]{"consecutive_action_type", "avatar"});
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadAvatar(false);
                                Metrics.logEvent("consecutiveactions-sms-send-accept", new Object[]{"consecutive_action_type", "avatar"});
                            }
                        })
                        .create().show();
            } else {
                uploadAvatar(false);

            }

        }
    };

    /**
     * Arguments go in a Bundle so they survive fragment re-creation; the four keys must match
     * those read back in onCreate.
     */
    public static AvatarCropFragment newInstance(Uri pictureUri, String memberId,
                                                 boolean sendConsecutiveAction, boolean uploadPicture) {

        AvatarCropFragment fragment = new AvatarCropFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_PICTURE_URI", pictureUri);
        args.putString("EXTRA_MEMBER_ID", memberId);
        args.putBoolean("EXTRA_SEND_CONSECUTIVE_ACTION", sendConsecutiveAction);
        args.putBoolean("EXTRA_UPLOAD_PICTURE", uploadPicture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is read without a null check, so the fragment must be built through
        // newInstance.
        Bundle args = getArguments();
        pictureUri = args.getParcelable("EXTRA_PICTURE_URI");
        memberId = args.getString("EXTRA_MEMBER_ID");
        sendConsecutiveAction = args.getBoolean("EXTRA_SEND_CONSECUTIVE_ACTION");
        uploadPicture = args.getBoolean("EXTRA_UPLOAD_PICTURE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_picture_cropper, null);
        cropImageView = (CropImageView) view.findViewById(R.id.cropper);
        cropImageView.a(144, 144);

        saveButton = (Button) view.findViewById(R.id.button_save);
        // Save stays disabled until showBitmap has put a decoded image in the crop view and
        // enables it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(saveClickListener);

        // Loading starts only after both views are bound, because onPostExecute writes to
        // cropImageView and saveButton.
        loadTask = new BitmapLoaderTask();
        loadTask.execute();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 205 is the request code that showBitmap passes when decoding hit a
            // SecurityException.
            case 205: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A new task is started only when none exists or the last one has finished; a
                    // task still running will deliver its own result.
                    if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                        loadTask = new BitmapLoaderTask();
                        loadTask.execute();
                    }
                } else {
                    // An empty result array, as when the request is interrupted, is handled like a
                    // denial: the activity ends with result code 201.
                    getActivity().setResult(201);
                    getActivity().finish();
                }
                break;
            }
        }
    }

    /**
     * Raw-typed listener for the upload. A result is forwarded to onTaskSuccess, an error shows
     * its localized message as a long toast, and cancellation does nothing.
     */
    private ProgressDialogTask.TaskListener<Void> uploadCallback = new ProgressDialogTask.TaskListener() {

        public void onTaskSuccess(Void result) {
            Metrics.logEvent("create-add-picture-manual", new Object[0]);
            // The activity is finished only while the fragment is resumed; otherwise pendingFinish
            // defers this to onResume.
            if (isResumed()) {
                finishWithOk();
            } else {
                pendingFinish = true;
            }
        }

        @Override
        public void onBackgroundTaskError(Exception e) {
            Toast.makeText(mActivity, e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }

        @Override
        public void onBackgroundTaskResult(Object result) {
            onTaskSuccess((Void) result);
        }
    };

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes an upload success that arrived while the fragment was paused.
        if (pendingFinish) {
            finishWithOk();
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    /**
     * sendSMS is passed to the upload task as its nudge setting and is ignored when the image is
     * returned to the caller.
     */
    private void uploadAvatar(boolean sendSMS) {
        try {
            Bitmap bitmap = cropImageView.getCroppedImage();
            if (uploadPicture) {
                PictureUploadTask task;
                // If the crop view yields no bitmap, the original picture URI is uploaded
                // uncropped.
                if (bitmap != null) {
                    task = new PictureUploadTask(mActivity, bitmap, memberId, uploadCallback);
                } else {
                    task = new PictureUploadTask(mActivity, pictureUri, memberId, uploadCallback);
                }
                task.setNudge(sendSMS);
                task.execute();
            } else {
                saveCroppedBitmap(bitmap);
            }
        } catch (NullPointerException e) {
            new ProfileImageErrorDialogFragment().show(getFragmentManager(), null);
        }
    }

    private void saveCroppedBitmap(Bitmap bitmap) {
        // Acts only while resumed; otherwise no result is set and the activity stays open.
        if (isResumed()) {
            Intent result = new Intent();
            if (bitmap != null) {
                try {
                    // On success the temp-file URI replaces pictureUri. When the save throws or
                    // the bitmap is null, the original URI is returned unchanged.
                    Uri uri = ImageUtils.saveBitmap(mActivity, bitmap, "tempAvatar");
                    pictureUri = uri;
                } catch (IOException e) {
                    Toast.makeText(mActivity,
                            R.string.cant_load_pictures,
                            Toast.LENGTH_LONG).show();
                }
            }
            result.putExtra("EXTRA_CROPPED_PICTURE_URI", pictureUri);
            mActivity.setResult(Activity.RESULT_OK, result);
            mActivity.finish();
        }
    }

    /**
     * Sets RESULT_OK with no data Intent, unlike saveCroppedBitmap, which attaches the picture
     * URI.
     */
    private void finishWithOk() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * Decodes the picture in the background. The error field carries a caught exception from
     * doInBackground to showBitmap on the main thread, which reads it after the work has finished.
     */
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        Exception error;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return decodeBitmap(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap decodeBitmap(Void... params) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The shorter screen side is the target size, so a 1080×1920 display decodes
                // toward 1080 pixels.
                int size = Math.min(metrics.widthPixels, metrics.heightPixels);
                Bitmap bitmap = BitmapFiles.decodeSampledBitmap(
                        mActivity.getContentResolver().openInputStream(pictureUri),
                        mActivity.getContentResolver().openInputStream(pictureUri),
                        size);
                return ImageUtils.applyExifRotation(mActivity, bitmap, pictureUri);
            } catch (FileNotFoundException e) {
                error = e;
                return null;
            } catch (SecurityException e) {
                error = e;
                return null;
            }
        }

        /**
         * Picks one of three outcomes: show the image, ask for permission, or show the error
         * dialog.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap);
                cropImageView.a(0);
                saveButton.setEnabled(true);
            } else if (error instanceof SecurityException) {
                AndroidUtils.requestFragmentPermissionsIfNeeded(AvatarCropFragment.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        205);
            } else {
                // Covers a FileNotFoundException and also a null bitmap with no recorded error.
                new ProfileImageErrorDialogFragment().show(getFragmentManager(), null);
            }
        }
    }
}

/*
 * Runs the logic of the name step. It reads the names from the presenter, handles the camera
 * permission request, opens a gallery chooser with an optional camera option, and sends the chosen
 * image through a square crop. It keeps the cropped bitmap. Activity and permission results arrive
 * as events on a shared subject, which onStart subscribes to and onStop disposes. finishWithResult
 * writes the names, and a saved avatar URI when a bitmap exists, into the user data. It then hands
 * the data to the screen listener.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.ImageUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;

public class SignUpNameInteractor extends BaseInteractor {

    private final SignUpNameRouter router;
    private final SignUpNamePresenter presenter;
    private final SignUpInteractor.ScreenListener listener;
    private final PublishSubject<ActivityEvent> activityEvents;

    /**
     * Holds the cropped image set by loadBitmap. It stays null until a crop succeeds, and
     * finishWithResult saves it only when it is non-null.
     */
    private Bitmap bitmap;
    private UserData userData;
    /**
     * imageUri and imageFile are the camera output target made in openImageChooser. cropImage
     * falls back to them when the result intent carries no data URI.
     */
    private Uri imageUri;
    private File imageFile;

    protected SignUpNameInteractor(Scheduler ioScheduler,
                                   Scheduler uiScheduler,
                                   SignUpNameRouter router,
                                   SignUpNamePresenter presenter,
                                   SignUpInteractor.ScreenListener listener,
                                   UserData userData,
                                   PublishSubject<ActivityEvent> activityEvents) {
        super(ioScheduler, uiScheduler);
        this.router = router;
        this.presenter = presenter;
        this.listener = listener;
        this.activityEvents = activityEvents;
        this.userData = userData;
    }

    private final String tag = SignUpNameInteractor.class.getSimpleName();

    @Override
    public void onStart() {
        // The subscription is added to the base interactor's disposables, so dispose in onStop
        // ends it. Events in any state other than the two handled ones are ignored.
        addDisposable(activityEvents.subscribe(new Consumer<ActivityEvent>() {
            @Override
            public void accept(ActivityEvent activityEvent) throws Exception {
                activityEvent.getActivityState().toString();
                switch (activityEvent.getActivityState()) {
                    case ON_REQUEST_PERMISSION_RESULT:
                        onRequestPermissionsResult(activityEvent.getRequestCode(), activityEvent.getPermissions(), activityEvent.getGrantResults());
                        break;
                    case ON_ACTIVITY_RESULT:
                        onActivityResult(activityEvent.getRequestCode(), activityEvent.getResultCode(), activityEvent.getData());
                        break;
                }
            }
        }));
    }

    @Override
    public void onStop() {
        // The presenter calls onStart and onStop when its view attaches and detaches, so results
        // are only handled while the view is attached.
        dispose();
    }

    /**
     * The names are read from the view at call time and are null if it is detached. If saving the
     * bitmap throws, a toast is shown and the avatar URI is left unchanged. The listener is still
     * dispatched in that case.
     */
    void finishWithResult() {
        userData.setFirstName(presenter.getFirstName());
        userData.setLastName(presenter.getLastName());

        if (bitmap != null) {
            try {
                Uri uri = ImageUtils.saveBitmap(presenter.getActivity(), bitmap, "tempAvatar");
                userData.setAvatarUri(uri);
            } catch (IOException e) {
                Toast.makeText(presenter.getActivity(), R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            }
        }

        listener.dispatch(SignUpInteractor.SignUpScreenType.NAME, userData, presenter);
    }


    void retryImagePicker() {
        openImageChooser();
    }

    /**
     * Returns silently when no activity is reachable. The chooser's result comes back later
     * through the activity-event stream.
     */
    void openImageChooser() {
        Activity activity = presenter.getActivity();
        if (activity == null) {
            return;
        }

        // Stops here while the camera permission is being requested
        if (AndroidUtils.requestPermissionsIfNeeded(activity, new String[]{Manifest.permission.CAMERA}, 204)) {
            // The chooser opens later from onRequestPermissionsResult, once a grant for the same
            // request code arrives.
            return;
        }

        // The gallery pick is the chooser's base. Camera capture is added as an extra initial
        // option only when some activity can handle capture and an output file was created.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, activity.getString(R.string.upload_profile_picture_from));

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // On IOException only the error is logged. imageFile keeps its earlier value,
                // which is null unless an earlier call created a file.
                imageFile = ImageUtils.createImageFile(activity);
            } catch (IOException e) {
                L360Log.logError(tag, e.getMessage());
            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // The URI is stored so that getImageFile can rebuild the file from it.
                imageUri = Uri.fromFile(imageFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
            }
        }

        // The result returns to onActivityResult under request code 107.
        activity.startActivityForResult(chooser, 107);
    }

    /**
     * Only the first grant result is examined because a single permission is requested. An empty
     * results array, as Android gives for an interrupted request, does nothing.
     */
    private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 204 && grantResults.length > 0) {
            // Check current permission
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooser();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission was denied, show spiel
                if (!ActivityCompat.shouldShowRequestPermissionRationale(presenter.getActivity(), Manifest.permission.CAMERA)) {
                    // When Android will no longer show a rationale after a denial, this dialog
                    // offers the app settings page. Otherwise the last-chance dialog offers a
                    // retry.
                    presenter.showPermissionDenied();
                } else {
                    presenter.showPermissionDeniedLastChance();
                }
            }
        }
    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped while the view is detached, since cropping and toasts both need the
        // activity.
        if (presenter.getActivity() == null) {
            return;
        }

        // Results are routed by request code. A 107 result from the chooser goes to cropping, and
        // a crop activity result is read as crop output.
        if (requestCode == 107) {
            // Any result other than OK, such as a cancelled pick, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                // Image picked or captured through the chooser
                cropImage(data);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop results are matched by the cropping library's own request code. Other non-OK
            // results from it are ignored.
            if (resultCode == Activity.RESULT_OK) {
                onCropResult(data);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Couldn't load Image, let the user know
                Toast.makeText(presenter.getActivity(), R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Prefers the URI in the result intent, which a gallery pick supplies. Otherwise it falls back
     * to the camera output file, rebuilding it from imageUri if the reference is gone. For
     * example, a capture that returns null data while imageFile is set crops
     * Uri.fromFile(imageFile). The crop is fixed to a 1:1 aspect ratio.
     */
    private void cropImage(Intent data) {
        Uri imageUri = null;
        if (data != null) {
            imageUri = data.getData();
        }

        if (imageUri == null) {
            if (this.imageFile == null) {
                this.imageFile = getImageFile();
            }

            if (this.imageFile != null) {
                imageUri = Uri.fromFile(this.imageFile);
            }
        }

        if (imageUri != null) {
            CropImage.activity(imageUri).setAspectRatio(1, 1).start(presenter.getActivity());
        } else {
            // Couldn't load Image, let the user know
            Toast.makeText(presenter.getActivity(), R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the file from the stored URI's path, and returns null when no URI was stored.
     */
    private File getImageFile() {
        File imageFile = null;
        if (this.imageUri != null) {
            imageFile = new File(imageUri.getPath());
        }
        return imageFile;
    }

    private void onCropResult(Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        this.loadBitmap(result.getUri());
    }

    /**
     * Replaces any earlier bitmap, so finishWithResult only saves the latest crop. The image is
     * shown as the circular avatar right away.
     */
    private Bitmap loadBitmap(Uri uri) {
        this.bitmap = ImageUtils.loadBitmap(presenter.getActivity(), uri);
        this.presenter.showProfileImage(this.bitmap);
        return this.bitmap;
    }

    /**
     * Opens this app's details page in system settings through a package: URI. A reachable
     * activity is required, since it is used without a null check.
     */
    public void openAppSettings() {
        Activity activity = presenter.getActivity();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * True only when both lengths are at least 1. For example, (3, 0) gives false.
     */
    boolean hasPositiveDimensions(int firstNameLength, int lastNameLength) {
        return firstNameLength > 0 && lastNameLength > 0;
    }
}

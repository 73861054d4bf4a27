/*
 * Drives the edit-profile screen. On start it loads the active circle's member into the presenter,
 * validates and saves name edits when the save menu item fires, and runs the photo flow: camera
 * permission, chooser, 1:1 crop, then preview. Results from other activities and permission
 * prompts arrive as ActivityEvent values on a subject and are routed by request code. The loaded
 * member, the pending cropped image URI and the camera output file are state shared across these
 * steps. The presenter calls onStart and onStop as its view attaches and detaches.
 */
package com.miritec.koko.edit_profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;

public class EditProfileInteractor extends BaseInteractor {
    private EditProfilePresenter presenter;
    private PublishSubject<ActivityEvent> activityEvents;
    private Context context;
    private final AnalyticsTracker analytics;
    private MemberRepository memberStore;
    private ModelStoreManager modelStoreManager;
    private MemberStore profileStore;
    private EventBus eventBus;
    private final String simpleName = EditProfileInteractor.class.getSimpleName();
    /**
     * Same value as simpleName; used only as the log tag, while simpleName tags the progress
     * bundle.
     */
    private final String logTag = EditProfileInteractor.class.getSimpleName();
    /**
     * Cropped image waiting to be saved. Null means no new photo, which hasUnsavedChanges and
     * saveProfile rely on; it is cleared after a successful save.
     */
    private Uri selectedImageUri;
    /**
     * Loaded in onStart and null until the first emission arrives, so save clicks before then are
     * ignored.
     */
    private MemberEntity member;
    /**
     * Camera output target created by launchPhotoPicker; photoUri keeps the same location so
     * handleChosenImage can rebuild the file.
     */
    private File photoFile;
    private Uri photoUri;

    private final Observable<MenuItem> menuItems;

    EditProfileInteractor(Scheduler subscribeScheduler,
                          Scheduler observeScheduler,
                          EditProfilePresenter presenter,
                          PublishSubject<ActivityEvent> activityEvents,
                          Context context,
                          MemberRepository memberStore,
                          MemberStore profileStore,
                          ModelStoreManager modelStoreManager,
                          Observable<MenuItem> menuItems,
                          EventBus eventBus,
                          AnalyticsTracker analyticsTracker) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.activityEvents = activityEvents;
        this.context = context;
        this.memberStore = memberStore;
        this.profileStore = profileStore;
        this.modelStoreManager = modelStoreManager;
        this.menuItems = menuItems;
        this.eventBus = eventBus;
        this.analytics = analyticsTracker;
    }

    @Override
    public void onStart() {
        subscribeToActivityEvents();

        CompoundCircleId id =
                ActiveCircleUtils.getActiveCompoundCircleId(context);

        // firstElement takes only the first emission, so later member updates never reach the
        // form.
        addDisposable(memberStore.getMemberWithTimeout(id)
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<MemberEntity>() {
                    @Override
                    public void accept(MemberEntity entity) throws Exception {
                        member = entity;
                        // The header shows the first name alone as the member name.
                        presenter.showMemberDetails(entity.getAvatar(), entity.getFirstName(), entity.getPosition());
                        presenter.showFirstName(entity.getFirstName());
                        presenter.showLastName(entity.getLastName());
                    }
                })
        );

        // Stays subscribed until onStop, so every save click is checked; clicks on other items do
        // nothing.
        addDisposable(menuItems.observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler())
                .subscribe(new Consumer<MenuItem>() {
                    @Override
                    public void accept(MenuItem menuItem) throws Exception {
                        if (menuItem.getItemId() == R.id.action_save && member != null) {
                            // Checks run in order and stop at the first failure: a first name of
                            // length 0 gets the at-least-one-letter error, 51 letters gets the
                            // less-than-50 error (50 passes), then a last name over 50. An empty
                            // last name passes. Without a view the lengths read 0, so the first
                            // check fires and its error call does nothing.
                            if(presenter.getFirstNameLength() < 1){
                                presenter.setFirstNameErrorIconVisibility(R.string.please_enter_at_least_1_letter);
                            }else if(presenter.getFirstNameLength() > 50){
                                presenter.setFirstNameErrorIconVisibility(R.string.please_enter_less_than_50_letters);
                            }else if(presenter.getLastNameLength() > 50){
                                presenter.setLastNameErrorIconVisibility(R.string.please_enter_less_than_50_letters);
                            }else {
                                // With nothing changed there is no upload; the screen just
                                // finishes as if saved.
                                if (hasUnsavedChanges()) {
                                    saveProfile(presenter.getFirstNameText(), presenter.getLastNameText(), selectedImageUri);
                                } else {
                                    presenter.onProfileSaved();
                                }
                            }
                        }
                    }
                })
        );
    }

    /**
     * Reports a change at the first name field that differs from the loaded member, else whether a
     * cropped photo is pending. Expects member loaded and the view attached, since both are
     * dereferenced. A member with a null first name counts as changed for any text.
     */
    public boolean hasUnsavedChanges(){
        if(!presenter.getFirstNameText().equals(member.getFirstName())){
            return true;
        }else if(!presenter.getLastNameText().equals(member.getLastName())){
            return true;
        }else{
            return selectedImageUri != null;
        }
    }

    @Override
    public void onStop() {
        // Called from the presenter's onViewDetached, mirroring onStart on attach.
        dispose();
    }

    /**
     * Permission results and activity results go to their handlers; other states are ignored. With
     * a null subject no results ever reach this interactor.
     */
    private void subscribeToActivityEvents() {
        if (activityEvents != null) {
            addDisposable(activityEvents.subscribe(new Consumer<ActivityEvent>() {
                @Override
                public void accept(ActivityEvent activityEvent) throws Exception {
                    activityEvent.getActivityState().toString();
                    switch (activityEvent.getActivityState()) {
                        case ON_REQUEST_PERMISSION_RESULT:
                            onPermissionResult(activityEvent.getRequestCode(),
                                    activityEvent.getPermissions(),
                                    activityEvent.getGrantResults());
                            break;
                        case ON_ACTIVITY_RESULT:
                            onActivityResult(activityEvent.getRequestCode(),
                                    activityEvent.getResultCode(),
                                    activityEvent.getData());
                            break;
                    }
                }
            }));
        }
    }

    //region Profile Photo
    public void launchPhotoPicker() {
        // Without an attached view there is no activity to start the chooser from, so the click is
        // dropped.
        Activity activity = presenter.getActivity();
        if (activity == null) {
            return;
        }

        // 204: camera permission request code
        if (!AndroidUtils.requestPermissionsIfNeeded(activity,
                new String[]{Manifest.permission.CAMERA}, 204)) {
            // Reached only when the permission call returns false; otherwise onPermissionResult
            // calls this method again on grant.
            Intent gallery = Intent.createChooser(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    activity.getString(R.string.upload_profile_picture_from));

            // Camera capture is added as an extra chooser entry only when some app handles it and
            // an output file exists; otherwise only gallery pickers are listed.
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (camera.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    // A failed file creation is logged and leaves photoFile as it was.
                    photoFile = ImageUtils.createImageFile(activity);
                } catch (IOException ex) {
                    L360Log.logError(logTag, ex.getMessage());
                }
                if (photoFile != null) {
                    photoUri = Uri.fromFile(photoFile);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    gallery.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                }
            }

            // 107: photo pick request code
            activity.startActivityForResult(gallery, 107);
        }
    }

    private void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and an empty grantResults array, which an interrupted request
        // yields, are ignored. Only the first entry is read, since only the camera permission is
        // requested.
        if (requestCode == 204 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission is granted
                launchPhotoPicker();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(presenter.getActivity(), Manifest.permission.CAMERA)) {
                    // If user checked that they will never to be prompted again for this permission.
                    presenter.onCameraPermissionPermanentlyDenied();
                } else {
                    // If this permission denied show rational
                    presenter.onCameraPermissionRationale();
                }
            }
        }

    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starting the crop and showing toasts both need the activity, so results arriving while
        // the view is detached are dropped.
        if (presenter.getActivity() == null) {
            return;
        }
        // A pick leads to the crop step and a finished crop to applyImage; cancelled results fall
        // through with no action.
        if (requestCode == 107) {
            if (resultCode == Activity.RESULT_OK) {
                handleChosenImage(data);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(data);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(presenter.getActivity(), R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void handleChosenImage(Intent data) {

        // A gallery pick carries the image URI in data. A camera capture written to EXTRA_OUTPUT
        // may return without one, so the prepared camera file is used instead, rebuilt from
        // photoUri if needed.
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            if (photoFile == null) {
                photoFile = getPhotoFile();
            }
            if (photoFile != null) {
                uri = Uri.fromFile(photoFile);
            }
        }

        if (uri != null) {
            // The square crop's result returns as CROP_IMAGE_ACTIVITY_REQUEST_CODE through the
            // same activity event path.
            CropImage.activity(uri)
                    .setAspectRatio(1, 1)
                    .start(presenter.getActivity());
        } else {
            Toast.makeText(presenter.getActivity() , R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
        }
    }

    private void handleCropResult(Intent data) {
        Uri uri = CropImage.getActivityResult(data).getUri();
        applyImage(uri);
    }

    private void applyImage(Uri uri) {
        // Recording the URI here is what makes hasUnsavedChanges report a change and saveProfile
        // upload the image.
        selectedImageUri = uri;
        Bitmap bitmap = ImageUtils.loadBitmap(presenter.getActivity(), uri);
        presenter.showProfileImage(bitmap);
    }

    private File getPhotoFile() {
        return photoUri != null ? new File(photoUri.getPath()) : null;
    }

    private void saveProfile(String firstName, String lastName, Uri uri){
        // Shows fullscreen progress before the upload; the result consumer hides it again.
        setSaving(true);
        boolean firstNameChanged = false;
        boolean lastNameChanged = false;
        boolean profilePictureChanged = false;

        // The change flags only feed analytics. A null original name leaves its flag false, so
        // setting a name for the first time logs no name event.
        if (member.getFirstName() != null)
            firstNameChanged = !member.getFirstName().equals(firstName);

        if (member.getLastName() != null)
            lastNameChanged = !member.getLastName().equals(lastName);

        if (uri != null){
            profilePictureChanged = true;
        }

        // Copies every other field from the loaded member and swaps in the edited names. The
        // avatar field keeps its old value, while the new image goes separately as uri, which is
        // null when only names changed.
        MemberEntity memberEntity = new MemberEntity(
                member.getId(),
                firstName,
                lastName,
                member.getLoginEmail(),
                member.getLoginPhone(),
                member.getAvatar(),
                member.isAdmin(),
                member.getFeatures(),
                member.getCommunications(),
                member.getIssues(),
                member.getLocation(),
                member.getPosition(),
                member.getCreatedAt()
        );
        // The flags are reassigned above, so final copies are needed for the anonymous consumer to
        // capture them.
        final boolean finalFirstNameChanged = firstNameChanged;
        final boolean finalLastNameChanged = lastNameChanged;

        final boolean finalProfilePictureChanged = profilePictureChanged;
        addDisposable(profileStore.uploadAvatar(memberEntity, uri)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<Result<MemberEntity>>() {
                    @Override
                    public void accept(Result<MemberEntity> memberEntityResult) throws Exception {
                        // Progress is hidden on every result emission, before its state is
                        // checked.
                        setSaving(false);
                        // On success each changed field logs its own event; changing both names,
                        // for example, logs two. Then the screen finishes, the pending image is
                        // cleared so a later save will not upload it again, and the stores
                        // refresh.
                        if (memberEntityResult.getState().equals(Result.State.SUCCESS)) {
                            if (finalFirstNameChanged)
                                analytics.logEvent("settings-account-accessed","action","first-name-changed");
                            if (finalLastNameChanged)
                                analytics.logEvent("settings-account-accessed","action","last-name-changed");
                            if(finalProfilePictureChanged)
                                analytics.logEvent("settings-account-accessed","action","avatar-changed");

                            presenter.onProfileSaved();
                            selectedImageUri = null;
                            modelStoreManager.requestRefresh();
                        } else if (memberEntityResult.getState().equals(Result.State.ERROR)){
                            presenter.showErrorMessage(R.string.connection_error_toast);
                        }
                    }


                })

        );
    }

    private void setSaving(boolean saving) {
        // The class simple name goes in as the tag alongside the progress flag.
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(saving, simpleName);
        // 18: fullscreen progress message
        eventBus.emit(18, bundle);
    }

    /**
     * Opens this app's system details page, where a permanently denied camera permission can be
     * granted. The activity is used directly, so an attached view is expected.
     */
    public void openAppSettings(){
        Activity activity = presenter.getActivity();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

/*
 * Collects the display name and an optional profile picture in the last step of sign-up, then
 * creates the account from the email, phone, country code and password carried in a
 * UserProfileData extra. Picking a picture goes from the chooser (gallery or camera) to the
 * cropper and back, and leaves the cropped bitmap in avatarBitmap and its URI in profileData. A
 * save starts a CreateAccountTask. Its success, or a resume that finds the user already
 * authenticated, runs onAccountCreated, which either finishes to the main map or uploads the
 * avatar first. When Facebook sign-in is available, a Facebook login helper is created, and
 * sign-up errors that point to an existing Facebook account lead to it.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.account.PictureUploadTask;
import com.miritec.android.first_user_experience.ui.OnboardingPictureCropperActivity;
import com.miritec.android.location.PermissionsExplanationDialog;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressBarAnimation;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.kokocore.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class CreateAccountProfileActivity extends NewBaseFragmentActivity {
    /**
     * Request codes let onActivityResult tell the chooser result from the cropper result. Facebook
     * results are told apart by FacebookSdk.isFacebookRequestCode, so these values must not be
     * ones the SDK claims.
     */
    private static final int REQUEST_CODE_PICK_PICTURE = 107;
    private static final int REQUEST_CODE_CROP_PICTURE = 108;

    /**
     * Sent with the camera permission request in showPictureChooser and matched in
     * onRequestPermissionsResult, which reopens the chooser once the permission is granted.
     */
    private static final int PERMISSION_REQUEST_CODE_PICK_PICTURE = 204;

    /**
     * Sign-up data from the launching screen. It is replaced by a rebuilt copy when a cropped
     * picture arrives, and it supplies the email, phone, country code and password for the save.
     */
    private UserProfileData profileData;
    /**
     * Created only when Facebook sign-in is available and null otherwise. Its uses sit behind that
     * check or inside the Facebook-only paths and callbacks.
     */
    private FacebookLoginModelView facebookHelper;
    /**
     * The file the camera app is asked to write to, and its URI. They are kept so
     * onPictureSelected can fall back to them when the camera returns no data URI.
     */
    private Uri photoUri;
    private File pictureFile;
    /**
     * The picture now shown. Null means no photo: a save tap then goes through the missing-photo
     * dialog, and the upload after sign-up is skipped.
     */
    private Bitmap avatarBitmap;
    private ImageView profileImage;
    private EditText nameEditText;
    private Button saveButton;
    private ProgressBar progressBar;

    /**
     * Kept so that a second Facebook account load does not start another lookup while one is
     * unfinished.
     */
    private FacebookUserLookupTask facebookProfileTask;
    /**
     * Non-null from saveProfile until onAccountCreated clears it. A task that reports itself
     * running blocks a second save.
     */
    private CreateAccountTask saveTask;

    /**
     * Cleared once the chooser or the missing-photo dialog has been shown. After that, a save tap
     * without a photo saves directly, so the user is asked at most once.
     */
    private boolean canPickPicture = true;
    /**
     * Both flags only feed the photo-nag value of the save metric.
     */
    private boolean photoNagShown = false;
    private boolean photoNagSkipped = false;

    /**
     * Read only when Facebook sign-in is available, and passed on to account creation with a
     * circle when an existing Facebook account is found. It is null when the screen was started
     * through start().
     */
    private FueIntroActivity.LoadingResult loadingResult;

    /**
     * Does nothing if either argument is null. The extra key must match the one onCreate reads;
     * otherwise the screen shows an error toast and closes.
     */
    public static void start(final Activity activity, final UserProfileData userProfileData) {
        if (activity == null || userProfileData == null) {
            return;
        }

        final Intent intent = new Intent(activity, CreateAccountProfileActivity.class);
        intent.putExtra("CreateAccountProfileActivity.EXTRA_USER_PROFILE_DATA", userProfileData);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Same as start, but it also carries the loading result. onCreate reads that result only when
     * Facebook sign-in is available, and a null loadingResult is still put as an extra.
     */
    public static void startWithLoadingResult(final Activity activity,
            final FueIntroActivity.LoadingResult loadingResult, final UserProfileData userProfileData) {
        if (activity == null || userProfileData == null) {
            return;
        }

        final Intent intent = new Intent(activity, CreateAccountProfileActivity.class);
        intent.putExtra("FueIntroActivity.EXTRA_LOADING_RESULT", loadingResult);
        intent.putExtra("CreateAccountProfileActivity.EXTRA_USER_PROFILE_DATA", userProfileData);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FueNavigator.isFacebookSignInAvailable(this)) {
            facebookHelper = new FacebookLoginModelView(this, facebookListener);
            facebookHelper.activate();
        }

        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            profileData = intentExtras.getParcelable("CreateAccountProfileActivity.EXTRA_USER_PROFILE_DATA");

            if (FueNavigator.isFacebookSignInAvailable(this)) {
                loadingResult = intentExtras.getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
            }
        }

        // Without profile data there is no email, phone or password to sign up with. The screen
        // reports a generic error and closes before any view is bound.
        if (profileData == null) {
            Toast.makeText(this, com.miritec.inapppurchase.R.string.generic_processing_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0.0F);
        }

        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileImage.setOnClickListener(photoClickListener);

        // A picture URI already in the profile data is shown at once. loadBitmap both displays and
        // returns the bitmap, so a failed load leaves avatarBitmap null.
        if (profileData.getPictureUri() != null) {
            avatarBitmap = loadBitmap(profileData.getPictureUri());
        }

        final TextView addPhotoText = (TextView) findViewById(R.id.add_photo_text);
        addPhotoText.setText("\uD83D\uDCF7 " + getText(R.string.add_photo_capitalized));
        addPhotoText.setOnClickListener(photoClickListener);

        final TextView descriptionText = (TextView) findViewById(R.id.description_text_view);
        final String descriptionTextTemplate = "\uD83D\uDC4B " + getText(R.string.this_is_how_youll_appear_on_your_map);
        descriptionText.setText(descriptionTextTemplate);

        nameEditText = (EditText) findViewById(R.id.name_edit_text);
        if (!TextUtils.isEmpty(profileData.getName())) {
            nameEditText.setText(profileData.getName());
        }

        nameEditText.addTextChangedListener(nameTextWatcher);

        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(saveClickListener);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bar starts at the previous step's value, and onWindowFocusChanged animates it to
        // this screen's value.
        progressBar.setProgress(FueNavigator.previousProgressFor(getClass()));

        // Sets the button state for a prefilled name before the isClickable check below reads it.
        updateSaveButton();

        if (FueNavigator.isFacebookSignInAvailable(this)) {
            Metrics.logEvent("registration-account-creation-flow",
                    "captured-info",
                    Metrics.CapturedInfo.NAME.getValue()
            );
        } else {
            Metrics.logEvent("fue-profile-screen");
        }

        // A prefilled name makes the button clickable, so the save starts at once without the
        // missing-photo dialog. An empty name leaves the user to type one and tap save.
        if (saveButton.isClickable()) {
            saveProfile();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Runs on every focus change. The animation only starts while the window is focused and
        // the bar differs from the target. For example, with a previous value of 40 and a current
        // value of 60, a bar at 40 animates from 40 to 60. Once the bar reports 60, later focus
        // gains do nothing.
        final int currentProgress = FueNavigator.progressFor(getClass());

        if (hasFocus && currentProgress != progressBar.getProgress()) {
            final ProgressBarAnimation anim = new ProgressBarAnimation(progressBar,
                    FueNavigator.previousProgressFor(getClass()),
                    currentProgress);

            progressBar.startAnimation(anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the same fade that was used when this screen was started.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // saveTask is non-null only from the start of a save until onAccountCreated has run. If the
        // user is authenticated by the time the screen resumes, the post-signup steps run from
        // here. signUpListener's success callback also leads to onAccountCreated.
        if (saveTask != null) {
            if (User.isAuthenticated(this)) {
                final User user = UserManager.getInstance(this).getUser2();
                if (user != null) {
                    onAccountCreated(user);
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A chooser result other than RESULT_OK is ignored. canPickPicture stays cleared, so a
        // later save tap without a photo goes straight to saving.
        if (requestCode == REQUEST_CODE_PICK_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                onPictureSelected(intent);
            }
        } else if (requestCode == REQUEST_CODE_CROP_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                onPictureCropped(intent);

                if (FueNavigator.isFacebookSignInAvailable(this)) {
                    Metrics.logEvent("registration-account-creation-flow",
                            "captured-info",
                            Metrics.CapturedInfo.AVATAR.getValue()
                    );
                } else {
                    Metrics.logEvent("fue-profile-screen-picture-add");
                }
            } else if (resultCode == 201) {
                // the cropper could not read the picture without storage permission
                final PermissionsExplanationDialog.Builder builder = new PermissionsExplanationDialog.Builder();
                builder.addName(PermissionsExplanationDialog.Name.Storage);
                builder.build().show(getSupportFragmentManager(), "permissions_dialog");
            }
        }

        // Facebook login results also arrive here. They are forwarded only when the helper exists
        // and the SDK recognises the request code as its own.
        if (FueNavigator.isFacebookSignInAvailable(this) && FacebookSdk.isFacebookRequestCode(requestCode)) {
            facebookHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE_PICK_PICTURE) {
            // An empty grant array, as from a cancelled request, or a denial leaves the chooser
            // closed. Only the first result is read because only the camera permission is
            // requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPictureChooser();
            }
        }
    }

    /**
     * The gallery returns a content URI in the data. The camera writes to EXTRA_OUTPUT and may
     * return no data, in which case the URI is rebuilt from pictureFile, or from photoUri when
     * pictureFile is null. With neither, the user sees a load error. Any URI found goes to the
     * cropper, whose result comes back under REQUEST_CODE_CROP_PICTURE.
     */
    private void onPictureSelected(final Intent intent) {
        Uri uri = null;

        if (intent != null) {
            uri = intent.getData();
        }

        if (uri == null) {
            if (pictureFile == null) {
                pictureFile = getPhotoFile();
            }

            if (pictureFile != null) {
                uri = Uri.fromFile(pictureFile);
            }
        }

        if (uri != null) {
            final Intent cropIntent = OnboardingPictureCropperActivity
                    .createIntent(this, uri, null, false, false);

            startActivityForResult(cropIntent, REQUEST_CODE_CROP_PICTURE);
        } else {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The cropper returns the cropped file's URI under EXTRA_CROPPED_PICTURE_URI, and loadBitmap
     * shows it. A null intent shows an error toast; an intent without extras changes nothing.
     */
    private void onPictureCropped(final Intent intent) {
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final Uri croppedPictureUri = extras.getParcelable("EXTRA_CROPPED_PICTURE_URI");
                final Bitmap croppedBitmap = loadBitmap(croppedPictureUri);
                // A picture that fails to load keeps the photo shown and kept before.
                if (croppedBitmap != null) {
                    avatarBitmap = croppedBitmap;
                    // The new URI goes into a rebuilt copy that replaces profileData, so the
                    // email, phone and password carried there are kept.
                    profileData = UserProfileData.toBuilder(profileData).setPictureUri(croppedPictureUri).build();
                }
            }
        } else {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Displays the bitmap and returns it. A null bitmap leaves the current image in place.
     */
    private Bitmap loadBitmap(final Uri pictureUri) {
        final Bitmap bitmap = ImageUtils.loadBitmap(this, pictureUri);
        showAvatar(bitmap);
        return bitmap;
    }

    private void showPictureChooser() {
        // A true result is taken to mean a permission request went out. In that case the chooser
        // opens later from onRequestPermissionsResult instead of here.
        if (!AndroidUtils.requestPermissionsIfNeeded(this,
                new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_PICK_PICTURE)) {
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The gallery pick is the chooser's main target. A camera capture is added as an extra
            // initial intent only when a camera app resolves and an output file is available.
            final Intent chooserIntent = Intent
                    .createChooser(galleryIntent, getString(R.string.upload_profile_picture_from));

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                try {
                    // On an IOException, pictureFile keeps its previous value, and the camera
                    // option is left out only if that value is null.
                    pictureFile = ImageUtils.createImageFile(this);
                } catch (IOException e) {
                    L360Log.logError("CamsProfileActivity", e.getMessage());
                }

                if (pictureFile != null) {
                    photoUri = Uri.fromFile(pictureFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
                }
            }

            // Set before launching, so even a cancelled chooser counts as having asked for a
            // photo.
            canPickPicture = false;
            if (!FueNavigator.isFacebookSignInAvailable(this)) {
                Metrics.logEvent("fue-profile-screen-picture");
            }

            startActivityForResult(chooserIntent, REQUEST_CODE_PICK_PICTURE);
        }
    }

    /**
     * Rebuilds the camera output file from photoUri, whose path is the file path because it was
     * made with Uri.fromFile.
     */
    private File getPhotoFile() {
        return photoUri != null ? new File(photoUri.getPath()) : null;
    }

    /**
     * Uploads the current avatarBitmap for the new user id. avatarUploadListener finishes to the
     * main map when the upload succeeds.
     */
    private void uploadAvatar(final String userId) {
        new PictureUploadTask(this, avatarBitmap, userId, avatarUploadListener)
                .execute(new Void[0]);
    }

    /**
     * Shows the bitmap cropped to a circle. A null bitmap leaves the image view unchanged.
     */
    private void showAvatar(final Bitmap bitmap) {
        if (bitmap != null) {
            final RoundedBitmapDrawable pictureDrawable = RoundedBitmapDrawableFactory
                    .create(getResources(), bitmap);
            pictureDrawable.setCircular(true);
            profileImage.setImageDrawable(pictureDrawable);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fue_create_account_profile;
    }

    /**
     * Any non-empty text, even spaces only, enables saving. setClickable is what stops taps, the
     * colour only shows the state, and onCreate's auto-save also reads this clickable state.
     */
    private void updateSaveButton() {
        boolean isSaveButtonClickable;

        isSaveButtonClickable = nameEditText.getText().length() > 0;

        final int backgroundColor = isSaveButtonClickable ?
                com.miritec.inapppurchase.R.color.grape_primary : R.color.neutral_200;
        saveButton.setBackgroundColor(getResources().getColor(backgroundColor));
        saveButton.setClickable(isSaveButtonClickable);
    }

    /**
     * Add opens the chooser, and Skip records the skip and saves. Both flags are set as soon as
     * the dialog shows, so if it is dismissed another way, the next save tap without a photo saves
     * directly.
     */
    private void showMissingPhotoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.youre_missing_a_photo);
        builder.setMessage(R.string.photos_make_it_easier_for);
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                showPictureChooser();
            }
        });
        builder.setNegativeButton(R.string.btn_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                photoNagSkipped = true;
                saveProfile();
            }
        });
        builder.create().show();

        canPickPicture = false;
        photoNagShown = true;
    }

    private void saveProfile() {

        // A running save is not restarted, but a finished or failed task lets a new one start.
        if ((saveTask == null || !saveTask.isRunning())) {
            // The state is not-shown before the dialog and yes-skip after Skip. Otherwise it is
            // yes-add, which also covers the dialog being shown and dismissed without Skip.
            final String photoNagState;
            if (!photoNagShown) {
                photoNagState = "not-shown";
            } else if (photoNagSkipped) {
                photoNagState = "yes-skip";
            } else {
                photoNagState = "yes-add";
            }

            Metrics.logEvent("fue-profile-screen-action",
                    "image_selected", avatarBitmap != null,
                    "photo-nag", photoNagState);

            // The name comes from the field, not from profileData. The country code is sent as its
            // String.valueOf form.
            final String name = nameEditText.getText().toString();

            saveTask = new CreateAccountTask(this, signUpListener,
                    null, name, null, profileData.getEmail(),
                    profileData.getPhoneNumber(),
                    String.valueOf(profileData.getCountryCode()),
                    profileData.getPassword());
            saveTask.execute(new Void[0]);
        }
    }

    /**
     * Clearing saveTask first stops onResume from running these steps again. Without a photo the
     * flow finishes to the main map at once; with one, the finish waits for the upload to succeed.
     * In-app messaging is registered and refreshed in both cases.
     */
    private void onAccountCreated(final User user) {
        saveTask = null;
        if (avatarBitmap == null) {
            FueNavigator.finishToMainMap(this);
        } else {
            // upload avatar
            uploadAvatar(user.getId());
        }

        InAppMessaging.registerUser(this);
        InAppMessaging.refresh(this);
    }

    protected ProgressDialogTask.TaskListener<User> signUpListener =
            new ProgressDialogTask.TaskListener<User>() {
                @Override
                public void onBackgroundTaskResult(final User user) {
                    Metrics.logEvent("registration-auth-result",
                            "type",
                            Metrics.Registration.SIGNUP.getValue(),
                            "result",
                            "success"
                    );

                    onAccountCreated(user);
                }

                @Override
                public void onBackgroundTaskError(final Exception exception) {
                    // Errors are dropped when there is no exception or when isRezumed() returns
                    // false.
                    if (exception != null && isRezumed()) {
                        String errerMessage = exception.getMessage();
                        // ERROR stands for any non-API exception and for an API exception without
                        // a status, and its ordinal is what the metric logs.
                        ApiStatusCode exceptionStatusCode = ApiStatusCode.ERROR;
                        if (exception instanceof ApiException) {
                            final ApiException apiException = (ApiException) exception;
                            if (apiException.getStatus() != null) {
                                exceptionStatusCode = apiException.getStatus();
                            }

                            if (FueNavigator.isFacebookSignInAvailable(CreateAccountProfileActivity.this)) {
                                // An email conflict opens email sign-up and still logs the metric
                                // and shows the toast. An existing Facebook account shows its
                                // dialog instead and returns before the metric and the toast.
                                if (apiException.getStatus() == ApiStatusCode.ERROR_EMAIL) {
                                    openEmailSignUp();
                                } else if (apiException.getStatus() == ApiStatusCode.ERROR_FB) {
                                    showExistingFacebookAccountDialog();
                                    return;
                                }
                            } else {
                                if (apiException.getStatus() == ApiStatusCode.ERROR_EMAIL) {
                                    openEmailSignUp();
                                }
                            }
                        } else if (TextUtils.isEmpty(errerMessage)) {
                            // The server-failure text replaces an empty message only for
                            // exceptions that are not ApiExceptions.
                            errerMessage = getResources().getString(R.string.server_fail);
                        }

                        Metrics.logEvent("registration-auth-result",
                                "type",
                                Metrics.Registration.SIGNUP.getValue(),
                                "result",
                                exceptionStatusCode.ordinal()
                        );

                        Toast.makeText(CreateAccountProfileActivity.this, errerMessage,
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onBackgroundTaskCancelled() {
                }
            };

    private ProgressDialogTask.TaskListener<Void> avatarUploadListener =
            new ProgressDialogTask.TaskListener<Void>() {
                @Override
                public void onBackgroundTaskResult(final Void t) {
                    // The account already exists at this point, so a successful upload is the last
                    // step before the main map.
                    FueNavigator.finishToMainMap(CreateAccountProfileActivity.this);
                }

                @Override
                public void onBackgroundTaskError(final Exception exception) {
                    // A failed upload keeps the user on this screen with the error shown, and the
                    // next step is not taken.
                    Toast.makeText(CreateAccountProfileActivity.this,
                            exception.getLocalizedMessage(), Toast.LENGTH_LONG)
                            .show();
                }

                @Override
                public void onBackgroundTaskCancelled() {
                }
            };

    /**
     * OK retries sign-up through Facebook login, and No thanks falls back to email sign-up with
     * the typed name.
     */
    private void showExistingFacebookAccountDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.facebook_existing_account_title)
                .setMessage(R.string.facebook_invalid_password_message)
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        openEmailSignUp();
                    }
                })
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        facebookHelper.requestFacebookLogin(CreateAccountProfileActivity.this);
                    }
                })
                .create()
                .show();
    }

    /**
     * Passes on the typed name, which may differ from the one in profileData, together with the
     * rest of the profile data.
     */
    private void openEmailSignUp() {
        final String name = nameEditText.getText().toString();

        CreateAccountEmailActivity.launch(this, null, UserProfileData.toBuilder(profileData)
                .setName(name)
                .build());
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only reached while the button is clickable, that is, with a non-empty name.
            final boolean hasPhoto = avatarBitmap != null;
            if (!hasPhoto && canPickPicture) {
                showMissingPhotoDialog();
            } else {
                saveProfile();
            }
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPictureChooser();
        }
    };

    private TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    private FacebookLoginModelView.FacebookLoginCallback facebookListener = new FacebookLoginModelView.FacebookLoginCallback() {

        @Override
        public void onPermissionsGranted(final Set<String> grantedPermissions) {
            // Granted permissions lead to the helper's me-request, and the account it loads
            // arrives in onFacebookAccountLoaded.
            facebookHelper.buildMeRequest();
        }

        @Override
        public void onPermissionsDenied(final Set<String> deniedPermissions) {
            Toast.makeText(CreateAccountProfileActivity.this, R.string.facebook_permissions_not_provided, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginCancelled() {
            Toast.makeText(CreateAccountProfileActivity.this, com.miritec.inapppurchase.R.string.generic_processing_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginError(final String message) {
            Toast.makeText(CreateAccountProfileActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFacebookAccountLoaded(final FacebookLoginModelView.FacebookAccount facebookAccount) {
            final AccessToken currentToken = AccessToken.getCurrentAccessToken();
            final String token = currentToken != null ? currentToken.getToken() : null;
            // Without a current access token no lookup can run, so the failure is only logged. The
            // lookup's results go to the helper's account callback.
            if (token != null) {
                if (facebookProfileTask == null || facebookProfileTask.isFinished()) {
                    facebookProfileTask = new FacebookUserLookupTask(CreateAccountProfileActivity.this,
                            facebookHelper.getAccountCallback(), facebookAccount.getEmail(), token);
                    facebookProfileTask.execute(new String[0]);
                }
            } else {
                L360Log.logError("CamsProfileActivity", "Unable to get a valid access token from AccessToken");
            }
        }

        @Override
        public void onAccountError(final String error) {
            Toast.makeText(CreateAccountProfileActivity.this, error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onLoginSuccess() {
            // Broadcasts a logged-in action scoped by package name, then opens the main map only
            // while the screen is resumed.
            final Intent intent = new Intent(getPackageName() + ".sap.LOGED_IN_SUCCEEDED");
            sendBroadcast(intent);

            if (isRezumed()) {
                MainMapActivity.startMainMap(CreateAccountProfileActivity.this);
            }
        }

        @Override
        public void onLoginFailed(final String errorMessage) {
            // An empty message from the login failure is replaced by the generic server-failure
            // text before it is shown.
            String errerMessage = errorMessage;
            if (TextUtils.isEmpty(errerMessage)) {
                errerMessage = getResources().getString(R.string.server_fail);
            }

            Toast.makeText(CreateAccountProfileActivity.this, errerMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onExistingFacebookAccount(final FacebookLoginModelView.FacebookAccount facebookAccount) {
            final String email = facebookAccount.getEmail();
            final Uri photoUri = facebookAccount.getPictureUri();
            final String photoUriStr = photoUri != null ? photoUri.toString() : "No picture";

            final String logMsg = "Sign in with facebook success, no account exists. " + email + " " + photoUriStr;

            // Moves on to account creation with a circle, passing loadingResult, the current
            // access token and the Facebook account, and slides to it. The token is read without a
            // null check here, unlike in onFacebookAccountLoaded.
            FueNavigator.startCreateAccountWithCircle(CreateAccountProfileActivity.this, loadingResult, AccessToken.getCurrentAccessToken().getToken(), facebookAccount);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };
}

/*
 * Lists the active circle's family members so the user can pick one and give them a profile photo,
 * then sends the chosen image through a gallery-or-camera chooser and a cropping screen. onResume
 * calls loadFamilyMembers, which fills the list from the active circle or, when the circle has no
 * members yet, subscribes to circle changes and retries on the first change that carries members.
 * Tapping a row stores the member id in pendingMemberId and launches the chooser; onActivityResult
 * turns the chooser's result into a URI and starts the cropper, and a successful crop records the
 * member and refreshes the rows. The pending member id and the camera file URI are kept in the
 * instance state so they survive the activity being recreated while the other screens are open.
 */
package com.miritec.android.shared.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.ui.OnboardingPictureCropperActivity;
import com.miritec.android.map.pillar.consecutiveactions.ConsecutiveActionUtils;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ImageLoader;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.utils360.cache.ReactiveCache;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.List;

public class InviteeAvatarListActivity extends NewBaseFragmentActivity {
    /**
     * Request codes that let onActivityResult tell the chooser's result apart from the cropper's.
     */
    private final static int REQUEST_PICK_PICTURE = 107;
    private final static int REQUEST_PICTURE_CROPPER = 108;
    /**
     * Used here as keys into the saved instance state Bundle, for photoFileUri and pendingMemberId
     * respectively.
     */
    public final static String EXTRA_PICTURE_FILE_URI = "InviteeAvatarListActivity.EXTRA_PICTURE_FILE_URI";
    public final static String EXTRA_MEMBER_ID = "InviteeAvatarListActivity.EXTRA_MEMBER_ID";
    /**
     * Ids of members whose cropped photo came back successfully; because this is a set, several
     * successes for one member count once in the number logged by onStop.
     */
    private HashSet<String> savedMemberIds = new HashSet<>();

    private List<FamilyMember> familyMembers;
    private io.reactivex.disposables.Disposable disposable;
    /**
     * Camera output file for the current pick; it is lost if the activity is recreated, and
     * onActivityResult then rebuilds it from photoFileUri.
     */
    private File photoFile;
    private URI photoFileUri;
    private ArrayAdapter<FamilyMember> memberAdapter;
    /**
     * Member whose photo is being picked; it is set before the chooser starts and read when the
     * chooser and cropper results arrive.
     */
    private String pendingMemberId;

    /**
     * Opens this screen, with its declared parent screens below it.
     */
    public static PendingIntent createPendingIntent(Context context) {
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras
        // instead of a new one being created.
        return androidx.core.app.TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(new Intent(context, InviteeAvatarListActivity.class))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_invitee_avatars_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Metrics.logEvent("consecutiveactions-addprofile");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_profile_photos);
        }
        // Restores the values written in onSaveInstanceState, so a result that arrives after
        // recreation can still find the camera file and the member it belongs to.
        if (savedInstanceState != null) {
            photoFileUri = (URI) savedInstanceState.getSerializable(EXTRA_PICTURE_FILE_URI);
            pendingMemberId = savedInstanceState.getString(EXTRA_MEMBER_ID);
        }
    }

    /**
     * Runs on every onResume; the null check on familyMembers means the list is set up only once
     * per activity instance.
     */
    private void loadFamilyMembers() {
        // If we already inited the member list then don't do it again
        if (familyMembers != null) return;

        // Get the list of family members
        ListView memberList = (ListView) findViewById(R.id.family_member_list);
        Circle activeCircle = CirclesManager.getInstance(this).getActiveCircle();
        // A circle counts as ready only when its member list is non-empty; otherwise a
        // subscription is started, but only when none is live, so repeated onResume calls do not
        // stack subscriptions.
        if (activeCircle != null && activeCircle.getFamilyMembers() != null && activeCircle.getFamilyMembers().size() > 0) {
            familyMembers = activeCircle.getFamilyMembers();
            Metrics.logEvent("consecutiveactions-addprofile-count", "count", familyMembers.size());
            // Rows are bound from the same list the click listener indexes, so a clicked position
            // maps directly to a member.
            memberAdapter = new ArrayAdapter<FamilyMember>(this, R.layout.list_item_member_avatar_selection, familyMembers) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    FamilyMember member = getItem(position);
                    if (convertView == null) {
                        // A row is inflated only when no recycled view is passed in; a reused view
                        // is fully rebound below.
                        convertView = getLayoutInflater().inflate(R.layout.list_item_member_avatar_selection, parent, false);
                    }
                    StatusAvatarView memberAvatar = (StatusAvatarView) convertView.findViewById(R.id.member_avatar);
                    memberAvatar.setFamilyMember(member);
                    TextView memberName = (TextView) convertView.findViewById(R.id._member_name_text);
                    memberName.setText(member.firstName);
                    // Final so the avatar load callback, which may finish later, can set the text
                    // of this row's view.
                    final TextView actionText = (TextView) convertView.findViewById(R.id.action_text);

                    // Set the action text based on whether the member's avatar loads
                    ImageLoader.loadAvatar(InviteeAvatarListActivity.this, member, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // A loaded avatar means the member already has a photo, so the label
                            // offers to change it.
                            actionText.setText(R.string.tap_to_change);
                        }

                        @Override
                        public void onError(Exception e) {
                            actionText.setText(R.string.tap_to_add);
                        }
                    });
                    return convertView;
                }
            };
            memberList.setAdapter(memberAdapter);
            memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Metrics.logEvent("consecutiveactions-addprofile-click");
                    // position indexes familyMembers directly, the same list that backs the
                    // adapter.
                    FamilyMember member = familyMembers.get(position);
                    launchPhotoPicker(member.getId());
                }
            });
            memberAdapter.notifyDataSetChanged();
            // Members are now shown, so any subscription left by loadCircleMembers is no longer
            // needed and is disposed.
            disposeRequest();
        } else if (disposable == null || disposable.isDisposed()) {
            // Wait for the circle members to load
            loadCircleMembers();
        }
    }

    /**
     * Offers the gallery picker in a chooser, and adds camera capture as an extra choice only when
     * some app handles ACTION_IMAGE_CAPTURE and a target file could be created.
     */
    private void launchPhotoPicker(String memberId) {
        Intent gallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent photos = Intent.createChooser(gallery, getString(R.string.upload_profile_picture_from));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored before launching so the result, and any recreation in between via
        // onSaveInstanceState, knows which member the photo is for.
        pendingMemberId = memberId;
        if (camera.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = ImageUtils.createImageFile(this);
            } catch (IOException e) {
                //ignore exceptions
            }
            if (photoFile != null) {
                photoFileUri = photoFile.toURI();
                // The camera writes the full image to this file, which is why its result may carry
                // no data URI and onActivityResult falls back to the file.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                photos.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        // Both the gallery choice and the camera choice report back under REQUEST_PICK_PICTURE.
        startActivityForResult(photos, REQUEST_PICK_PICTURE);
    }

    /**
     * Rebuilds the camera file from the saved URI; returns null when no camera file was set up.
     */
    private File getPhotoFile() {
        if (photoFileUri != null)
            return new File(photoFileUri);
        else
            return null;
    }

    /**
     * Only changes whose new circle has at least one member pass the filter. The consumer then
     * rereads the active circle through loadFamilyMembers instead of using the change's value, and
     * that call disposes this subscription once the list is set.
     */
    private void loadCircleMembers() {
        disposable = CirclesManager.getInstance(this).observeActiveCircle()
                .filter(new io.reactivex.functions.Predicate<ReactiveCache.Change<Circle>>() {
                    @Override
                    public boolean test(ReactiveCache.Change<Circle> change) throws Exception {
                        boolean hasFamilyMembers = false;
                        if (change != null && change.getNewValue() != null) {
                            List<FamilyMember> members = change.getNewValue().getFamilyMembers();
                            if (members != null && members.size() > 0) {
                                hasFamilyMembers = true;
                            }
                        }
                        return hasFamilyMembers;
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer<ReactiveCache.Change<Circle>>() {
                    @Override
                    public void accept(ReactiveCache.Change<Circle> change) throws Exception {
                        // Update the members
                        loadFamilyMembers();
                    }
                });
    }

    private void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFamilyMembers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops waiting for members while paused; onResume subscribes again if the list is still
        // unset.
        disposeRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logged on each stop, reporting how many distinct members have had a photo saved so far
        // in this activity instance.
        Metrics.logEvent("consecutiveactions-addprofile-success-count","count",savedMemberIds.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURE) {
            if (resultCode == RESULT_OK) {
                // Optional result value
                Uri uri = null;
                // A gallery pick returns the image as the result's data URI; a null intent or a
                // null URI is treated as a camera capture.
                if (data != null) {
                    uri = data.getData();
                }
                // Check if it was a camera result
                if (uri == null) {
                    // After recreation photoFile is null, so it is rebuilt from the restored
                    // photoFileUri.
                    if (photoFile == null) {
                        photoFile = getPhotoFile();
                    }
                    if (photoFile != null) {
                        uri = Uri.fromFile(photoFile);
                    }
                }

                // Pass it to the cropper activity
                if (uri != null && pendingMemberId != null) {
                    // Without a URI or a member there is nothing to crop, and the result is
                    // dropped.
                    startActivityForResult(OnboardingPictureCropperActivity.createIntent(
                            this, uri, pendingMemberId, true), REQUEST_PICTURE_CROPPER);
                }
            }
        } else if (requestCode == REQUEST_PICTURE_CROPPER) {
            if (resultCode == RESULT_OK) {
                Metrics.logEvent("consecutiveactions-addprofile-success");
                // pendingMemberId still names the member picked before the chooser opened, so that
                // member is the one recorded.
                savedMemberIds.add(pendingMemberId);
                ConsecutiveActionUtils.completeInviteeAvatarStep(this);
                if (memberAdapter != null) {
                    // Rebinding the rows reruns each avatar load, so the row of the member just
                    // saved can show the new avatar and label.
                    memberAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera or cropper result delivered after recreation can still resolve
        // its file and member.
        outState.putSerializable(EXTRA_PICTURE_FILE_URI, photoFileUri);
        outState.putString(EXTRA_MEMBER_ID, pendingMemberId);
    }
}

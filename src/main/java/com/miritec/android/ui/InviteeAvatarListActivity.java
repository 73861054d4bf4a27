/*
 * Lists the active circle's members so the user can give each one a profile photo. For a chosen
 * member, pickImage opens a chooser that offers a gallery image or, when a camera app exists, a
 * new photo written to a prepared file; the chosen image then goes to a cropper for that member.
 * The member id and the photo's file URI are kept in instance state so these results can still be
 * handled after the activity is recreated. Members load on resume, from the stored circle when it
 * has members and otherwise through a subscription to active-circle updates, which pause ends.
 * Each successful crop completes the consecutive-action step and is counted, and the count is
 * tracked on stop.
 */
package com.miritec.android.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.TaskStackBuilder;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.ui.map.pillar.consecutiveactions.ConsecutiveActionUtils;
import com.miritec.android.ui.onboarding.OnboardingPictureCropperActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.List;

/**
 * A screen prompting the user to add avatars to the circle's members
 */
public class InviteeAvatarListActivity extends NewBaseFragmentActivity {
    private static final int REQUEST_CAPTURE_PICTURE = 107;
    private static final int REQUEST_CROP_PICTURE = 108;

    private static final String EXTRA_PICTURE_FILE_URI = "InviteeAvatarListActivity.EXTRA_PICTURE_FILE_URI";
    private static final String EXTRA_MEMBER_ID = "InviteeAvatarListActivity.EXTRA_MEMBER_ID";

    List<FamilyMember> familyMembers;
    private ArrayAdapter<FamilyMember> adapter;

    private File pictureFile;
    private URI pictureFileUri;
    private String memberId;

    /**
     * A set of member ids, so cropping twice for the same member counts once in the stop event.
     */
    private HashSet<String> completedMemberIds = new HashSet<>();

    private rx.Subscription subscription;

    /**
     * The back stack built under this screen holds the main map, so back from here lands there;
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request.
     */
    public static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, InviteeAvatarListActivity.class);
        return TaskStackBuilder.create(context)
                .addNextIntent(MainMapActivity.createIntent(context))
                .addNextIntent(intent)
                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEvent("consecutiveactions-addprofile");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_profile_photos);
        }

        // Restores what onActivityResult needs after recreation; pictureFile itself is not saved
        // and is rebuilt from the URI by getPictureFile.
        if (savedInstanceState != null) {
            pictureFileUri = (URI) savedInstanceState.getSerializable(EXTRA_PICTURE_FILE_URI);
            memberId = savedInstanceState.getString(EXTRA_MEMBER_ID);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_invitee_avatars_list;
    }

    final void loadFamilyMembers() {
        // Loads only once; later resumes keep the existing list and adapter.
        if (familyMembers == null) {
            ListView listView = (ListView) findViewById(R.id.family_member_list);

            Circle circle = CircleStore.getInstance(this).getActiveCircle();
            if (circle != null && circle.getFamilyMembers() != null
                    && circle.getFamilyMembers().size() > 0) {
                familyMembers = circle.getFamilyMembers();
                Analytics.trackEvent("consecutiveactions-addprofile-count", "count", familyMembers.size());
                adapter = new MemberAvatarAdapter(this, this,
                        R.layout.list_item_member_avatar_selection,
                        familyMembers);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new MemberClickListener(this));

                adapter.notifyDataSetChanged();
                // Once members are shown, any live circle subscription is no longer needed and is
                // dropped.
                unsubscribeMembers();
            } else if (subscription == null || subscription.isUnsubscribed()) {
                subscribeToMembers();
            }
        }
    }

    private void pickImage(String memberId) {
        final String action = "android.media.action.IMAGE_CAPTURE";

        Intent chooseIntent = Intent.createChooser(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                getString(R.string.upload_profile_picture_from));

        Intent cameraIntent = new Intent(action);
        // Stored before the chooser starts so the result can be tied to this member.
        this.memberId = memberId;
        // The camera option and output file are recorded only when some app handles
        // IMAGE_CAPTURE.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

            try {
                pictureFile = KeyboardUtils.createImageFile(this);
            } catch (IOException e) {
            }
            if (pictureFile != null) {
                pictureFileUri = pictureFile.toURI();
                // The camera writes its photo to this file instead of returning it in the result
                // intent, which is why onActivityResult falls back to the file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
                Intent[] intentArray = {cameraIntent};
                chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            }
        }

        // Gallery picks and camera shots share this request code; onActivityResult tells them
        // apart by whether the result carries a data URI.
        startActivityForResult(chooseIntent, REQUEST_CAPTURE_PICTURE);
    }

    private File getPictureFile() {
        // Null until a camera file has been prepared or restored.
        return pictureFileUri != null ? new File(pictureFileUri) : null;
    }

    private void subscribeToMembers() {
        subscription = CircleStore.getInstance(this).observeActiveCircle().a(
                new MembersLoadAction(this))
                .a(new MembersErrorAction(this));
    }

    private void unsubscribeMembers() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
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
        // Pausing ends the subscription; loadFamilyMembers on the next resume subscribes again if
        // members are still missing.
        unsubscribeMembers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Fires on every stop with the running total, not only when the screen is left for good.
        Analytics.trackEvent("consecutiveactions-addprofile-success-count", "count", completedMemberIds.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_PICTURE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = null;

                if (data != null) {
                    selectedImage = data.getData();
                }
                // No data URI means the camera path: use the prepared file, rebuilding it from the
                // saved URI if the activity was recreated.
                if (selectedImage == null) {
                    if (pictureFile == null) {
                        pictureFile = getPictureFile();
                    }
                    if (pictureFile != null) {
                        selectedImage = Uri.fromFile(pictureFile);
                    }
                }

                // Without a member id the image is dropped and no crop starts.
                if (selectedImage != null && memberId != null) {
                    startActivityForResult(OnboardingPictureCropperActivity.createIntent(this,
                            selectedImage, memberId, true), REQUEST_CROP_PICTURE);
                }
            }
        } else if (requestCode == REQUEST_CROP_PICTURE) {
            if (resultCode == RESULT_OK) {
                Analytics.trackEvent("consecutiveactions-addprofile-success");
                // memberId still holds the member set in pickImage, or the one restored in
                // onCreate.
                completedMemberIds.add(memberId);
                ConsecutiveActionUtils.completeInviteeAvatarStep(this);
                if (adapter != null) {
                    // Redraws the rows after a successful crop.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, which reads the same keys.
        outState.putSerializable(EXTRA_PICTURE_FILE_URI, pictureFileUri);
        outState.putString(EXTRA_MEMBER_ID, memberId);
    }

}

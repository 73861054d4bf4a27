/*
 * Two-step photo flow for one member. The add button opens a system chooser for any image, and the
 * picked content URI goes to the cropper activity. A RESULT_OK from the cropper finishes the host
 * with RESULT_OK. Both steps return to onActivityResult, where the request code tells them apart.
 * Skip finishes the host as cancelled, while a cancelled pick or crop leaves this screen open.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragment;

/**
 * Lets a member pick a photo from the device; the cropper then crops and uploads it. A photo
 * uploaded finishes the host with RESULT_OK, skipping finishes it cancelled.
 */
public class OnboardingAvatarChooserFragment extends NewBaseFragment {

    /**
     * Separate codes let onActivityResult tell the chooser's answer from the cropper's.
     */
    private static final int REQUEST_PICK_PICTURE = 1;
    private static final int REQUEST_CROP_PICTURE = 2;

    /**
     * Passed through to the cropper. It is null when no arguments were given.
     */
    private String memberId;

    public static OnboardingAvatarChooserFragment newInstance(String memberId) {
        Bundle args = new Bundle();
        args.putString("EXTRA_MEMBER_ID", memberId);
        OnboardingAvatarChooserFragment fragment = new OnboardingAvatarChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberId = getArguments() != null ? getArguments().getString("EXTRA_MEMBER_ID") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_avatar_chooser, container, false);
        view.findViewById(R.id.button_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // Wrapping the intent in a chooser shows the app picker each time instead of a
                // remembered default.
                startActivityForResult(Intent.createChooser(pick, getString(R.string.add_photo_capitalized)),
                        REQUEST_PICK_PICTURE);
            }
        });
        view.findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping reports RESULT_CANCELED, so the caller can tell it apart from an
                // uploaded photo.
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result from either step stops handling here, and the screen stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A pick result without a URI is ignored.
        if (requestCode == REQUEST_PICK_PICTURE && data != null && data.getData() != null) {
            Uri picture = data.getData();
            // The crop comes back under REQUEST_CROP_PICTURE, handled in the branch below.
            startActivityForResult(OnboardingPictureCropperActivity.createIntent(mActivity, picture, memberId,
                    false, true), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CROP_PICTURE) {
            // Only a successful crop reports RESULT_OK to the caller.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}

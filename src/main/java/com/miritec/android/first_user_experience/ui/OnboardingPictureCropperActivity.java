/*
 * Full-screen activity that hosts AvatarCropFragment for a picture URI and a member id. Callers
 * build its launch intent with createIntent, and onCreate reads the same four extras back and
 * passes them to the fragment.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class OnboardingPictureCropperActivity extends NewBaseFragmentActivity {

    public static Intent createIntent(Context context, Uri uri, String memberId, boolean sendConsecutiveAction) {

        // The four-argument form sets uploadPicture to false.
        return createIntent(context, uri, memberId, sendConsecutiveAction, false);
    }

    public static Intent createIntent(Context context, Uri uri, String memberId, boolean sendConsecutiveAction,
                                      boolean uploadPicture) {

        Intent intent = new Intent(context, OnboardingPictureCropperActivity.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("EXTRA_PICTURE_URI", uri);
        intent.putExtra("EXTRA_MEMBER_ID", memberId);
        intent.putExtra("EXTRA_SEND_CONSECUTIVE_ACTION", sendConsecutiveAction);
        intent.putExtra("EXTRA_UPLOAD_PICTURE", uploadPicture);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Uri uri = getIntent().getParcelableExtra("EXTRA_PICTURE_URI");
        String memberId = getIntent().getStringExtra("EXTRA_MEMBER_ID");
        boolean sendConsecutiveAction = getIntent().getBooleanExtra("EXTRA_SEND_CONSECUTIVE_ACTION", false);
        boolean uploadPicture = getIntent().getBooleanExtra("EXTRA_UPLOAD_PICTURE", false);
        // The fragment is built on every create but added only when savedInstanceState is null;
        // after recreation the fragment manager restores the earlier one, and this instance goes
        // unused.
        AvatarCropFragment cropFragment = AvatarCropFragment.newInstance(uri, memberId, sendConsecutiveAction, uploadPicture);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, cropFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);

        // Slides out to the right on back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }
}

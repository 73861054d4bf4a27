/*
 * Passes account-creation details from a calling fragment to OnboardingNewAccountFragment. These
 * are an email, a phone number, a country code, a flag for using the phone number as the
 * identifier, pending invites and a ResultHolder. createIntent stores them as intent extras, and
 * onCreate reads them back under the same keys into newInstance when first created. The fragment
 * then goes into a single container while the action bar is hidden. Launching and pressing Back
 * use mirrored slide animations.
 */
package com.miritec.android.first_user_experience.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class OnboardingNewAccountActivity extends NewBaseFragmentActivity
{
    public static void startForResult(Fragment fragment, int requestCode, String email, String phoneNumber,
                                      int countryCode, boolean isPhoneId, List<PendingInvite> pendingInvites,
                                      ResultHolder holder)
    {
        Intent intent = createIntent(fragment.getActivity(), email, phoneNumber, countryCode, isPhoneId, pendingInvites, holder);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static Intent createIntent(Context context, String email, String phoneNumber, int countryCode, boolean isPhoneId,
                                      List<PendingInvite> pendingInvites, ResultHolder holder)
    {
        Intent intent = new Intent(context, OnboardingNewAccountActivity.class);
        intent.putExtra("EXTRA_EMAIL", email);
        intent.putExtra("EXTRA_PHONE", phoneNumber);
        intent.putExtra("EXTRA_COUNTRY_CODE", countryCode);
        intent.putExtra("EXTRA_USE_PHONE_AS_ID", isPhoneId);
        // The cast requires pendingInvites to be an ArrayList at runtime, and any other List
        // implementation throws ClassCastException here. A null list passes through the cast and
        // is stored as a null extra.
        intent.putParcelableArrayListExtra("EXTRA_INVITE_LIST", (ArrayList<? extends android.os.Parcelable>) pendingInvites);
        // onCreate reads this back with getParcelableExtra, so the holder must travel as a
        // Parcelable for the read to return it.
        intent.putExtra("EXTRA_USER_INFO_HOLDER", holder);
        return intent;
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // After recreation the restored fragment already holds these arguments, so the intent is
        // unpacked only when no fragment is present.
        if (!hasFragment())
        {
            Intent intent = getIntent();
            OnboardingNewAccountFragment fragment =
                    OnboardingNewAccountFragment.newInstance(
                            intent.getStringExtra("EXTRA_EMAIL"),
                            intent.getStringExtra("EXTRA_PHONE"),
                            intent.getIntExtra("EXTRA_COUNTRY_CODE", 1),
                            intent.getBooleanExtra("EXTRA_USE_PHONE_AS_ID", false),
                            intent.getParcelableArrayListExtra("EXTRA_INVITE_LIST"),
                            (ResultHolder) intent.getParcelableExtra("EXTRA_USER_INFO_HOLDER")
                    );

            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

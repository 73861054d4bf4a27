/*
 * Hosts the first onboarding screen. The activity hides its action bar, uses a layout that holds a
 * single fragment container, and places an OnboardingIntroFragment into that container. start
 * launches it as the root of a fresh task, and createIntent builds a plain intent so callers can
 * choose their own flags.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class OnboardingIntroActivity extends NewBaseFragmentActivity
{
    public static void start(Activity activity)
    {
        Intent intent = createIntent(activity);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
        // pressing Back on the intro screen cannot return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static Intent createIntent(Context context)
    {
        return new Intent(context, OnboardingIntroActivity.class);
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

        // After a configuration change the fragment manager restores its fragments itself, so an
        // unconditional add would put a second copy into the container.
        if (!hasFragment())
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new OnboardingIntroFragment()).commit();
        }
    }
}

/*
 * Full-screen host for PartnerPremiumFragment. start launches it with a slide-in-from-right
 * animation. onCreate hides the action bar and places the fragment in the container layout that
 * getLayout supplies. Back navigation reports RESULT_CANCELED and slides out the opposite way.
 */
package com.miritec.android.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class OnboardingPartnerPremiumActivity extends NewBaseFragmentActivity{

    public static void start(Activity activity)
    {
        activity.startActivity( createIntent(activity) );
        activity.overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
    }

    public static Intent createIntent(Context context)
    {
        return new Intent(context, OnboardingPartnerPremiumActivity.class);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        getSupportActionBar().hide();
        // The fragment is added only when hasFragment() is false, and it goes into R.id.fragment,
        // which the container layout must contain.
        if (!hasFragment()) {
            PartnerPremiumFragment fragment = PartnerPremiumFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add( R.id.fragment, fragment ).commit();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult( Activity.RESULT_CANCELED );
        // Reverses the animation pair used in start, so entry and exit slide in matching
        // directions.
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

}

/*
 * Shows a fixed list of four feature bullets and a Get started button, then sends the user to the
 * next onboarding step. A boolean invite extra, set by startWithInvite, decides where the button
 * leads: the circle overview under request code 2, or the add-place screen under request code 1.
 * Only a RESULT_OK for request 1 is acted on. If this activity was started for a result, it
 * reports OK to its caller and finishes; otherwise AccountNavigation.navigateNext chooses the
 * following screen. Moving forward and pressing Back use mirrored slide animations.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.login_screens.AccountNavigation;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class OnboardingMiniAppsActivity extends NewBaseFragmentActivity
{
    public static void start(Activity activity)
    {
        startWithInvite(activity, false);
    }

    public static void startWithInvite(Activity activity, boolean isAcceptingInvite)
    {
        Intent intent = createIntent(activity, isAcceptingInvite);
        activity.startActivity(intent);
        // overridePendingTransition must be called right after startActivity so that it replaces
        // the default transition for this particular switch.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The invite flag is always false here. Because the fragment launches through its host
     * activity, getCallingActivity is non-null in the new screen, so its request-1 result is
     * returned and the screen finishes instead of navigating onward.
     */
    public static void startForResult(Fragment fragment, int requestCode)
    {
        Intent intent = createIntent(fragment.getActivity(), false);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private static Intent createIntent(Context context, boolean isAcceptingInvite)
    {
        Intent intent = new Intent(context, OnboardingMiniAppsActivity.class);
        // getStartedListener reads this key with a default of false, so any intent that lacks the
        // extra follows the add-place path.
        intent.putExtra("EXTRA_ACCEPTED_INVITE", isAcceptingInvite);
        return intent;
    }

    @Override
    public int getLayout()
    {
        return R.layout.onboarding_mini_apps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // All four bullets share this one margin, so their gaps match and the text lines up.
        int margin = getResources().getDimensionPixelSize(R.dimen.grape_margin);

        CharSequence bullet1Text = getText(R.string.create_private_circles_to_track_friends_etc);
        SpannableString bullet1SpannableString = new SpannableString(bullet1Text);
        BulletSpan bulletSpan = new BulletSpan(margin);
        // The span covers the whole text, from index 0 to its length, with no flags. The other
        // three bullets repeat this pattern, each with its own span.
        bullet1SpannableString.setSpan(bulletSpan, 0, bullet1Text.length(), 0);
        ((TextView) findViewById(R.id.bullet1)).setText(bullet1SpannableString);

        CharSequence bullet2Text = getText(R.string.locate_message_and_connect_instantly);
        SpannableString bullet2SpannableString = new SpannableString(bullet2Text);
        bulletSpan = new BulletSpan(margin);
        bullet2SpannableString.setSpan(bulletSpan, 0, bullet2Text.length(), 0);
        ((TextView) findViewById(R.id.bullet2)).setText(bullet2SpannableString);

        CharSequence bullet3Text = getText(R.string.create_automated_alerts_for_places);
        SpannableString bullet3SpannableString = new SpannableString(bullet3Text);
        bulletSpan = new BulletSpan(margin);
        bullet3SpannableString.setSpan(bulletSpan, 0, bullet3Text.length(), 0);
        ((TextView) findViewById(R.id.bullet3)).setText(bullet3SpannableString);

        CharSequence bullet4Text = getText(R.string.you_control_when_you_share_and_with_whom);
        SpannableString bullet4SpannableString = new SpannableString(bullet4Text);
        bulletSpan = new BulletSpan(margin);
        bullet4SpannableString.setSpan(bulletSpan, 0, bullet4Text.length(), 0);
        ((TextView) findViewById(R.id.bullet4)).setText(bullet4SpannableString);

        findViewById(R.id.button_get_started).setOnClickListener(getStartedListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results under request code 2, as well as cancelled results, fall through with no action
        // and leave the user on this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            // getCallingActivity returns null after a plain startActivity, which is how start and
            // startWithInvite launch this screen.
            if (getCallingActivity() == null)
            {
                AccountNavigation.navigateNext((Activity) this);

            }
            else
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private View.OnClickListener getStartedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With the invite flag set, the button goes to the circle overview under request code
            // 2; otherwise it goes to add-place under request code 1.
            if (getIntent().getBooleanExtra("EXTRA_ACCEPTED_INVITE", false))
            {
                OnboardingAddCircleOverviewActivity.startForResult(OnboardingMiniAppsActivity.this, 2, true, false, true);
            }
            else
            {
                OnboardingAddPlaceActivity.startFromActivity(OnboardingMiniAppsActivity.this, 1);
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // This runs after the default handling finishes the activity, and applies the reverse of
        // the entry slide so the screen leaves toward the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

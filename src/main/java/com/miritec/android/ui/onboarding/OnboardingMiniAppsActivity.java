/*
 * Shows a static onboarding page that lists the features as four bulleted lines and has a
 * get-started button. The page can be opened in two ways: as a plain screen from an activity, or
 * for a result from a fragment. onActivityResult handles what comes back from the next step. If
 * nothing is waiting for this screen's result, it moves on to the next first-use screen. If a
 * caller is waiting, it returns RESULT_OK to that caller and closes.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingMiniAppsActivity extends NewBaseFragmentActivity {

    /**
     * The listener is created together with the activity and holds a reference to it. It is
     * attached to the button at the end of onCreate.
     */
    private View.OnClickListener getStartedListener = new GetStartedClickListener(this);

    public static void start(Activity activity) {
        startWithAccepted(activity, false);
    }

    public static void startWithAccepted(Activity activity, boolean acceptedInvite) {
        activity.startActivity(createIntent(activity, acceptedInvite));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Always sends acceptedInvite as false. The overridden transition is applied on the fragment's
     * host activity.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), false), requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private static Intent createIntent(Context context, boolean acceptedInvite) {
        Intent intent = new Intent(context, OnboardingMiniAppsActivity.class);
        intent.putExtra("EXTRA_ACCEPTED_INVITE", acceptedInvite);
        return intent;
    }

    @Override
    public int getLayout() {
        return R.layout.onboarding_mini_apps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        //Add formatting for mini apps bullets
        CharSequence message;
        SpannableString spannableString;
        // A pixel size read from a dimension resource. It is passed to every BulletSpan below as
        // the gap between the bullet and the text.
        int LEADING_MARGIN = getResources().getDimensionPixelSize(R.dimen.grape_margin);

        message = getText(R.string.create_private_circles_to_track_friends_etc);
        spannableString = new SpannableString(message);
        // The span covers the whole string, from 0 to its length, so the full text is set as a
        // single bulleted paragraph. The same four steps repeat for each bullet view.
        spannableString.setSpan(new BulletSpan(LEADING_MARGIN), 0, message.length(), 0);
        ((TextView)findViewById(R.id.bullet1)).setText(spannableString);

        message = getText(R.string.locate_message_and_connect_instantly);
        spannableString = new SpannableString(message);
        spannableString.setSpan(new BulletSpan(LEADING_MARGIN), 0, message.length(), 0);
        ((TextView)findViewById(R.id.bullet2)).setText(spannableString);

        message = getText(R.string.create_automated_alerts_for_places);
        spannableString = new SpannableString(message);
        spannableString.setSpan(new BulletSpan(LEADING_MARGIN), 0, message.length(), 0);
        ((TextView)findViewById(R.id.bullet3)).setText(spannableString);

        message = getText(R.string.you_control_when_you_share_and_with_whom);
        spannableString = new SpannableString(message);
        spannableString.setSpan(new BulletSpan(LEADING_MARGIN), 0, message.length(), 0);
        ((TextView)findViewById(R.id.bullet4)).setText(spannableString);

        Button button = (Button) findViewById(R.id.button_get_started);
        button.setOnClickListener(getStartedListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 1 is handled; any other code or result is ignored and
        // this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // getCallingActivity() is null when this screen was opened with startActivity, as
                // start and startWithAccepted do. In that case the flow continues forward.
                if (this.getCallingActivity() == null) {
                    FueEligibility.startNextScreen(this);
                } else {
                    // Opened for a result, as startForResult does, so OK is passed back to the
                    // caller and this screen closes.
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}

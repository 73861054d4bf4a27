/*
 * Shows the avatar chooser for one member by putting OnboardingAvatarChooserFragment into a
 * fragment container. The member id and the launching class name travel in the intent. The class
 * name chooses the back animation.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.QuestionsMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class OnboardingAvatarChooserActivity extends NewBaseFragmentActivity {

    /**
     * Canonical class name of the launcher, read from the intent in onCreate.
     */
    private String startComponent;

    public static void start(Activity context, String memberId) {
        Intent i = createIntent(context, memberId);
        context.startActivity(i);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static Intent createIntent(Context context, String memberId) {
        Intent i = new Intent(context, OnboardingAvatarChooserActivity.class);
        i.putExtra("EXTRA_MEMBER_ID", memberId);
        // When start is used, this is the calling activity's class name, which onBackPressed
        // compares.
        i.putExtra("EXTRA_START_COMPONENT", context.getClass().getCanonicalName());
        return i;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startComponent = getIntent().getStringExtra("EXTRA_START_COMPONENT");

        getSupportActionBar().hide();
        if (!hasFragment()) {
            // A missing extra yields a null member id, which is passed to the fragment unchanged.
            String memberId = getIntent().getStringExtra("EXTRA_MEMBER_ID");
            OnboardingAvatarChooserFragment fragment = OnboardingAvatarChooserFragment.newInstance(memberId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returning to QuestionsMapActivity plays no enter animation and slides this screen down.
        // Any other caller gets a left-to-right slide.
        if (QuestionsMapActivity.class.getCanonicalName().equals(startComponent)) {
            overridePendingTransition(0, R.anim.slide_down_to_bottom);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }
}

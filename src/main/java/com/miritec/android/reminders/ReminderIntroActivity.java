/*
 * Shows the reminder introduction as swipeable pages and lets an optional ResultReceiver learn
 * when the screen stops. startWithReceiver puts the receiver in an extra that onCreate reads, and
 * onStop sends it RESULT_CANCELED. A page listener records in viewedAllPages whether the last page
 * was reached.
 */
package com.miritec.android.reminders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.utils360.CoachMarks;

public class ReminderIntroActivity extends NewBaseFragmentActivity {


    public static void start(Activity activity) {
        startWithReceiver(activity, null);
    }

    public static void startWithReceiver(Activity activity, ResultReceiver receiver) {
        Intent intent = new Intent(activity, ReminderIntroActivity.class);
        // Without a receiver no extra is put, so stopReceiver is null and onStop sends nothing.
        if (receiver != null) {
            intent.putExtra("EXTRA_STOP_RECEIVER", receiver);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.reminder_intro_activity;
    }

    private ResultReceiver stopReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        stopReceiver = getIntent().getParcelableExtra("EXTRA_STOP_RECEIVER");

        // Instantiate a ViewPager and a PagerAdapter
        pagerAdapter = new ReminderIntroPagerAdapter(this, getSupportFragmentManager());

        introPager = (ViewPager) findViewById(R.id.intro_pager);
        introPager.setAdapter(pagerAdapter);

        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last page has index count minus one, so with three pages selecting position
                // 2 sets the flag; it is never cleared.
                if (position == pagerAdapter.getCount() - 1) {
                    viewedAllPages = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private ViewPager introPager;
    private ReminderIntroPagerAdapter pagerAdapter;
    boolean viewedAllPages;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A single shared instance, which StopReceiver removes from the coach mark manager when
     * notified.
     */
    static final CoachMarks.CoachMarkHost stopCallback = new ReminderIntroCoachMarkHost();

    @Override
    public void onStop() {
        super.onStop();

        // onStop can run more than once, and each run sends another result.
        if (stopReceiver != null) {
            stopReceiver.send(Activity.RESULT_CANCELED, null);
        }
    }

}

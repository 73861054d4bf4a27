/*
 * Shows a full screen that asks the user to share the app with contacts and shows how many friends
 * they have already shared with. onCreate needs an active circle and builds the title, a
 * description whose trailing link opens either premium details or the upsell screen, and a button.
 * The button starts the share recommender for a result. onStart refreshes the friend count from
 * locally stored share data. When the recommender returns OK with the upgraded flag set, the
 * screen closes and a congratulations dialog is shown through the main map activity.
 */
package com.miritec.android.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.first_user_experience.ShareRecommenderActivity;
import com.miritec.android.premium.ui.PremiumFragment;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Metrics;

import java.util.Locale;

public class ShareToPremiumActivity extends NewBaseFragmentActivity
{
    private static final String TAG = "ShareToPremium";
    /**
     * Request code passed to the recommender; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQ_CODE = 101;
    /**
     * Result extra key that the recommender sets to report an upgrade; a missing extra reads as
     * false.
     */
    public static final String EXTRA_UPGRADED_TO_PREMIUM = "upgraded_to_premium";

    private TextView mFriendsCounter;
    /**
     * Number of friends shared with; it stays 0 until onStart finds stored share data, and it is
     * also sent with the button click metric.
     */
    private int mSharedWithCount;

    public static void startFromLaunch(Context context) {
        MainMapActivity.startActivityWithBackStack(context, ShareToPremiumActivity.class);
    }

    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, ShareToPremiumActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Circle activeCircle = CirclesManager.getInstance(this).getActiveCircle();
        // Without an active circle the screen cannot work, so it shows an error and finishes;
        // calling finish() inside onCreate makes the framework skip onStart, so the unset counter
        // view is never touched.
        if (activeCircle == null) {
            Toast.makeText(this, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Metrics.logEvent("share_app-free_premium-screen-view");

        String lang = Locale.getDefault().getLanguage();

        getSupportActionBar().setTitle(R.string.drawer_item_share);

        // title
        TextView title = (TextView) findViewById(R.id.illustration_title);
        title.setText(R.string.share_life360_to_get_premium_text_title);

        // description
        final String FIRST_WORD = getString(R.string.share_life360_to_get_premium_text_body, 5);
        TextView description = (TextView) findViewById(R.id.illustration_description);
        final String LINK_TEXT = getString(R.string.view_details);
        SpannableStringBuilder descriptionSpannable = new SpannableStringBuilder(FIRST_WORD);
        // The link text is appended after a single space. The span starts at FIRST_WORD.length() +
        // 1, so for a 40-character body it covers index 41 to the end, making only the link
        // clickable.
        descriptionSpannable.append(" ").append(LINK_TEXT);
        descriptionSpannable.setSpan(new CustomSpannableWithLink(getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary)) {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);

                    // activeCircle is the object captured in onCreate, so its premium flag is read
                    // from that object at click time.
                    if (activeCircle.isPremium()) {
                        MainFragmentActivity.start(ShareToPremiumActivity.this, PremiumFragment.class, null);
                    } else {
                        PremiumUpsellFragment.start(ShareToPremiumActivity.this, true);
                    }
                }
            }, FIRST_WORD.length() + " ".length(), descriptionSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        description.setText(descriptionSpannable, TextView.BufferType.SPANNABLE);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // counter
        mFriendsCounter = (TextView) findViewById(R.id.friends_counter);

        // share button
        Button button = (Button) findViewById(R.id.select_contacts);
        button.setText(R.string.share_life360_select_contacts);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Metrics.logEvent("share_app-free_premium-screen-button_click", "referrals", mSharedWithCount);

                // Started for a result so that the outcome comes back through onActivityResult
                // with REQ_CODE.
                ShareRecommenderActivity.startForResult(ShareToPremiumActivity.this, REQ_CODE);
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // try to load sharedWith local data if it is set
        ShareAppData sharedWithData = UserManager.getInstance(this).getSharedWithData();
        if (sharedWithData != null) {
            // If no stored data exists, the previous count is kept, which is 0 on a fresh start.
            mSharedWithCount = sharedWithData.aTotalSent;
        }
        // Runs on every onStart, so returning from the recommender shows the updated count.
        mFriendsCounter.setText(getResources().getString(R.string.x_friends, mSharedWithCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for REQ_CODE is handled; other codes and a null data intent are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQ_CODE:
                        if (data == null) {
                            return;
                        }
                        boolean upgradedToPremium = data.getBooleanExtra(EXTRA_UPGRADED_TO_PREMIUM, false);
                        String msg = "upgradedToPremium: " + upgradedToPremium;
                        if (upgradedToPremium) {
                            // The screen finishes first, then the congratulations dialog is shown
                            // through the main map activity rather than on top of this screen.
                            finish();
                            MainMapActivity.startDialog(this, ShareToFreePremiumCongratsDialog.class);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the reverse of the slide animation used by start().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public int getLayout()
    {
        return R.layout.share_to_premium;
    }

    /**
     * Clickable span that draws its text in the given color; updateDrawState does not call super,
     * so the base span's default link styling, such as the underline, is not applied.
     */
    private static class CustomSpannableWithLink extends ClickableSpan
    {
        private int aColor;

        public CustomSpannableWithLink(int color) {
            aColor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(aColor);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}

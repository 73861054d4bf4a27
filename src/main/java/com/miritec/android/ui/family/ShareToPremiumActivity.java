/*
 * Screen offering free premium in exchange for sharing the app with friends. onCreate needs an
 * active circle and otherwise shows an error toast and finishes. It then builds the localized
 * title and a description filled with a remote-config referral threshold, followed by a clickable
 * details link, and wires the contacts button to a listener. onStart reloads the number of shares
 * sent each time the screen becomes visible. onActivityResult, for request 101 with RESULT_OK and
 * the upgraded_to_premium extra set, closes this screen and opens the map with a congratulations
 * dialog.
 */
package com.miritec.android.ui.family;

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
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.ShareAppData;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.dialogs.PremiumCongratsDialog;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

import java.util.Locale;

public class ShareToPremiumActivity extends NewBaseFragmentActivity {

    /**
     * Starts at 0 and keeps its last value when onStart finds no share data.
     */
    int totalSent;
    private TextView friendsCounter;

    /**
     * Launches through MainMapActivity.startInNewTask, unlike start, which stays in the caller's
     * task and slides in.
     */
    public static void startViaMap(Context parentContext) {
        MainMapActivity.startInNewTask(parentContext, ShareToPremiumActivity.class);
    }

    /**
     * Starts in current task.
     */
    public static void start(Activity parentActivity) {
        Intent intent = new Intent(parentActivity, ShareToPremiumActivity.class);
        parentActivity.startActivity(intent);
        parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.share_to_premium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Circle circle = CircleStore.getInstance(this).getActiveCircle();
        // The early return keeps the text and button setup from running on an activity that is
        // finishing.
        if (circle == null) {
            // bad state
            Toast.makeText(this, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Analytics.trackEvent("share_app-free_premium-screen-view");

        String lang = Locale.getDefault().getLanguage();

        getSupportActionBar().setTitle(SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareAppSideMenuText));

        TextView textView = (TextView)findViewById(R.id.illustration_title);
        textView.setText(SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareFreePremiumScreenTitle));

        int numFriendsThreshold = SwrveConfig.getIntValue(SwrveConfig.SwrveConfigKey.ShareFreePremiumScreenThresholdReferrals);
        // The threshold is formatted into the localized body; for example, a threshold of 5 puts 5
        // wherever the body has its integer placeholder.
        String description = String.format(SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareFreePremiumScreenBody), numFriendsThreshold);
        TextView descTv = (TextView)findViewById(R.id.illustration_description);
        String termsLink = SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareFreePremiumScreenDetailsLink);
        SpannableStringBuilder ssb = new SpannableStringBuilder(description);
        ssb.append(" ").append(termsLink);
        // The span covers only the link: it starts after the description and the single space.
        // With a 40-character description and a 7-character link it spans 41 to 48.
        // INCLUSIVE_INCLUSIVE lets text inserted at either edge join the span.
        ssb.setSpan(new DetailsLinkSpan(this, getResources().getColor(R.color.grape_primary), circle),
                description.length() + " ".length(), ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        descTv.setText(ssb, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        descTv.setMovementMethod(LinkMovementMethod.getInstance());

        friendsCounter = (TextView)findViewById(R.id.friends_counter);

        Button contactsButton = (Button)findViewById(R.id.select_contacts);
        contactsButton.setText(SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareFreePremiumScreenButton));
        contactsButton.setOnClickListener(new SelectContactsClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Done in onStart rather than onCreate so that the counter is refreshed after returning
        // from another screen.
        ShareAppData shareAppData = UserManager.getInstance(this).getShareAppData();
        if (shareAppData != null) {
            totalSent = shareAppData.aTotalSent;
        }

        // Formats totalSent into the plural-free x_friends string, for example 3 giving the "3
        // friends" form.
        friendsCounter.setText(getResources().getString(R.string.x_friends, totalSent));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 101 with RESULT_OK is handled; a missing intent or a false extra
        // leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 101) {
            if (data != null) {
                boolean premium = data.getBooleanExtra("upgraded_to_premium", false);
                Logger.log("ShareToPremium", "upgradedToPremium: " + premium);
                if (premium) {
                    // show congrats
                    finish();
                    MainMapActivity.startWithDialog(ShareToPremiumActivity.this, PremiumCongratsDialog.class);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A span that only sets its text colour: because updateDrawState does not call super, the
     * default link colour and underline are not applied, and onClick has no body.
     */
    static class ColoredClickableSpan extends ClickableSpan {

        private int color;

        public ColoredClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}

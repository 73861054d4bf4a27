/*
 * Onboarding screen that asks for fine-location permission and hands control back to
 * FueStateManager.advance once the request resolves or turns out to be unnecessary. The privacy
 * text is built from HTML and uses a movement method that logs a metric whenever a link span is
 * tapped, while the link still opens normally. A progress bar starts at the previous step's value
 * and animates to this screen's value when the window gains focus.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.ui.ProgressBarAnimation;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;

import java.lang.ref.WeakReference;

public class MapFuePermissionsActivity extends NewBaseFragmentActivity {
    private ProgressBar progressBar;


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MapFuePermissionsActivity.class));
        // Fade animations are applied here and on back press, so the screen enters and leaves the
        // same way.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0);
        }
        TextView textView = (TextView) findViewById(R.id.location_text);
        String privacyPolicyText = getString(R.string.location_permission_privacy_policy);

        // make link clickable
        textView.setMovementMethod(new PrivacyLinkMovementMethod(this));
        // Html.fromHtml turns the markup into spans, and the SpannableStringBuilder supplies the
        // Spannable in which the movement method looks up ClickableSpan instances.
        textView.setText(new SpannableStringBuilder(Html.fromHtml(privacyPolicyText)));

        findViewById(R.id.access_button).setOnClickListener(accessClickListener);

        // Handle progress bar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Starts at the previous step's value so the focus animation has a starting point.
        progressBar.setProgress(FueNavigator.previousProgressFor(this.getClass()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        final int progress = FueNavigator.progressFor(this.getClass());

        // Skips the animation when the window loses focus or when the bar already shows this
        // screen's value.
        if (hasFocus && progress != progressBar.getProgress()) {

            ProgressBarAnimation progressBarAnimation =
                    new ProgressBarAnimation(progressBar, FueNavigator.previousProgressFor(this.getClass()),
                            progress);
            progressBar.startAnimation(progressBarAnimation);
        }
    }

    /**
     * Because super is not called, the bundle stays empty and no view or fragment state is saved
     * for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally does not call super
    }

    @SuppressLint("InlinedApi")
    private void requestLocationPermission() {
        // When the helper returns false the flow advances at once; otherwise advancing waits for
        // onRequestPermissionsResult with request code 17.
        if (!AndroidUtils.requestPermissionsIfNeeded(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 17)) {
            FueStateManager.advance(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Advances whether the permission was granted or denied, so a denial does not stop
        // onboarding; the broadcast fires only for a grant on request 17.
        FueStateManager.advance(this);
        if (requestCode == 17 && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            sendBroadcast(SharedIntents.getAppIntent(this, ".SharedIntents.LOCATION_PERMISSION_GRANTED"));
        }
    }

    private View.OnClickListener accessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestLocationPermission();
        }
    };

    private static class PrivacyLinkMovementMethod extends LinkMovementMethod {
        /**
         * Held weakly so the TextView's movement method does not keep a finished activity alive;
         * if the activity is gone, tracking is skipped but link handling still runs.
         */
        private final WeakReference<Context> contextRef;

        public PrivacyLinkMovementMethod(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            Context context = contextRef.get();
            if (context != null) {
                trackPrivacyClick(context, widget, buffer, event);
            }
            // Always delegates afterwards, so tracking never consumes the link click.
            return super.onTouchEvent(widget, buffer, event);
        }

        private void trackPrivacyClick(Context context, TextView widget, Spannable text, MotionEvent event) {
            // Maps the touch to a character offset: subtract padding, add scroll, find the line
            // for y, then the offset for x on that line. Example: a tap at x=120 with 16 px left
            // padding and no scroll tests x=104.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A span query from off to off returns any ClickableSpan covering that character.
                boolean linkTapped = text.getSpans(off, off, ClickableSpan.class).length != 0;
                if (linkTapped) {
                    MetricsApi.trackEvent(context, "privacy-policy-viewed", "source", "fue-location-permissions");
                }
            }
        }
    }
    @Override
    public int getLayout() {
        return R.layout.map_fue_permissions_screen;
    }
}

/*
 * Runs a short check-in request screen: on start a frame animation plays, and five seconds later a
 * delayed step stops it, swaps in a still image, reads the circle and member from the launching
 * intent and sends the check-in request on a background task. The task's outcome drives the
 * header: on success it fades out and back in with the requested text, and on failure a toast
 * shows the error and the activity closes. The close button finishes at any time, logging a cancel
 * if the animation was still up. The checkInRequested flag, set by the delayed step, keeps the
 * request from being sent twice across restarts.
 */
package com.miritec.android.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.places.checkin.MemberRequests;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;

public class RequestUserAlert extends Activity {
    private Circle circle;
    private FamilyMember member;
    private boolean checkInRequested;

    /**
     * Builds the launch intent; the delayed step in onStart reads both extras back under these
     * same keys, so they must match.
     */
    public static Intent newIntent(Context context, Circle circle, FamilyMember familyMember) {
        Intent intent = new Intent(context, RequestUserAlert.class);
        intent.putExtra("com.miritec.ui.CIRCLE", circle);
        intent.putExtra("com.miritec.ui.FAMILY_MEMBER", familyMember);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_user_alert);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStarted(this);

        // Start the logo animation
        final ImageView iv = (ImageView) findViewById(R.id.animatedLogo);
        // Once the request has gone out, a restart leaves the still image in place instead of
        // replaying the animation.
        if (!checkInRequested) {
            iv.setBackgroundResource(R.drawable.logo_on_trans);
            // Assumes the logo_on_trans resource inflates to an AnimationDrawable; the start is
            // posted so it runs after the view is attached rather than inside onStart.
            final AnimationDrawable frameAnimation = (AnimationDrawable)
                    iv.getBackground();
            iv.post(new Runnable() {
                public void run() {
                    frameAnimation.start();
                }
            });
        }

        // Setup OK button handler
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the button is pressed before animation complete (AnimationDrawable=still
                // loading) then track that the user tried to cancel
                Drawable loadedDrawable = ((ImageView) findViewById(R.id.animatedLogo)).getBackground();
                // The background stays an AnimationDrawable only until the delayed step replaces
                // it, so this tells an early close from one after the request was sent.
                if (loadedDrawable instanceof AnimationDrawable)
                    Metrics.logEvent("request-checkin-canceled");

                RequestUserAlert.this.finish();
            }
        });

        // Stop the animation and change to final icon after 5 seconds
        iv.postDelayed(new Runnable() {
            public void run() {
                // Each onStart posts another delayed step, so a stop and restart within five
                // seconds leaves two pending; the flag lets only the first proceed, and a
                // finishing activity sends nothing.
                if (isFinishing() || checkInRequested)
                    return;
                checkInRequested = true;

                final ImageView iv = (ImageView) findViewById(R.id.animatedLogo);
                final AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                iv.setBackgroundResource(R.drawable.life360_logo_color_00045);

                // Retrieve data that may have been set by caller when launching the activity
                circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
                member = getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");

                Metrics.logEvent("request-checkin-sent");

                Button okButton = (Button) findViewById(R.id.btn_close);
                okButton.setText(getResources().getString(R.string.close));

                // Send request.
                new CheckInTask().execute();
            }
        }, 5000);

        // Logged on every start, including restarts after the request was sent.
        Metrics.logEvent("avatar-bar-request");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStopped(this);

        final ImageView iv = (ImageView) findViewById(R.id.animatedLogo);
        final Drawable frameAnimation = iv.getBackground();
        if (frameAnimation instanceof AnimationDrawable) {
            ((AnimationDrawable) frameAnimation).stop();
        }
    }

    /**
     * Posts the check-in off the main thread; an ApiException is returned instead of thrown so
     * onPostExecute can report it on the main thread.
     */
    private class CheckInTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... args) {
            try {
                MemberRequests.postCheckin(RequestUserAlert.this, circle.getId(), member.getId());
                return null;
            } catch (ApiException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            showResult(result);
        }

        protected void showResult(Exception e) {
            if (e == null) {
                // On success the header fades out, and only when that animation ends is its text
                // replaced and faded back in, so the new text never appears mid-fade.
                Animation animation = AnimationUtils.loadAnimation(RequestUserAlert.this, R.anim.fade_left_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView txtHeader = (TextView) findViewById(R.id.txt_header);
                        txtHeader.setText(getResources().getString(R.string.check_in_requested));
                        txtHeader.startAnimation(AnimationUtils.loadAnimation(RequestUserAlert.this, R.anim.fade_right_in));
                        txtHeader.postInvalidate();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                View view = findViewById(R.id.txt_header);
                view.startAnimation(animation);
                view.postInvalidate();
            } else {
                // On failure the exception's localized message is shown and the screen closes.
                Toast.makeText(RequestUserAlert.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                RequestUserAlert.this.finish();
            }
        }
    }

}

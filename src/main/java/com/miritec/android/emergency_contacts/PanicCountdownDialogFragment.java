/*
 * Counts down from 10 before sending a panic alert, using a fading animation on the countdown text
 * as its clock. The animation's start and each repeat show the next number and vibrate. When the
 * animation ends, unless the fragment is being removed, it opens PanicSendingDialogFragment for
 * the circle, enqueues location sharing if the user has it off, and dismisses itself. Cancel
 * resets the animation and closes the dialog. The circle id comes from the arguments, falling back
 * to the active circle.
 */
package com.miritec.android.emergency_contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.location.location_sharing.LocationSharingService;
import com.miritec.android.places.checkin.PanicSendingDialogFragment;
import com.miritec.android.shared.base.BaseTransparentDialogFragment;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.units.LocaleUtils;

public class PanicCountdownDialogFragment extends BaseTransparentDialogFragment {

    private View rootView;
    private TextView countdownText;
    private AlphaAnimation fadeAnimation;
    /**
     * Holds the next number to show; it is reset to 10 each time the view is created.
     */
    private int countdown = 10;
    private Vibrator vibrator;
    private String circleId;
    private Context context;

    public PanicCountdownDialogFragment() {
        this.vibrator = null;
        this.fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
        this.countdownText = null;
    }

    public static Bundle createArguments(@Nullable String circleId) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CIRCLE_ID", circleId);
        return bundle;
    }

    /**
     * Arguments must come from createArguments. An empty circle id falls back to the active
     * circle, and a given one is made active for the whole app.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PanicDialogFragment);
        setContentView(R.layout.counting_alert);
        this.context = this.getActivity();

        Bundle bundle = getArguments();
        this.circleId = bundle.getString("EXTRA_CIRCLE_ID");
        CirclesManager cm = CirclesManager.getInstance(this.context);
        String activeCircleId = cm.getActiveCircleId();
        if (TextUtils.isEmpty(this.circleId))
            this.circleId = activeCircleId;
        else
            cm.setActiveCircleById(this.circleId);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = this.getActivity();

        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View view) {
                // The listener callbacks return early once the fragment is being removed, so no
                // further tick or send follows a cancel.
                fadeAnimation.reset();
                Metrics.logEvent("panic-cancel");
                dismiss();
            }
        };
        View cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(cancelListener);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        countdownText = (TextView) rootView.findViewById(R.id.txt_countdown);
        // Outside North America a different info text is shown.
        if (!LocaleUtils.isNorthAmerican()) {
            TextView infoText = (TextView) rootView.findViewById(R.id.counting_info_text);
            infoText.setText(R.string.countdown_we_will_email_and_send_notification);
        }

        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setRepeatMode(-1);
        // Nine repeats of a one-second run make ten plays, about ten seconds in all.
        fadeAnimation.setRepeatCount(9);
        fadeAnimation.setDuration(1000L);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Showing a number on start puts 10 on screen at once, rather than after the first
                // second.
                this.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This check keeps a cancelled dialog from opening the sending dialog.
                if (PanicCountdownDialogFragment.this.isRemoving())
                    return;

                countdownText.setVisibility(View.INVISIBLE);
                PanicSendingDialogFragment sendingDialog = new PanicSendingDialogFragment();
                Bundle bundle = PanicSendingDialogFragment.createArguments(PanicCountdownDialogFragment.this.circleId);
                sendingDialog.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                sendingDialog.show(fragmentManager, null);

                // If the user's own member record has location sharing off, a location share is
                // enqueued; a null member skips this step.
                FamilyMember me = CirclesManager.getInstance(PanicCountdownDialogFragment.this.context).getMeFamilyMember();
                if (me != null && !me.features.shareLocation) {
                    LocationSharingService.enqueueShareLocation(PanicCountdownDialogFragment.this.context, true);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (PanicCountdownDialogFragment.this.isRemoving())
                    return;

                // The postfix decrement shows the current value, then lowers it. The start shows
                // 10, the nine repeats show 9 down to 1, and countdown is left at 0, so the guard
                // stops any further tick.
                if (countdown > 0) {
                    countdownText.setText(String.valueOf(countdown--));
                    vibrator.vibrate(500L);
                }
            }
        });
        // Attaching and starting the animation here begins the countdown as soon as the view is
        // built.
        this.countdownText.setAnimation(fadeAnimation);
        this.countdown = 10;
        fadeAnimation.startNow();
        return rootView;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return null;
    }

	@Override
	public String getDialogId() {
		return null;
	}
}

/*
 * Shows a waiting dialog while a panic alert is sent. onCreate resolves the circle and falls back
 * to the active circle. onStart registers a broadcast receiver and enqueues the send with
 * PanicService once, and the receiver swaps this dialog for a failure or success dialog. A
 * background task loads the animated logo, which is started only while the fragment is resumed and
 * is stopped in onStop.
 */
package com.miritec.android.places.checkin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.emergency_contacts.FailedSentAlertDialogFragment;
import com.miritec.android.emergency_contacts.PanicService;
import com.miritec.android.shared.base.BaseTransparentDialogFragment;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.DialogPriorityManager;

public class PanicSendingDialogFragment extends BaseTransparentDialogFragment {
    private AnimationDrawable logoAnimation;
    private Context activity;
    private View rootView;
    private MessageStatusReceiver statusReceiver;
    private LogoLoaderTask logoTask;

    private String circleId;

    private int messageType;

    /**
     * True only for a newly created instance until onStart enqueues the send, so a restart or a
     * recreated dialog does not send again.
     */
    private boolean sendPending;

    class LogoLoaderTask extends AsyncTask<Void, Void, AnimationDrawable> {

        protected AnimationDrawable loadLogo(Void... unused) {

            // Returns null once the fragment is no longer added, since getActivity would then give
            // no resources to load from.
            if (!isAdded()) return null;
            return (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.logo_on_trans);
        }

        @Override
        protected AnimationDrawable doInBackground(Void... voids) {
            return loadLogo(voids);
        }

        @SuppressLint("NewApi")
        protected void showLogo(AnimationDrawable draw) {
            // The animation is attached and started only while the fragment is resumed; a logo
            // that arrives later is dropped.
            if (isResumed()) {
                logoAnimation = draw;
                ImageView logo = (ImageView) rootView.findViewById(R.id.animatedLogo);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    logo.setBackground(draw);

                } else {
                    logo.setBackgroundDrawable(draw);
                }

                draw.start();
            }
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(AnimationDrawable result) {
            showLogo(result);
        }

    }

    private class MessageStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The outcome is read from the intent's extras, not its action. An intent with neither
            // extra leaves the dialog open.
            if (intent.hasExtra("com.miritec.service.MESSAGE_FAILED")) {
                FailedSentAlertDialogFragment.show2(getFragmentManager(), circleId, messageType);
                dismiss();
            } else if (intent.hasExtra("com.miritec.service.MESSAGE_SENT")) {
                CheckinSuccessDialogFragment successSent = new CheckinSuccessDialogFragment();
                // The success dialog gets the same message type, so a panic send leads to the
                // panic texts.
                successSent.setMessageType(messageType);
                successSent.show(getFragmentManager(), null);
                dismiss();
            }
        }
    }

    static public Bundle createArguments(String circleId) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CIRCLE_ID", circleId);
        // 2 is the panic message type
        bundle.putInt("EXTRA_MESSAGE_TYPE", 2);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // A recreated dialog (for example after rotation) has already sent its alert.
        sendPending = savedInstanceState == null;

        Bundle args = getArguments();
        // getInt returns 0 when the key is absent, and type 0 enqueues nothing in onStart.
        messageType = args.getInt("EXTRA_MESSAGE_TYPE");

        circleId = args.getString("EXTRA_CIRCLE_ID");
        CirclesManager circlesManager = CirclesManager.getInstance(activity);
        String activeCircleId = circlesManager.getActiveCircleId();
        // With no circle passed in, the active circle is used; otherwise the given circle is made
        // active first.
        if (TextUtils.isEmpty(circleId)) {
            circleId = activeCircleId;
        } else {
            circlesManager.setActiveCircleById(circleId);
        }

        setStyle(STYLE_NO_TITLE, R.style.PanicDialogFragment);
        setContentView(R.layout.sending_panic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        logoTask = new LogoLoaderTask();
        logoTask.execute();
        // onStop clears statusReceiver, so it is null on every start: the receiver is registered
        // once per start and unregistered in onStop.
        if (statusReceiver == null) {
            statusReceiver = new MessageStatusReceiver();
            String paName = activity.getPackageName();
            IntentFilter filter = new IntentFilter(paName + ".CHAT_UPDATE");
            filter.addAction(paName + "com.miritec.service.MESSAGE_FAILED");
            filter.addAction(paName + "com.miritec.service.MESSAGE_SENT");
            activity.registerReceiver(statusReceiver, filter);
        }

        // The send is enqueued only on the first start of a newly created dialog. Only type 2
        // sends anything.
        if (sendPending) {
            sendPending = false;
            switch (messageType) {
                case 2:
                    Metrics.logEvent("panic-update-location");
                    PanicService.enqueueSendPanic(activity, circleId);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(statusReceiver);
        statusReceiver = null;

        // A logo task that is still pending or running is cancelled, so its result is not
        // delivered after stop.
        if (logoTask != null
                && logoTask.getStatus() != AsyncTask.Status.FINISHED) {

            logoTask.cancel(true);
        }

        // The running animation is stopped and released; a new one is loaded on the next start.
        if (logoAnimation != null) {
            logoAnimation.stop();
            logoAnimation = null;
        }
    }

    @Override
    public String getDialogId() {
        return null;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return null;
    }
}

/*
 * Shows an alert that a message failed to send. Its cancel button just closes it; its try-again
 * button, for message type 2, first reopens the emergency contacts dialog for the circle. Callers
 * pass the circle id and message type as arguments, either through show2 or through the intent
 * from createIntent. onCreate resolves the circle before the view is built, and the try-again
 * handler uses that result.
 */
package com.miritec.android.emergency_contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.shared.base.BaseTransparentDialogFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.utils360.DialogPriorityManager;

public class FailedSentAlertDialogFragment extends BaseTransparentDialogFragment {

    private int messageType;
    private String circleId;
    private View view;

    /**
     * Shows the dialog directly, with no fragment tag.
     */
    public static void show2(FragmentManager manager, String circleId, int messageType) {
        FailedSentAlertDialogFragment fragment = new FailedSentAlertDialogFragment();
        fragment.setArguments(createArguments(circleId, messageType));
        fragment.show(manager, null);
    }

    public static Bundle createArguments(@Nullable String circleId, int sentMessageType) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CIRCLE_ID", circleId);
        bundle.putInt("EXTRA_MESSAGE_TYPE", sentMessageType);
        return bundle;
    }

    /**
     * Wraps the same arguments in an intent that MainMapActivity uses to show this dialog.
     */
    public static Intent createIntent(Context context, @Nullable String circleId, int sentMessageType) {
        return MainMapActivity.createDialogIntent(context, FailedSentAlertDialogFragment.class, createArguments(circleId, sentMessageType));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.failed_sent_alert);

        // Arguments must have been set through createArguments before the fragment is created.
        Bundle bundle = getArguments();
        this.messageType = bundle.getInt("EXTRA_MESSAGE_TYPE");
        this.circleId = bundle.getString("EXTRA_CIRCLE_ID");
        CirclesManager cm = CirclesManager.getInstance(this.getActivity());
        String activeCircleId = cm.getActiveCircleId();
        // An empty circle id falls back to the active circle; a given one is made the active
        // circle, which changes app-wide state.
        if (TextUtils.isEmpty(this.circleId))
            this.circleId = activeCircleId;
        else
            cm.setActiveCircleById(this.circleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = super.onCreateView(inflater, container, savedInstanceState);
        View.OnClickListener onClickCallback = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.cancel_btn).setOnClickListener(onClickCallback);

        View.OnClickListener onTryClickCallback = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 is the emergency contacts message type
                if (FailedSentAlertDialogFragment.this.messageType == 2) {
                    // Uses the circle id resolved in onCreate, so a missing argument means the
                    // active circle.
                    SupportUtils.showEmergencyContactsDialog(getFragmentManager(), FailedSentAlertDialogFragment.this.circleId);
                }
                dismiss();
            }
        };
        view.findViewById(R.id.try_again_btn).setOnClickListener(onTryClickCallback);
        return view;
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

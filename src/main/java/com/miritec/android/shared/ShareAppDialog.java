/*
 * A share prompt built on BaseShareDialogFragment: this class only supplies the title, body,
 * button text, illustration and dialog id, and the button action. It logs a view event when the
 * fragment is created and a click event before opening ShareRecommenderActivity.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.ShareRecommenderActivity;
import com.miritec.android.shared.base.BaseShareDialogFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Metrics;

/**
 * Dialog inviting the user to share the app.
 */
public class ShareAppDialog extends BaseShareDialogFragment {
    public static void show(Context context) {
        // Shown by passing the class to MainMapActivity.startDialog rather than by creating an
        // instance here.
        MainMapActivity.startDialog(context, ShareAppDialog.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view event is logged in onCreate, so it also fires when the fragment is recreated.
        super.onCreate(savedInstanceState);
        // Log share_dialog-view event
        Metrics.logEvent("share_dialog-view");
    }

    @Override
    public String getTitleText() {
        // All texts are read through getActivity, so they are only available while the fragment is
        // attached.
        return getActivity().getString(R.string.share_life360_dialog_text_title);
    }

    @Override
    public String getBodyText() {
        return getActivity().getString(R.string.share_life360_dialog_text_body);
    }

    @Override
    public String getButtonText() {
        return getActivity().getString(R.string.share_life360_dialog_text_button);
    }

    @Override
    public void onActionButtonClick() {
        // Log share_dialog-button_click event
        Metrics.logEvent("share_dialog-button_click");
        // The recommender activity is started before the dialog is dismissed, while getActivity is
        // still available.
        ShareRecommenderActivity.start(getActivity());
        dismiss();
    }

    @Override
    public String getDialogId() {
        // Fixed id returned to the base class for this dialog.
        return "share_the_app_dialog_fragment";
    }

    @Override
    public int getIllustrationImageResource() {
        return R.drawable.heart_image;
    }
}

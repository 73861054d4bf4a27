/*
 * Shows a share-the-app prompt by filling the shared share-dialog base fragment with a title, a
 * body, a button label, an illustration and a dialog id, and logs a view metric when the fragment
 * is created. It is shown either through the main map activity or directly on a given activity's
 * support fragment manager. Pressing the action button logs a click metric, opens the share
 * recommender screen and dismisses the dialog.
 */
package com.miritec.android.premium;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.ShareRecommenderActivity;
import com.miritec.android.shared.base.BaseShareDialogFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Metrics;

public class ShareToFreePremiumDialog extends BaseShareDialogFragment
{
    public static final String TAG = "ShareToFreePremiumDialog";
    private static final String ID = "share_to_free_premium_dialog_fragment";

    /**
     * Lets the main map activity host and show this dialog by class, for callers that only hold a
     * Context.
     */
    public static void startFromLaunch(Context context)
    {
        MainMapActivity.startDialog(context, ShareToFreePremiumDialog.class);
    }

    public static void start(FragmentActivity activity)
    {
        ShareToFreePremiumDialog f = new ShareToFreePremiumDialog();
        // The fragment tag used here is a literal that matches neither TAG nor the id returned by
        // getDialogId().
        f.show(activity.getSupportFragmentManager(), "share_to_free_premium_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, so the view event is logged again whenever the fragment is re-created
        // from saved state.
        Metrics.logEvent("share_app-free_premium-generic_dialog-view");
    }

    @Override
    public String getTitleText() {
        // The text getters call getActivity(), so they only work while the fragment is attached.
        return getActivity().getString(R.string.share_life360_to_get_premium_text_title);
    }

    @Override
    public String getBodyText() {
        // The integer 5 is passed as the format argument of the body string resource.
        return getActivity().getString(R.string.share_life360_to_get_premium_text_body, 5);
    }

    @Override
    public String getButtonText() {
        return getActivity().getString(R.string.drawer_item_share);
    }

    @Override
    public void onActionButtonClick() {
        Metrics.logEvent("share_app-free_premium-generic_dialog-button_click");

        // The recommender is started before dismiss() so that getActivity() still returns the
        // hosting activity.
        ShareRecommenderActivity.start(getActivity());
        dismiss();
    }

    @Override
    public String getDialogId() {
        return ID;
    }

    @Override
    public int getIllustrationImageResource()
    {
        return R.drawable.share_image;
    }
}

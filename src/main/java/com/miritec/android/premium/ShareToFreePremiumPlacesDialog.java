/*
 * Shows the places-themed variant of the share-the-app prompt by filling the shared share-dialog
 * base fragment with its own title, body, button label, illustration and dialog id. A view metric
 * is logged when the fragment is created. The dialog is shown either through the main map activity
 * or directly on a given activity's support fragment manager. Pressing the action button logs a
 * click metric, opens the share recommender screen and dismisses the dialog.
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

public class ShareToFreePremiumPlacesDialog extends BaseShareDialogFragment
{
    public static final String TAG = "ShareToFreePremiumPlacesDialog";
    private static final String ID = "share_to_free_premium_places_dialog_fragment";

    /**
     * Lets the main map activity host and show this dialog by class, for callers that only hold a
     * Context.
     */
    public static void startFromLaunch(Context context)
    {
        MainMapActivity.startDialog(context, ShareToFreePremiumPlacesDialog.class);
    }

    public static void start(FragmentActivity activity)
    {
        ShareToFreePremiumPlacesDialog f = new ShareToFreePremiumPlacesDialog();
        // The fragment tag used here is a literal that matches neither TAG nor the id returned by
        // getDialogId().
        f.show(activity.getSupportFragmentManager(), "share_to_free_premium_places_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged in onCreate, so it fires again on re-creation from saved state.
        Metrics.logEvent("share_app-free_premium-places-view");
    }

    @Override
    public String getTitleText() {
        return getActivity().getString(R.string.share_life360_to_get_free_premium_places_dialog_text_title);
    }

    @Override
    public String getBodyText() {
        // The integer 5 is passed as the format argument of the body string resource.
        return getActivity().getString(R.string.share_life360_to_get_free_premium_places_dialog_text_body, 5);
    }

    @Override
    public String getButtonText() {
        return getActivity().getString(R.string.drawer_item_share);
    }

    @Override
    public void onActionButtonClick() {
        Metrics.logEvent("share_app-free_premium-places-button_click");

        // The recommender is started before dismiss() while getActivity() is still attached.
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
        return R.drawable.places_share;
    }
}

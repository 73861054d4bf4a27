/*
 * Shows a dismissible banner over the map that nudges the user either to invite people into a
 * circle they are alone in or to resend pending invites. setupIfNeeded picks one banner from
 * feature flags and circle data, stores its id, and fills the view if it exists; onCreateView
 * fills it again so a choice made before the view exists still shows. A tap runs the banner's
 * action through accept and removes the fragment. The lonely banner also starts an account lookup
 * whose result holder is later passed to the add-family screen.
 */
package com.miritec.android.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.Invite;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.swrve.SwrveConfig.SwrveFeature;
import com.miritec.android.ui.ResultHolder;
import com.miritec.android.first_user_experience.login_screens.AccountLookupTask;
import com.miritec.android.shared.base.BaseFragment;
import com.miritec.android.ui.onboarding.OnboardingAddFamilyActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;

public class MapBannerFragment extends BaseFragment
{
    /**
     * These per-instance flags stop a banner from being offered again after its action was taken.
     */
    private boolean mInvitesResent = false;
    private boolean mLonelyTapped = false;
    /**
     * Holds the chosen banner id, or null when none applies; accept and updateView branch on it.
     */
    private String mBannerResourceId = null;
	private ResultHolder mContactsHolder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.map_banner, null);
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                accept();
            }
        });
        updateView(v);
        return v;
    }

    final void accept()
    {
        if ("BannerLonelyID".equals(mBannerResourceId))
        {
            // The result holder is the one filled by the lookup started in updateView, so lookup
            // results reach the add-family screen.
            OnboardingAddFamilyActivity.launch(this, 0, mCirclesManager.getActiveCircleId(), false, true, mContactsHolder, false);
            mLonelyTapped = true;
            Analytics.trackEvent("banner-toinvite-click");
        }
        else if ("BannerTalkToFamilyID".equals(mBannerResourceId))
        {
            Invite.asyncResendActivePending(mActivity);
            mInvitesResent = true;
            Analytics.trackEvent("banner-talktofamily-close");
        }
        // The fragment is removed for every tap, even when no banner id is set.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom)
                .remove(this)
                .commit();
    }

    @Override
    protected void invalidateData(Intent intent)
    {
    }

    @Override
    protected String[] getActionListenerList()
    {
        // An empty list means this fragment handles no broadcasts, matching its empty
        // invalidateData.
        return new String[] {};
    }

    /**
     * Returns true when a banner was chosen; the lonely banner wins when both apply, and a tapped
     * lonely banner also suppresses the invite banner.
     */
    public boolean setupIfNeeded()
    {
        if (!mLonelyTapped && SwrveConfig.isEnabled(SwrveFeature.LonelyBannerEnabled))
        {
            CircleStore circleStore = CircleStore.getInstance(getActivity());
            Circle activeCircle = circleStore.getActiveCircle();
            FamilyMember currentMember = circleStore.getCurrentMember();
            // Lonely means the active circle has exactly one member and the current member is its
            // admin.
            if (activeCircle != null && activeCircle.getMemberCount() == 1 && currentMember != null && currentMember.isAdmin())
            {
                mBannerResourceId = "BannerLonelyID";
                updateView(getView());
                return true;
            }
        }

        if (!mLonelyTapped && !mInvitesResent && SwrveConfig.isEnabled(SwrveFeature.TalkToFamilyEnabled))
        {
            String activeCircleId = CircleStore.getInstance(getActivity()).getActiveCircleId();

            if (!DensityUtils.getPendingInvites(mActivity, activeCircleId).isEmpty())
            {
                mBannerResourceId = "BannerTalkToFamilyID";
                updateView(getView());
                return true;
            }
        }

        // The id is cleared without touching the view, so a previously filled view keeps its text.
        mBannerResourceId = null;
        return false;
    }

    private void updateView(View v)
    {
        if (v != null)
        {
            ImageView iconView = (ImageView) v.findViewById(R.id.image);
            TextView mainTextView = (TextView) v.findViewById(R.id.title);
            TextView subTextView = (TextView) v.findViewById(R.id.message);

            if ("BannerLonelyID".equals(mBannerResourceId))
            {
                String mainText = SwrveConfig.getString(getActivity(), SwrveConfig.SwrveString.LonelyBannerTitle);
                String subText = SwrveConfig.getString(getActivity(), SwrveConfig.SwrveString.LonelyBannerMessage);
                // Both strings must be present before anything is shown; if either is null the
                // view keeps its layout defaults.
                if (mainText != null && subText != null)
                {
                    iconView.setImageResource(R.drawable.add_member_lg);
                    mainTextView.setText(mainText);
                    subTextView.setText(subText);
                    Analytics.trackEvent("banner-toinvite");

					// A non-null holder means a lookup already started, so it runs at most once
					// per fragment instance.
					if(mActivity!= null && mContactsHolder == null)
					{
						mContactsHolder = new ResultHolder();
				        FamilyMember currentMember = CircleStore.getInstance(getActivity()).getCurrentMember();
				        new AccountLookupTask(mActivity, currentMember.getFirstName(),
										currentMember.getLastName(),
										currentMember.getEmail(),
										mContactsHolder).execute();
					}
                }
            }
            else if ("BannerTalkToFamilyID".equals(mBannerResourceId))
            {
                String mainText = SwrveConfig.getString(getActivity(), SwrveConfig.SwrveString.TalkToFamilyTitle);
                String subText = SwrveConfig.getString(getActivity(), SwrveConfig.SwrveString.TalkToFamilyMessage);
                if (mainText != null && subText != null)
                {
                    iconView.setImageResource(R.drawable.reminder_hand);
                    mainTextView.setText(mainText);
                    subTextView.setText(subText);
                    Analytics.trackEvent("banner-talktofamily");
                }
            }
        }
    }
}

package com.miritec.android.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.belroria.android.friendlocator.R;
import com.g.b.h;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.AppExecutors;
import com.miritec.android.network.EtaRequester;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.models.gson.Places;
import com.miritec.android.places.PlacesProvider;
import com.miritec.android.services.InstantLocationService;
import com.miritec.android.shared.base.BaseFragment;
import com.miritec.android.ui.history.HistoryScreenIntents;
import com.miritec.android.ui.messages.MessageThreadActivity;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.ui.premium.PremiumActivityLauncher;
import com.miritec.android.ui.premium.PremiumPromoDialog;
import com.miritec.android.ui.views.MemberStatusTextView;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.CheckinLauncher;
import com.miritec.android.utils.KeyboardUtils;

import rx.Subscription;
import rx.functions.Action1;

public class MapProfileFragment
	extends BaseFragment
{
	// Extra keys
	private static final String EXTRA_MEMBER_ID = "EXTRA_MEMBER_ID";

	// Class members
	FamilyMember mMember;
	String mMemberId;

	private boolean mIsActiveMember;
	private boolean mShowPlaceAlerts;

	// Static ctor
	public static MapProfileFragment newInstance(String memberId)
	{
		// The member id travels in the arguments so it survives the fragment being recreated.
		MapProfileFragment fragment = new MapProfileFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_MEMBER_ID, memberId);
		fragment.setArguments(args);
		return fragment;
	}

	private View mMiniProfileView;
	private OnClickListener mMiniProfileClickListener;


	private MemberStatusTextView mStatusView;
	private TextView mNameView;

	private ImageView mUpdateLocationView;
	private TextView mMessageView;
	private TextView mAddPlaceView;
	private TextView mHistoryView;
	TextView mNavigationView;

	private TextView mPlaceAlertsTitleView;
	private TextView mPlaceAlertsDescriptionView;
	private LinearLayout mPlacesListView;
	private MapProfilePlaceAlertSettingsAdapter mPlaceAlertSettingsAdapter;

	private ViewGroup mTroubleshootingView;

	private Subscription mPlaceAlertSettingsSubscription;
	private final Action1<h.b_2> mPlaceAlertSettingsChangeAction = new Action1<h.b_2>()
	{
		@Override
		public void call(h.b_2 query)
		{
			// The cursor is loaded on the app executor, off the main thread. The adapter is
			// updated afterwards in onPostExecute.
			new RunPlaceAlertSettingsCursor(query).executeOnExecutor(AppExecutors.getExecutor());
		}
	};

	private boolean mLocating;
	private Animation mUpdateLocationAnimation;

	// Stateful data
	Location mActiveMemberLastEtaLocation;
	private Location mMemberLastEtaLocation;

	private final Response.Listener<Integer> mEtaListener = new Response.Listener<Integer>()
	{
		@Override
		public void onResponse(Integer time)
		{
			// The answer can arrive after the fragment has paused, so views are only touched while
			// resumed.
			if (MapProfileFragment.this.isResumed())
			{
				int minutesTime;

				// Zero is shown as 1 minute so the label never reads "0 min".
				if (time == 0)
				{
					minutesTime = 1;
				}
				else
				{
					// Rounded up to whole minutes, treating the value as seconds: 61 gives 2, 120
					// gives 2, 3541 gives 60.
					minutesTime = (int) Math.ceil(time / 60.0f);
				}

				// -1, or anything over 59 minutes (for example 3541, which rounds to 60), falls
				// back to the plain route label.
				if ((time == -1) || (minutesTime > 59))
				{
					mNavigationView.setText(R.string.route_all_caps);
				}
				else
				{
					mNavigationView.setText(String.format(getString(R.string.x_min_all_caps), minutesTime));
				}
			}
		}
	};

	public void setOnMiniProfileClickListener(OnClickListener miniProfileClickListener)
	{
		mMiniProfileClickListener = miniProfileClickListener;

		// The listener may be set before the view exists. It is kept here and applied again in
		// onCreateView.
		if (mMiniProfileView != null)
		{
			mMiniProfileView.setOnClickListener(mMiniProfileClickListener);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		args.containsKey(EXTRA_MEMBER_ID);
		if (getArguments() != null)
		{
			mMemberId = getArguments().getString(EXTRA_MEMBER_ID);

			FamilyMember activeMember = mCirclesManager.getActiveMember();
			// mIsActiveMember stays false when there are no arguments or no active member, so
			// place alerts are then shown.
			mIsActiveMember = (activeMember != null) && TextUtils.equals(activeMember.id, mMemberId);
		}

		// Place Alerts are available only for the *other* Family Members
		mShowPlaceAlerts = !mIsActiveMember;

		TextUtils.isEmpty(mMemberId);
	}

	private boolean isSubscribedToPlaceAlerts()
	{
		return (mPlaceAlertSettingsSubscription != null) && !mPlaceAlertSettingsSubscription.isUnsubscribed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.map_profile, null);

		// --- --- --- Component initialization --- --- ---

		mMiniProfileView = view.findViewById(R.id.mini_profile);
		if (mMiniProfileClickListener != null)
		{
			mMiniProfileView.setOnClickListener(mMiniProfileClickListener);
		}

		mNameView = (TextView) view.findViewById(R.id.name);
		mStatusView = (MemberStatusTextView) view.findViewById(R.id.status);

		mUpdateLocationView = (ImageView) view.findViewById(R.id.update_location);
		mMessageView = (TextView) view.findViewById(R.id.message);
		mAddPlaceView = (TextView) view.findViewById(R.id.add_place);
		mHistoryView = (TextView) view.findViewById(R.id.history);
		mNavigationView = (TextView) view.findViewById(R.id.navigation);

		mTroubleshootingView = (ViewGroup) view.findViewById(R.id.troubleshooting);

		// The place alert views and adapter exist only for other members. Code that touches them
		// relies on mShowPlaceAlerts or a null check.
		if (mShowPlaceAlerts)
		{
			mPlaceAlertsTitleView = (TextView) view.findViewById(R.id.place_alerts_section_title);
			mPlaceAlertsDescriptionView = (TextView) view.findViewById(R.id.place_alerts_section_description);
			mPlacesListView = (LinearLayout) view.findViewById(R.id.places_list);
			mPlaceAlertSettingsAdapter = new MapProfilePlaceAlertSettingsAdapter(mActivity);
			mPlaceAlertSettingsAdapter.registerDataSetObserver(mPlacesObserver);
		}

		view.findViewById(R.id.section_place_Alerts).setVisibility(mIsActiveMember ? View.GONE : View.VISIBLE);

		// --- --- --- Defaults --- --- ---

		// Action buttons
		mUpdateLocationView.findViewById(R.id.update_location).setOnClickListener(mLocationUpdateClickListener);
		mMessageView.setVisibility(mIsActiveMember ? View.GONE : View.VISIBLE);
		mMessageView.setOnClickListener(mMessageClickListener);

		// Add Place is shown only for the active member
		mAddPlaceView.setVisibility(mIsActiveMember ? View.VISIBLE : View.GONE);
		mAddPlaceView.setOnClickListener(mAddPlaceClickListener);
		mHistoryView.setOnClickListener(mHistoryClickListener);
		mNavigationView.setOnClickListener(mNavigationClickListener);

		// Add Place
		view.findViewById(R.id.add_place_action).setOnClickListener(mAddPlaceClickListener);

		// --- --- --- --- --- --- --- --- --- --- --- ---

		// Fill the UI with data
		invalidateMember();

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Place alert queries run only between onStart and onStop.
		subscribePlaceAlerts();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unsubscribePlaceAlerts();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Restores the spinner if an instant location request for this member is still running
		// after returning to the screen.
		if (InstantLocationService.isLocating(mMemberId))
		{
			mLocating = true;
			startLocationUpdate();
		}
		else
		{
			stopLocationUpdate();
		}

		// Only this call fills the views on first display, because isResumed() is still false
		// during onCreateView and invalidateMember skips invalidateUi there.
		invalidateMember();
	}

	private void subscribePlaceAlerts()
	{
		// Dropped first so repeated calls, from onStart and from the places-updated broadcast,
		// never leave two subscriptions feeding the adapter.
		unsubscribePlaceAlerts();

		if (mShowPlaceAlerts)
		{
			Circle circle = getCirclesManager().getActiveCircle();
			if (circle != null)
			{
				Places places = circle.getPlaces();

				StringBuilder selection = new StringBuilder();
				// Builds "(place_id = 'a' OR place_id = 'b')" from the circle's places. With no
				// places, no query runs, since an empty "()" would not be a valid selection.
				if ((places != null) && (places.size() > 0))
				{
					selection.append("(");
					int totalPlaces = places.size();
					for (int i = 0; i < totalPlaces; i++)
					{
						Place place = places.get(i);
						// Place ids are quoted and escaped inline because only the circle and
						// member ids are passed as bound arguments.
						selection.append("place_id").append(" = ").append(
							DatabaseUtils.sqlEscapeString(place.getPid()));
						if (i != totalPlaces - 1)
						{
							selection.append(" OR ");
						}
					}
					selection.append(")");
					mPlaceAlertSettingsSubscription = h.a()
						.a(mActivity.getContentResolver())
						.a(PlacesProvider.PLACE_ALERTS_CONTENT_URI, new String[] { "_id",
							"circle_id", "place_id",
							"place_name", "place_type",
							"arrives", "leaves" },
							"circle_id" + " = ? AND "
							+ "member_id" + " = ? AND " + selection.toString(),
							new String[] { getCirclesManager().getActiveCircleId(), mMemberId },
							"place_name" + " ASC", true)
						.a(mPlaceAlertSettingsChangeAction);
				}
				else
				{
					// No places means no rows. The section is hidden and any previously built rows
					// are cleared.
					invalidatePlaceAlertsUi();
					invalidatePlaceAlertsSettings();
				}
			}
			else
			{
				invalidatePlaceAlertsUi();
			}
		}
	}

	private void unsubscribePlaceAlerts()
	{
		if (isSubscribedToPlaceAlerts())
		{
			mPlaceAlertSettingsSubscription.unsubscribe();
			// The adapter is detached from its cursor so the list no longer shows results from a
			// dropped subscription.
			mPlaceAlertSettingsAdapter.changeCursor(null);
		}
	}

	private void invalidateMember()
	{
		TextUtils.isEmpty(mMemberId);

		mMember = mCirclesManager.getFamilyMember(mMemberId);
		if (mMember != null)
		{
			if (isResumed())
			{
				invalidateUi();
			}
		}
	}

	private void invalidateUi()
	{
		mNameView.setText(mMember.firstName);

		// The member is handed to the status view only once; later refreshes keep the first one.
		if (!mStatusView.hasFamilyMember())
		{
			mStatusView.setFamilyMember(mMember);
		}

		// Buttons state
		mUpdateLocationView.setVisibility((!mIsActiveMember && mMember.features.shareLocation && !mMember.issues.disconnected) ? View.VISIBLE
			: View.GONE);

		// Hide "History" when location history is not available for this member.
		mHistoryView.setVisibility(mMember.isHistoryEnabled() ? View.VISIBLE : View.GONE);

		// ETA
		boolean etaVisible = !mIsActiveMember && mMember.showOnMap() && mMember.hasValidLocation();
		mNavigationView.setVisibility(etaVisible ? View.VISIBLE : View.GONE);
		if (!mIsActiveMember && mMember.hasValidLocation())
		{
			FamilyMember activeMember = mCirclesManager.getActiveMember();
			if (activeMember != null && activeMember.hasValidLocation())
			{
				// An ETA is requested only when either endpoint moved since the last request,
				// compared by exact coordinates. Null stored locations, as on the first pass,
				// always force a request.
				boolean etaLocationsChanged = (mActiveMemberLastEtaLocation == null || mMemberLastEtaLocation == null)
					|| ((mActiveMemberLastEtaLocation.getLatitude() != activeMember.location.getLatitude())
						|| (mActiveMemberLastEtaLocation.getLongitude() != activeMember.location.getLongitude())
						|| (mMemberLastEtaLocation.getLatitude() != mMember.location.getLatitude()) || (mMemberLastEtaLocation.getLongitude() != mMember.location.getLongitude()));
				if (etaLocationsChanged)
				{
					EtaRequester.requestEta(mActivity, activeMember.location, mMember.location, mEtaListener);
					// The endpoints are recorded when the request is sent, not when it answers, so
					// the same positions are not requested again while a response is pending or
					// after it failed.
					mActiveMemberLastEtaLocation = activeMember.location;
					mMemberLastEtaLocation = mMember.location;
				}
			}
		}

		// Troubleshooting section
		boolean showHelp = (mMember.issues.disconnected && mMember.issues.action != null);
		mTroubleshootingView.setVisibility(showHelp ? View.VISIBLE : View.GONE);

		// Place Alerts description
		if (mPlaceAlertsDescriptionView != null)
		{
			mPlaceAlertsDescriptionView.setText(getString(R.string.get_notified_when_x_arrives_, mMember.firstName));
		}
	}

	private void invalidatePlaceAlertsUi()
	{
		int visibility;
		// A null adapter means place alerts were never set up, so the section keeps its layout
		// visibility. Otherwise it is hidden when there are no rows.
		if ((mPlaceAlertSettingsAdapter == null) || (mPlaceAlertSettingsAdapter.getCount() != 0))
		{
			visibility = View.VISIBLE;
		}
		else
		{
			visibility = View.GONE;
		}

		mPlaceAlertsTitleView.setVisibility(visibility);
		mPlaceAlertsDescriptionView.setVisibility(visibility);
		mPlacesListView.setVisibility(visibility);
	}

	final void invalidatePlaceAlertsSettings()
	{
		mPlacesListView.removeAllViews();
		int totalPlaces = mPlaceAlertSettingsAdapter.getCount();
		for (int i = 0; i < totalPlaces; i++)
		{
			// Rows are rebuilt from scratch on every change; a null convertView makes each row a
			// fresh view.
			mPlacesListView.addView(mPlaceAlertSettingsAdapter.getView(i, null, mPlacesListView));
		}
	}

	private OnClickListener mLocationUpdateClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Start the update animation
			if (KeyboardUtils.canRequestLocation(mActivity))
			{

				Analytics.trackEvent("actionbar-update");

				startLocationUpdate();

				// Request instant update
				InstantLocationService.requestLocation(mActivity, mMemberId, mCirclesManager.getActiveCircleId());
			}
			else
			{
				CheckinLauncher.launch(mActivity);
			}
		}
	};

	final void startLocationUpdate()
	{
		mLocating = true;
		// One full turn about the icon's center per second, repeating until stopLocationUpdate
		// clears it.
		mUpdateLocationAnimation = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mUpdateLocationAnimation.setDuration(1000);
		mUpdateLocationAnimation.setInterpolator(new LinearInterpolator());
		mUpdateLocationAnimation.setRepeatCount(RotateAnimation.INFINITE);
		mUpdateLocationView.startAnimation(mUpdateLocationAnimation);
	}

	private void stopLocationUpdate()
	{
		mLocating = false;
		if (mUpdateLocationAnimation != null)
		{
			mUpdateLocationView.clearAnimation();
			mUpdateLocationAnimation = null;
		}
	}

	private OnClickListener mMessageClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Analytics.trackEvent("actionbar-message");
			MessageThreadActivity.launchForParticipant(mActivity, mCirclesManager.getActiveCircleId(), mMember.getId(), true);
		}
	};

	private OnClickListener mAddPlaceClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Analytics.trackEvent("actionbar-addplace");
			if (mCirclesManager.getActiveCircle().canAddPlace())
			{
				// A member without a location opens the add-place map with a null point.
				LatLng location = (mMember.location != null) ? mMember.location.getPoint() : null;
				AddPlaceMapLauncher.launch(mActivity, location);
			}
			else
			{
				// The promo dialog is created once and reused. The isAdded check keeps repeated
				// taps from showing it twice.
				if (mPremiumPromoDialog == null)
					mPremiumPromoDialog = PremiumPromoDialog.newInstance(
						PremiumPromoDialog.PremiumEntryPointType.PLACES,
						"places-miniprofile-premium-show",
						"places-miniprofile-premium-click");

				if (!mPremiumPromoDialog.isAdded())
				{
					mPremiumPromoDialog.show(mActivity.getSupportFragmentManager(), "PremiumPromoDialog");
				}
			}
		}
	};

	PremiumPromoDialog mPremiumPromoDialog;

	private OnClickListener mHistoryClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Analytics.trackEvent("actionbar-history");
			HistoryScreenIntents.launch(mActivity, mCirclesManager.getActiveCircleId(), mMember.getId());
		}
	};

	private OnClickListener mNavigationClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Analytics.trackEvent("actionbar-eta");
			KeyboardUtils.launchEta(mActivity, mActiveMemberLastEtaLocation, mMember.location);
		}
	};

	// Nested class
	class RunPlaceAlertSettingsCursor extends AsyncTask<Void, Void, Cursor>
	{

		private h.b_2 aQuery;

		public RunPlaceAlertSettingsCursor(h.b_2 aquery)
		{
			this.aQuery = aquery;
		}

		@Override
		protected Cursor doInBackground(Void... params)
		{
			// A null query yields a null cursor, which leaves the adapter empty.
			return (aQuery != null) ? aQuery.a() : null;
		}

		@Override
		protected void onPostExecute(Cursor cursor)
		{
			mPlaceAlertSettingsAdapter.changeCursor(cursor);
			invalidatePlaceAlertsUi();
		}
	}

	private final DataSetObserver mPlacesObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
			invalidatePlaceAlertsSettings();
		}
	};

	@Override
	protected void invalidateData(Intent action)
	{
		String actionName = (action == null) ? null : action.getAction();

		if (!TextUtils.isEmpty(actionName))
		{
			// Actions are matched by suffix, the same suffixes registered in
			// getActionListenerList.
			if (actionName.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED"))
			{
				invalidateMember();
			}
			else if (actionName.endsWith(".instantlocationservice.updated")
				&& action.hasExtra(".instantlocationservice.updated.userId"))
			{
				String userId = action.getStringExtra(".instantlocationservice.updated.userId");
				// Only the broadcast for this member, matched case-insensitively, stops its
				// spinner.
				if (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(mMemberId))
				{
					stopLocationUpdate();
					// When no location updates are left, the upgrade prompt is shown instead of
					// reloading the member.
					if (action.getBooleanExtra(".instantlocationservice.updated.outoflocationupdates", false))
					{
						new AlertDialog.Builder(mActivity).setTitle(R.string.go_premium)
							.setMessage(
								String.format(getString(R.string.no_updates_left_copy3),
									getCirclesManager().getActiveCircle().getPriceMonth()))
							.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									PremiumActivityLauncher.launch(mActivity, false);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
					}
					else
					{
						invalidateMember();
					}
				}
			}
			else if (actionName.endsWith(".UpdateService.ACTION_PLACES_UPDATED"))
			{
				// The circle's places changed, so the selection is rebuilt with the new place ids.
				subscribePlaceAlerts();
			}
		}
	}

	@Override
	protected String[] getActionListenerList()
	{
		// Must stay in step with the suffix checks in invalidateData, or broadcasts are missed or
		// ignored.
		String[] dataActions = new String[] { ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
			// Places
			".UpdateService.ACTION_PLACES_UPDATED",
			// Instant location service
			".instantlocationservice.updated" };

		return dataActions;
	}

	public String getMemberId()
	{
		return mMemberId;
	}
}

/*
 * Lets the active user pick, for each other member of a circle, whether to be alerted when that
 * member arrives at or leaves each of the circle's places. onResume asks GeofenceRequestor for the
 * saved alerts, and handleGeofenceAlerts indexes them by member and place. Places come either
 * already on the circle or through a places-updated broadcast handled by invalidateData.
 * updateDisplay waits for both loading flags, then builds allZoneAlerts and picks one of three
 * views. The adapter flattens allZoneAlerts into one section per member, and each checkbox click
 * changes an alert and saves it on a background task.
 */
package com.miritec.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.GeofenceRequestor;
import com.miritec.android.communication.http.requests.PlaceRequests;
import com.miritec.android.data.UserManager;
import com.miritec.android.data.geofence.GeofenceAlert;
import com.miritec.android.data.geofence.GeofenceCallback;
import com.miritec.android.data.geofence.GeofenceViolation;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Place;
import com.miritec.android.ui.account.AccountIntentFactory;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.ui.base.MainFragmentActivity;
import com.miritec.android.ui.onboarding.AddPlaceOverviewFragment;
import com.miritec.android.ui.views.AvatarView;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceAlertsSettingsFragment extends Life360Fragment implements GeofenceCallback {

    private static final String LOG_TAG = "PlaceAlertsSettingsActivity";

    public static final String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";

    /**
     * Packs the circle id under EXTRA_CIRCLE_ID, which onCreate reads back from the fragment
     * arguments.
     */
    public static Bundle createBundle(final String circleId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CIRCLE_ID, circleId);
        return args;
    }
    public static void start(final Context context, String circleId) {
        start(context, PlaceAlertsSettingsFragment.class, createBundle(circleId));
    }

    private AmazingListView lsComposer;
    private SectionComposerAdapter adapter;
    private String activeFamilyMemberId;
    private GeofenceRequestor geofenceRequestor;

    /**
     * One pair per circle member other than the active user, in the circle's member order; every
     * adapter position and section index is computed by walking this list.
     */
    private List<Pair<FamilyMember, List<GeofenceAlert>>> allZoneAlerts = new ArrayList<>();

    /**
     * Member id, then place id, to the saved alert; filled by handleGeofenceAlerts and read by
     * populateAllZoneAlerts.
     */
    private Map<String, Map<String, GeofenceAlert>> geofenceAlertsHash = new HashMap<>();

    private Circle mCircle;
    String mCircleId;

    // 0 while loading, 1 once loaded
    private int geofencePlaceLoadingStatus = 0;
    private int geofenceAlertLoadingStatus = 0;
    /**
     * These three views are shown one at a time by updateDisplay; the progress bar stays visible
     * until both loads finish.
     */
    private View mNoFamilyView;
    private View mNoPlacesView;
    private View mNormalView;
    private ProgressBar mProgressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 104 is the request code the add-member button uses; whatever the result code, the
        // display is re-evaluated on return.
        switch (requestCode) {
            case 104:
                updateDisplay();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity.getSupportActionBar().setTitle(getString(R.string.alert_options));

        // Used to leave the user out of the list and as the owner of default alerts built in
        // populateAllZoneAlerts.
        activeFamilyMemberId = UserManager.getInstance(mActivity).getActiveUserId();

        // Without arguments mCircleId stays null, and onResume then finds no circle and loads
        // nothing.
        if (getArguments() != null) {
            mCircleId = getArguments().getString(EXTRA_CIRCLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.place_alerts_settings, null);

        mNoFamilyView = v.findViewById(R.id.no_family_layout);

        mNoPlacesView = v.findViewById(R.id.places_overview_fragment_container);

        mNormalView = v.findViewById(R.id.normal_layout);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // The screen density is handed to the adapter when it is built.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        lsComposer = (AmazingListView) v.findViewById(R.id.lsComposer);

        // Inflated against the list for its layout params but not attached; configurePinnedHeader
        // fills it for the section at the top.
        View sectionheader = LayoutInflater.from(mActivity).inflate(R.layout.geofence_item_composer_header, lsComposer, false);
        lsComposer.setPinnedHeaderView(sectionheader);
        adapter = new SectionComposerAdapter(mActivity, metrics.density);
        lsComposer.setAdapter(adapter);
        // The adapter's onItemClick is empty; rows act only through their checkboxes.
        lsComposer.setOnItemClickListener(adapter);
        // A transparent cache color hint lets the list's background show while scrolling.
        lsComposer.setCacheColorHint(0);

        Button addMemberButton = (Button) v.findViewById(R.id.add_member_button);
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 104 is matched in onActivityResult so the display is checked again
                // after adding a member.
                startActivityForResult(MainFragmentActivity.createIntent(mActivity, AccountIntentFactory.class,
                        AccountIntentFactory.createBundle(mCircleId)), 104);
                Analytics.trackEvent("member-list-add");
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackEvent("settings-alert-pick-places");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The circle is fetched again on every resume; if it is null, views and loading flags are
        // left as they were.
        mCircle = getCirclesManager().getCircle(mCircleId);

        if (mCircle != null) {

            // Cleared here as well; populateAllZoneAlerts also resets the list before rebuilding
            // it.
            allZoneAlerts = new ArrayList<>();

            if(geofenceRequestor == null){
                geofenceRequestor = new GeofenceRequestor(mActivity, this);
            }
            // The response comes back through handleGeofenceAlerts.
            geofenceRequestor.requestAlerts(mCircle.getId(), false);

            // The alert flag is reset so the display waits for this new response; places count as
            // loaded only if the circle already holds place data, else they wait for the broadcast
            // handled in invalidateData.
            geofenceAlertLoadingStatus = 0;
            geofencePlaceLoadingStatus = mCircle.hasPlacesData() ? 1 : 0;

            // Refreshes the list against the now-empty allZoneAlerts so rows from the previous
            // visit are dropped.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds allZoneAlerts with one alert per member per place. A saved alert is used where one
     * exists, and a default (arriving on, departing off) is made otherwise. Example: members A
     * (active), B and C; places P1 and P2; saved alerts B to P1 only. The result is B with [saved
     * P1, default P2] and C with [default P1, default P2], so the adapter shows 4 rows. Saved
     * alerts for places not in the circle's list are not shown.
     */
    private void populateAllZoneAlerts(){
        try{
            allZoneAlerts.clear();
            List<FamilyMember> members = mCircle.getFamilyMembers();
            for (FamilyMember user : members) {

                if (user.getId().equals(activeFamilyMemberId)) {
                    continue;
                }

                List<FamilyMember> mCircleMembers = new ArrayList<>();
                mCircleMembers.add(user);

                // populate geofences back
                Pair<FamilyMember, List<GeofenceAlert>> zoneAlerts =
                        new Pair<FamilyMember, List<GeofenceAlert>>(user, new ArrayList<GeofenceAlert>());

                // A member with saved alerts gets rows only when the circle has place data; a
                // member without saved alerts gets defaults for every place from getPlaces.
                if(geofenceAlertsHash.containsKey(user.getId())){
                    Map<String, GeofenceAlert> mAlerts = geofenceAlertsHash.get(user.getId());

                    if(mCircle.hasPlacesData()){
                        for(Place place : mCircle.getPlaces()){
                            if(mAlerts.containsKey(place.getPid())){
                                GeofenceAlert alert = mAlerts.get(place.getPid());
                                // The saved alert object itself is reused, so later checkbox
                                // changes also change the entry held in geofenceAlertsHash.
                                alert.setPlace(place);
                                zoneAlerts.second.add(alert);
                            } else {
                                GeofenceAlert alert = new GeofenceAlert();
                                alert.setGeoplaceId(place.getPid());
                                alert.setArriving(true);
                                alert.setDeparting(false);
                                alert.setObservedUserId(user.getId());
                                alert.setOwnerUserId(activeFamilyMemberId);
                                alert.setPlace(place);
                                zoneAlerts.second.add(alert);
                            }
                        }
                    }
                }else{
                    for(Place place : mCircle.getPlaces()){
                        GeofenceAlert alert = new GeofenceAlert();
                        alert.setGeoplaceId(place.getPid());
                        alert.setArriving(true);
                        alert.setDeparting(false);
                        alert.setObservedUserId(user.getId());
                        alert.setOwnerUserId(activeFamilyMemberId);
                        alert.setPlace(place);
                        zoneAlerts.second.add(alert);
                    }
                }

                allZoneAlerts.add(zoneAlerts);
            }

            adapter.notifyDataSetChanged();
        }catch(NullPointerException ex){
            Logger.debug(LOG_TAG, "Could complete handling of geofence places result", ex);
        }
    }

    /**
     * Does nothing until both loading flags match at 1 (or at 2), so the progress bar keeps
     * showing while either load is pending.
     */
    private void updateDisplay() {
        if((geofenceAlertLoadingStatus == 1 && geofencePlaceLoadingStatus == 1)
                || (geofenceAlertLoadingStatus == 2 && geofencePlaceLoadingStatus == 2)){

            if (geofenceRequestor != null) {
                // Cancelled and dropped once both loads are done, so the next onResume builds a
                // fresh requestor.
                geofenceRequestor.cancel();
                geofenceRequestor = null;
            }

            populateAllZoneAlerts();

            if (mCircle.getPlaces().size() == 0) {
                mNormalView.setVisibility(View.GONE);
                mNoFamilyView.setVisibility(View.GONE);
                // Checking for an existing child fragment keeps repeated calls, such as a later
                // broadcast, from adding a second overview fragment.
                if (getChildFragmentManager().findFragmentById(R.id.places_overview_fragment_container) == null) {
                    getChildFragmentManager().beginTransaction()
                            .add(R.id.places_overview_fragment_container,
                                    AddPlaceOverviewFragment.newInstance(false, mCircle.getId()))
                            .commit();
                }
                mNoPlacesView.setVisibility(View.VISIBLE);
            } else {
                // Places exist but the circle has no invited members, so the empty-family view
                // with its add-member button is shown instead of the list.
                if (!mCircle.hasInvitedFamilyMembers()) {
                    mNormalView.setVisibility(View.GONE);
                    mNoFamilyView.setVisibility(View.VISIBLE);
                    mNoPlacesView.setVisibility(View.GONE);
                } else {
                    mNormalView.setVisibility(View.VISIBLE);
                    mNoFamilyView.setVisibility(View.GONE);
                    mNoPlacesView.setVisibility(View.GONE);
                }
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Groups alerts by observed user id (which getOwnerUserId returns), then by place id. A later
     * alert for the same pair replaces the earlier one.
     */
    @Override
    public void handleGeofenceAlerts(List<GeofenceAlert> alerts) {
        // A null list still marks alerts as loaded, so every member then gets default alerts.
        if (alerts != null) {
            for (GeofenceAlert alert : alerts) {

                // Alerts whose member is not in this circle are skipped.
                if(mCircle.getFamilyMember(alert.getOwnerUserId()) == null){
                    continue;
                }

                if(geofenceAlertsHash.containsKey(alert.getOwnerUserId())){
                    geofenceAlertsHash.get(alert.getOwnerUserId()).put(alert.getGeoplaceId(), alert);
                }else{
                    Map<String, GeofenceAlert> geofenceAlerts = new HashMap<>();
                    geofenceAlerts.put(alert.getGeoplaceId(), alert);
                    geofenceAlertsHash.put(alert.getOwnerUserId(), geofenceAlerts);
                }
            }
        }

        // Set after the loop so updateDisplay builds the list from the fully filled map.
        geofenceAlertLoadingStatus = 1;
        updateDisplay();
    }

    @Override
    public void handleGeofenceViolation(GeofenceViolation proposedViolation) {
        // ignore
    }

    @Override
    protected void invalidateData(Intent intent) {
        // The action is matched by suffix, and only a circle with the same id as the shown one
        // replaces mCircle and marks places as loaded.
        if (intent.getAction().endsWith(".UpdateService.ACTION_PLACES_UPDATED")) {
            Circle updated = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
            if (mCircle != null && updated.getId().equals(mCircle.getId())) {
                mCircle = updated;
                geofencePlaceLoadingStatus = 1;
                updateDisplay();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // The single action that invalidateData checks for.
        return new String[] { ".UpdateService.ACTION_PLACES_UPDATED" };
    }

    /**
     * Holds the most recent save; each click makes a new task because an AsyncTask instance can be
     * executed only once.
     */
    SaveGeofenceAlertSettingsTask saveGeofenceAlertSettingsTask;
    /**
     * Saves one alert off the main thread and returns the ApiException on failure or null on
     * success.
     */
    class SaveGeofenceAlertSettingsTask extends AsyncTask<GeofenceAlert, Void, Exception> {

        // The alert's state before the click, restored if the save fails.
        private final GeofenceAlert mAlert;
        private final boolean mWasArriving;
        private final boolean mWasDeparting;

        SaveGeofenceAlertSettingsTask(GeofenceAlert alert) {
            mAlert = alert;
            mWasArriving = alert.isArriving();
            mWasDeparting = alert.isDeparting();
        }

        @Override
        protected Exception doInBackground(GeofenceAlert... params) {

            // The alert passed in is the same object the task captured in its constructor.
            GeofenceAlert alert = params[0];

            try{
                PlaceRequests.saveGeofenceAlert(mActivity, mCircle.getId(), alert);
            }catch(ApiException ex){
                ex.printStackTrace();
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            Logger.debug(LOG_TAG, "alert settings saved");

            // Once the fragment is detached, getString would throw; the list is reloaded on resume.
            if (result != null && isAdded()) {
                // Restores the pre-click flags and refreshes the list so the checkbox shows the
                // state the server still holds.
                mAlert.setArriving(mWasArriving);
                mAlert.setDeparting(mWasDeparting);
                adapter.notifyDataSetChanged();
                String errorMessage = result.getLocalizedMessage();
                // Falls back to a generic server failure message when the exception carries no
                // text.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.server_fail);
                }
                Toast.makeText(mActivity,
                        errorMessage,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Presents allZoneAlerts as one flat list: each member is a section, and positions run through
     * all alerts in order. Example: sections sized [2, 3] give positions 0 to 1 for the first
     * member and 2 to 4 for the second.
     */
    class SectionComposerAdapter extends AmazingAdapter implements AdapterView.OnItemClickListener {

        Activity activity = null;
        float density = 0;

        public SectionComposerAdapter(Activity _activity, float _density) {
            activity = _activity;
            density = _density;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (int i = 0; i < allZoneAlerts.size(); i++) {
                // The total row count is the sum of every member's alert count.
                count += allZoneAlerts.get(i).second.size();
            }
            return count;
        }

        @Override
        public GeofenceAlert getItem(int position) {
            // Walks the sections keeping a running offset. Example: sizes [2, 3] and position 3
            // give section 1, index 3 - 2 = 1. Positions past the total return null.
            int size = 0;
            for (int i = 0; i < allZoneAlerts.size(); i++) {
                if (position >= size && position < size+allZoneAlerts.get(i).second.size()) {
                    return allZoneAlerts.get(i).second.get(position-size);
                }
                size += allZoneAlerts.get(i).second.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever allZoneAlerts is rebuilt.
            return position;
        }

        @Override
        protected void onNextPageRequested(int section) {
        }

        @Override
        protected void bindSectionHeader(View itemView, int section, boolean displaySectionHeader) {

            if(displaySectionHeader){
                itemView.findViewById(R.id.sectionHeader).setVisibility(View.VISIBLE);
                TextView header_text = (TextView)itemView.findViewById(R.id.header_text);
                // The int argument is treated as a list position and mapped to its section to find
                // the member.
                FamilyMember user = getSections()[getSectionForPosition(section)];
                header_text.setText(user.getFirstName());
                View sharing_view = itemView.findViewById(R.id.location_sharing_off);
                int veiwVis = View.GONE;
                // The location-sharing-off notice shows only for active members who have location
                // sharing turned off.
                if (user.getState() == FamilyMember.State.ACTIVE && !user.features.shareLocation) {
                    veiwVis = View.VISIBLE;
                }
                sharing_view.setVisibility(veiwVis);

                ((AvatarView)itemView.findViewById(R.id.memberImageView)).setFamilyMember(user);
            } else{
                itemView.findViewById(R.id.sectionHeader).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows keep their inflated views, so every field and both listeners are
                // set again on each bind to match the current item.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.geofence_item_composer, null);
            }

            final TextView placename = (TextView) convertView.findViewById(R.id.txt_placeName);

            final GeofenceAlert item = getItem(position);
            final FamilyMember member = getSections()[getSectionForPosition(position)];

            final CheckBox arrivesCheckBoxBox = (CheckBox) convertView.findViewById(R.id.arrivesCheckBox);

            // A feature-phone member is always shown unchecked, whatever the alert holds.
            if (item.isArriving() && !member.hasFeaturePhone()) {
                arrivesCheckBoxBox.setChecked(item.isArriving());
            } else {
                arrivesCheckBoxBox.setChecked(false);
            }

            arrivesCheckBoxBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Logger.debug(LOG_TAG, "arrives checkbox clicked");

                    // By the time onClick runs, the checkbox has already toggled, so this is the
                    // new state.
                    boolean checked = ((CheckBox)v).isChecked();

                    // Turning an alert on for a feature-phone member is undone with a warning;
                    // turning one off goes through to the save.
                    if (member.hasFeaturePhone() && checked) {
                        ((CheckBox) v).setChecked(false);
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.geofence_feature_phone_warning),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The task is built before the flag changes so it captures the pre-click
                        // state for rollback.
                        saveGeofenceAlertSettingsTask = new SaveGeofenceAlertSettingsTask(item);
                        item.setArriving(checked);
                        try{
                            // AsyncTask.execute throws IllegalStateException if the task was
                            // already run or is running; the error is only logged.
                            saveGeofenceAlertSettingsTask.execute(item);
                        }catch(IllegalStateException ise){
                            Logger.error(LOG_TAG, "An error occurred attempting to save the geofence alert");
                        }
                    }
                }
            });

            final CheckBox leaveCheckBox = (CheckBox) convertView.findViewById(R.id.leavesCheckbox);

            if (item.isDeparting() && !member.hasFeaturePhone()) {
                leaveCheckBox.setChecked(item.isDeparting());
            } else {
                leaveCheckBox.setChecked(false);
            }

            leaveCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Logger.debug(LOG_TAG, "leaves checkbox clicked");

                    boolean checked = ((CheckBox)v).isChecked();

                    if (member.hasFeaturePhone() && checked){
                        ((CheckBox) v).setChecked(false);
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.geofence_feature_phone_warning),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // As with arriving, the task snapshots the old departing flag before it is
                        // changed.
                        saveGeofenceAlertSettingsTask = new SaveGeofenceAlertSettingsTask(item);
                        item.setDeparting(checked);
                        try{
                            saveGeofenceAlertSettingsTask.execute(item);
                        }catch(IllegalStateException ise){
                            Logger.error(LOG_TAG, "An error occurred attempting to save the geofence alert");
                        }
                    }
                }
            });

            // The place is attached in populateAllZoneAlerts; without one, the icon and name keep
            // their recycled values.
            Place place = item.getPlace();
            if (place != null){
                Drawable d;

                // Place types without their own icon fall back to the generic one.
                switch (place.getType(getResources())) {
                    case HOME:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_home);
                        break;
                    case SCHOOL:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_school);
                        break;
                    case WORK:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_work);
                        break;
                    case SHOP:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_shop);
                        break;
                    case PLAY:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_play);
                        break;
                    case PARK:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_park);
                        break;
                    default:
                        d = activity.getResources().getDrawable(R.drawable.places_settings_other);
                }

                ImageView arrivesView = (ImageView)convertView.findViewById(R.id.geofenceImageView);
                // 35 dp in pixels, rounded up; at density 2.0 this is 70 px. The cast relies on
                // each places_settings drawable being a bitmap.
                int W = (int) Math.ceil(35 * getResources().getDisplayMetrics().density);
                int H = (int) Math.ceil(35 * getResources().getDisplayMetrics().density);
                arrivesView.setImageBitmap(DensityUtils.scaleBitmap(((BitmapDrawable) d).getBitmap(), H, W));

                placename.setText(place.getName());
            }

            return convertView;
        }

        @Override
        public void configurePinnedHeader(View v, int section, int alpha) {
            LinearLayout sectionheader = (LinearLayout)v;
            TextView header_text = (TextView)sectionheader.findViewById(R.id.header_text);
            FamilyMember user = getSections()[getSectionForPosition(section)];
            header_text.setText(user.getFirstName());
            View sharing_view = v.findViewById(R.id.location_sharing_off);
            int veiwVis = View.GONE;
            if (user.getState() == FamilyMember.State.ACTIVE && !user.features.shareLocation) {
                veiwVis = View.VISIBLE;
            }
            sharing_view.setVisibility(veiwVis);

            ((AvatarView)sectionheader.findViewById(R.id.memberImageView)).setFamilyMember(user);

            lsComposer.requestLayout();
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= allZoneAlerts.size()) section = allZoneAlerts.size() - 1;
            int c = 0;
            for (int i = 0; i < allZoneAlerts.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += allZoneAlerts.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            int size = 0;
            for (int i = 0; i < allZoneAlerts.size(); i++) {
                if (position >= size && position < size + allZoneAlerts.get(i).second.size()) {
                    return i;
                }
                size += allZoneAlerts.get(i).second.size();
            }
            return -1;
        }

        @Override
        public FamilyMember[] getSections() {
            FamilyMember[] sections = new FamilyMember[allZoneAlerts.size()];
            for (int i = 0; i < allZoneAlerts.size(); i++) {
                sections[i] = allZoneAlerts.get(i).first;
            }
            return sections;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

}

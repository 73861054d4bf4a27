/*
 * Shows one place of a circle on a small map and lists the arrive and leave alert settings of the
 * circle's other members, with edit and delete actions for circle admins or the place's owner. The
 * caller packs a circle id and a PlaceInfo into the intent. onCreate resolves them and sets up the
 * map and the alert adapter, and onResume fills the member list and either subscribes to the
 * place's alert rows through SqlBrite or just refreshes the list. Each toggle in the adapter comes
 * back through onAlertSettingsChanged, which writes the row through a chain of async queries. That
 * chain may first pass through a purchase dialog, and afterwards may turn the place into a
 * geofence. The shared placeInfo field is replaced after an edit or a conversion and redrawn, and
 * the caller learns of changes through result code 777 and of deletion through 778.
 */
package com.miritec.android.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.PlaceAlertSettings;
import com.miritec.android.core.models.gson.PlaceAlertSettings.AlertSettings;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.invite.InviteLauncher;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.places.geofences.GeofenceParser;
import com.miritec.android.places.geofences.MemberAlertSettingsAdapter;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.CursorUtils;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Place details view - displays info and member alert settings for a given place
 */
public class PlaceDetailsActivity extends NewBaseFragmentActivity implements OnMapReadyCallback, MemberAlertSettingsAdapter.AlertSettingsListener {
    /**
     * Request code passed when launching the edit screen; onActivityResult matches on it so that
     * only edit results are handled.
     */
    private final static int REQUEST_CODE_EDIT_PLACE = 888;

    /**
     * The place being shown. It is read from the intent extras and later replaced whole, either by
     * the edited copy or by the converted geofence copy, so code reads it fresh each time rather
     * than caching its fields.
     */
    private PlaceInfo placeInfo;

    /**
     * Resolved from the circle id extra through CirclesManager; if the lookup gives null, onCreate
     * finishes before any view is set up.
     */
    private Circle circle;
    /**
     * Id of the signed-in member. It is excluded from the alert list and compared against the
     * place owner and admin flag for edit and delete rights.
     */
    private String currentMemberId;

    private MapView mapView;
    private ListView alertListView;
    private MemberAlertSettingsAdapter alertAdapter;

    /**
     * The same list instance is handed to the adapter in onCreate and refilled in place in
     * onResume, leaving out the current member.
     */
    private List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
    /**
     * Alert settings keyed by member id, shared with the adapter like familyMembers.
     * LoadAlertSettingsTask clears and refills it on every query emission, so a member with no row
     * simply has no entry.
     */
    private Map<String, AlertSettings> alertSettingsByMember = new HashMap<>();
    /**
     * Live query subscription on the alert rows; it is created in onResume only for places whose
     * source is "l" and ended in onPause.
     */
    private Subscription alertSubscription;

    // Premium upsell for paywalled checkin place to geofence conversion
    private PremiumUpsellHookDialog upsellDialog;
    /**
     * Set only when a purchase completes while the upsell dialog is open. The dismiss listener
     * reads it to choose between saving and reverting, then resets it.
     */
    private boolean purchasePending;

    /**
     * Null until onMapReady runs, so drawPlaceOnMap checks it before drawing.
     */
    private GoogleMap map;

    /**
     * Receives each emission of the alert-settings query and hands it to a background task,
     * because running the query here would do database work on the emitting thread.
     */
    private final Action1<SqlBrite.Query> alertSettingsChangeAction = new Action1<SqlBrite.Query>() {
        @Override
        public void call(SqlBrite.Query cursor) {
            onPlaceAlertSettingsChanged(cursor);
        }

        public void onPlaceAlertSettingsChanged(SqlBrite.Query cursor) {
            // A new task per emission runs the query off the main thread and applies the result on
            // the UI thread in onPostExecute.
            new LoadAlertSettingsTask(cursor).executeOnExecutor(Life360Application.getExecutor());
        }
    };

    /**
     * Launches the details screen for a result. A null context throws, and a null place or empty
     * circle id returns without starting anything once the Preconditions checks have let execution
     * continue.
     */
    public static void start(Activity context, int requestCode, PlaceInfo placeInfo, String circleId) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        Preconditions.checkNotNull(placeInfo);
        Preconditions.checkFalse(TextUtils.isEmpty(circleId));

        if (placeInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(circleId)) {
            return;
        }

        Intent intent = createIntent(context, placeInfo, circleId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The extra keys written here must match the ones onCreate reads; otherwise the activity finds
     * no place or circle and finishes at once.
     */
    public static Intent createIntent(Context context, PlaceInfo placeInfo, String circleId) {
        Intent intent = new Intent(context, PlaceDetailsActivity.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        intent.putExtra("EXTRA_PLACE_INFO", placeInfo);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the edit request is handled here; other request codes fall through with just the
        // superclass handling.
        switch (requestCode) {
            case REQUEST_CODE_EDIT_PLACE:
                // If the edited place was updated just return with success result code.
                if (777 == resultCode) {
                    // A 777 result without data leaves the current place unchanged; with data, the
                    // edited place replaces the old one, is redrawn, and 777 is passed on as this
                    // activity's own result.
                    if (data != null) {
                        placeInfo = data.getParcelableExtra("EXTRA_PLACE_INFO");
                        drawPlaceOnMap();
                        setResult(777);
                    }
                    return;
                }
                break;
        }
    }

    /**
     * Reads the circle and place from the extras and finishes with a toast if either is missing.
     * It then creates the map view and the alert adapter and adds a delete footer only for members
     * allowed to remove the place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String circleId = bundle.getString(".CustomIntent.EXTRA_CIRCLE_ID");
            circle = CirclesManager.getInstance(this).getCircle(circleId);
            placeInfo = bundle.getParcelable("EXTRA_PLACE_INFO");
        }
        // Both checks return before mapView is assigned, which is why onDestroy guards against a
        // null mapView; finishing inside onCreate skips onResume.
        if (placeInfo == null) {
            AppUtils.makeCenteredToast(this, R.string.error_loading_place, Toast.LENGTH_LONG).show();
            finish();
            Preconditions.fail();
            return;
        }
        if (circle == null) {
            AppUtils.makeCenteredToast(this, R.string.error_loading_place, Toast.LENGTH_LONG).show();
            finish();
            Preconditions.fail();
            return;
        }

        Metrics.logEvent("place-details", new Object[] { "type", placeInfo.isGeofence() ? "geofence" : "checkinplace" });

        // The MapView must receive onCreate here and the matching onResume, onPause and onDestroy
        // calls below, since it is not managed by a fragment. getMapAsync triggers onMapReady,
        // where the first drawing happens.
        mapView = (MapView) findViewById(R.id.map_place);
        mapView.setClickable(false);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        alertListView = (ListView) findViewById(R.id.alert_list_view);

        UserManager userManager = UserManager.getInstance(this);
        // initialize() supplies the member id used for ownership checks and for filtering the
        // member list.
        currentMemberId = userManager.initialize();
        // The adapter shares familyMembers and alertSettingsByMember by reference, and reports
        // switch changes back through this activity as its AlertSettingsListener.
        alertAdapter = new MemberAlertSettingsAdapter(
                this, placeInfo, familyMembers, alertSettingsByMember, CirclesManager.getInstance(this).getActiveCircleId(), this);
        alertListView.setAdapter(alertAdapter);

        // Hide the default place removal UI elements (solo member adding version)
        findViewById(R.id.button_remove_place_solo).setVisibility(View.GONE);
        // The solo removal controls start hidden. onResume shows them again only when the circle
        // has no invited members, while admins and owners get the footer button instead.
        findViewById(R.id.layout_remove_place_solo).setVisibility(View.GONE);

        if (canRemovePlace()) {
            View deleteView = LayoutInflater.from(this).inflate(R.layout.item_remove_place, alertListView, false);
            deleteView.findViewById(R.id.button_remove_place).setOnClickListener(deleteClickListener);
            alertListView.addFooterView(deleteView);
        }
    }

    /**
     * True for a circle admin or for the place's owner. For example, a non-admin whose id equals
     * placeInfo.getOwnerId() may remove the place, while a non-admin non-owner may not.
     */
    private boolean canRemovePlace() {
        FamilyMember me = circle.getFamilyMember(currentMemberId);
        return (me != null && me.isAdmin) || (placeInfo != null && TextUtils.equals(currentMemberId, placeInfo.getOwnerId()));
    }

    /**
     * Runs on every return to the screen. It sets the title, then chooses between the alert list
     * and the empty state depending on whether the circle has invited members.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        String placeName = placeInfo.getName();
        if (!TextUtils.isEmpty(placeName)) {
            getSupportActionBar().setTitle(placeName);
        }

        // With other members present, the list is shown and filled; otherwise the invite button
        // and the solo remove button are shown and the list is hidden.
        if (circle.hasInvitedFamilyMembers()) {
            findViewById(R.id.txt_no_family_members).setVisibility(View.GONE);
            findViewById(R.id.add_member_button).setVisibility(View.GONE);
            findViewById(R.id.get_notified_when).setVisibility(View.VISIBLE);
            // Hide the default place removal UI elements (new multi-member version)
            findViewById(R.id.layout_remove_place_solo).setVisibility(View.GONE);
            findViewById(R.id.button_remove_place_solo).setVisibility(View.GONE);

            List<FamilyMember> members = circle.getFamilyMembers();
            // The list is cleared first so repeated onResume calls do not duplicate members. The
            // current member is skipped, so a circle of three yields two rows.
            familyMembers.clear();
            for (FamilyMember member : members) {
                if (!member.getId().equals(currentMemberId)) {
                    familyMembers.add(member);
                }
            }

            // Only places with source "l" have alert rows to watch. Other places just redraw the
            // list from whatever settings are already in memory, which starts out empty.
            if ("l".equals(placeInfo.getSource())) {
                subscribeToAlertSettings();
            } else {
                // Can't receive alert updates if the place only exists in checkin.
                refreshAlertList();
            }
        } else {
            findViewById(R.id.txt_no_family_members).setVisibility(View.VISIBLE);
            View addMemberButton = findViewById(R.id.add_member_button);
            addMemberButton.setVisibility(View.VISIBLE);
            findViewById(R.id.get_notified_when).setVisibility(View.GONE);
            alertListView.setVisibility(View.GONE);

            // Show the default place removal UI elements (solo member adding version)
            findViewById(R.id.button_remove_place_solo).setVisibility(View.VISIBLE);
            // In this branch the solo removal button gets the same confirmation listener as the
            // footer button.
            findViewById(R.id.button_remove_place_solo).setOnClickListener(deleteClickListener);
            findViewById(R.id.layout_remove_place_solo).setVisibility(View.VISIBLE);

            // Opens the invite flow for this screen's circle, not for the active circle.
            addMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String activeCircleId = circle.getId();
                    InviteLauncher.launchShareActivity(PlaceDetailsActivity.this, activeCircleId, false, false, false);
                }
            });
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
        // Ending the subscription here pairs with the subscription in onResume, so returning to
        // the screen does not stack a second live query.
        unsubscribeFromAlertSettings();
    }

    @Override
    public void onDestroy() {
        // mapView is null when onCreate finished early because the place or circle was missing.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        this.map = mGoogleMap;
        // Turns off the map toolbar, which the map otherwise shows when a marker is tapped, then
        // draws the place now that the map exists.
        map.getUiSettings().setMapToolbarEnabled(false);
        drawPlaceOnMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    /**
     * Shows the edit item under the same admin-or-owner rule as canRemovePlace and hides it for
     * everyone else.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.mpa_edit);
        FamilyMember fm = circle.getFamilyMember(currentMemberId);
        if ((fm != null && fm.isAdmin) || currentMemberId.equals(placeInfo.getOwnerId())) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items other than edit go to the superclass, which lets the base activity handle things
        // such as up navigation.
        if (menuItem.getItemId() != R.id.mpa_edit) {
            return super.onOptionsItemSelected(menuItem);
        }

        // The edit screen is started for a result under REQUEST_CODE_EDIT_PLACE, so its outcome
        // returns through onActivityResult.
        Metrics.logEvent("place-edit", new Object[] { "type", placeInfo.isGeofence() ? "geofence" : "checkinplace" });
        PlaceEditActivity.startWithPlace(this,
                REQUEST_CODE_EDIT_PLACE,
                placeInfo,
                circle.getId(),
                false);
        return true;
    }

    /**
     * Shared by the footer delete button and the solo delete button. It asks for confirmation,
     * naming the place, before starting the background delete.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(PlaceDetailsActivity.this)
            .setMessage(getString(R.string.delete_place_confirm, placeInfo.getName()))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task gets the circle and place ids at click time, and reports back
                    // through deleteCallback on the UI thread.
                    new DeletePlaceTask(PlaceDetailsActivity.this, circle.getId(), placeInfo.getId(), deleteCallback)
                    .executeOnExecutor(Life360Application.getExecutor());
                }
            })
            .setNegativeButton(R.string.no, null)
            .show();
        }
    };

    /**
     * Receives the outcome of DeletePlaceTask. A result updates local state and closes the screen,
     * while an error leaves the screen open with a toast.
     */
    private final ProgressDialogTask.TaskListener<Exception> deleteCallback = new ProgressDialogTask.TaskListener<Exception>() {
        @Override
        public void onBackgroundTaskResult(Exception result) {
            onPlaceDeleted(result);
        }

        // Removes the place from the in-memory circle, asks UpdateService to refresh the circle,
        // and returns 778 so the caller knows the place is gone.
        public void onPlaceDeleted(Exception error) {
            Metrics.logEvent("place-delete", new Object[] { "type", placeInfo.isGeofence() ? "geofence" : "checkinplace" });
            // Update the circle instance place list
            circle.getPlaces().remove(placeInfo.getId());

            // Then kick off a circle update as well
            UpdateService.startCircleUpdate(PlaceDetailsActivity.this, circle);

            // Place was removed, return appropriate result
            PlaceDetailsActivity.this.setResult(778);
            finish();
        }

        @Override
        public void onBackgroundTaskError(Exception error) {
            String errorMsg = error.getLocalizedMessage();
            // An exception with a null or empty message falls back to the generic server failure
            // string.
            errorMsg = (TextUtils.isEmpty(errorMsg)) ? getString(R.string.server_fail) : errorMsg;
            AppUtils.makeCenteredToast(PlaceDetailsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
    };

    /**
     * DeletePlace
     *
     * Task to execute the delete from a background thread and
     * display a progress dialog while this is running.
     *
     */
    private static class DeletePlaceTask extends ProgressDialogTask<Void, Void, Exception> {
        /**
         * Static nested class, so it holds only the activity and ids passed in and no hidden
         * reference to the enclosing instance.
         */
        private final FragmentActivity activity;
        private final String circleId;
        private final String placeId;

        public DeletePlaceTask(FragmentActivity activity, String circleId, String placeId, TaskListener<Exception> taskListener) {
            super(activity, true, taskListener);
            this.activity = activity;
            this.circleId = circleId;
            this.placeId = placeId;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            return deletePlace(params);
        }

        /**
         * The remote delete runs first. If it throws ApiException, both local deletes are skipped
         * and the local alert and place rows stay, and the exception is returned instead of null.
         */
        protected Exception deletePlace(Void... params) {
            Exception error = null;
            try {
                // Alert rows are removed before the place row, each matched by both circle id and
                // place id, so places with the same id in other circles are untouched.
                GeofenceParser.deletePlace(activity, circleId, placeId);

                // Remove the Alert rows
                activity.getContentResolver().delete(PlacesProvider.alertUri,
                        "circle_id = ? AND place_id = ?",
                        new String[] { circleId, placeId });

                // Now purge the place from DB
                activity.getContentResolver().delete(PlacesProvider.placesUri,
                        "circle_id = ? AND place_id = ?",
                        new String[] { circleId, placeId });

            } catch (ApiException e) {
                error = e;
            }
            // Null signals success; a non-null value carries the API failure back to the listener.
            return error;
        }
    }

    /**
     * Called by the adapter when a member's arrive or leave switch changes. A new alert on a
     * non-geofence place turns it into a geofence, so when the circle cannot add a place, the
     * purchase dialog decides whether the save happens.
     */
    @Override
    public void onAlertSettingsChanged(final AlertSettings settings, final String circleId, final String memberId) {
        // An alert on a checkin place converts it to a geofence, so if the circle
        // can't take another place, block the alert update and show the Premium upsell dialog.
        if (!placeInfo.isGeofence() &&
                !CirclesManager.getInstance(this).getCircle(circleId).canAddPlace(this)) {
            showPremiumUpsell(settings, circleId, memberId);
        } else {
            // Otherwise, save immediately as normal
            saveAlertSettings(settings, circleId, memberId);
        }
    }

    /**
     * Three async steps on the alert table. First a query finds any existing row for this circle,
     * member and place. onQueryComplete then updates that row by _id or inserts a new one. Finally
     * the completion callback enqueues an alert sync and, for a non-geofence place, starts
     * convertToGeofence.
     */
    private void saveAlertSettings(final AlertSettings settings, final String circleId, final String memberId) {
        // Check if there is already a row in our DB
        AsyncQueryHandler handler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                // Any positive count of updated rows counts as success; zero rows updated is
                // logged and nothing is synced.
                if (result > 0) {
                    // Alert updates occurred in db without error, so do a background sync call via service

                    PlacesSyncService.enqueueSyncAlerts(PlaceDetailsActivity.this, circleId, false);

                    // placeInfo is read when the update completes, so after a conversion has
                    // replaced it with a geofence copy, later saves skip converting again.
                    if (!placeInfo.isGeofence()) {
                        // We successfully created an Alert for a checkin place,
                        // that place must be converted to a geofence
                        convertToGeofence();
                    }
                } else {
                    L360Log.e("PlaceDetailsActivity", "Update query failed! result = " + result + " for placeId: " + settings.placeId);
                }
            }

            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                // A null URI from the insert means no row was created; the failure is logged and
                // no sync or conversion follows.
                if (uri != null) {
                    // Alert updates occurred in db without error, so do a background sync call via service
                    PlacesSyncService.enqueueSyncAlerts(PlaceDetailsActivity.this, circleId, false);

                    if (!placeInfo.isGeofence()) {
                        // We successfully created an Alert for a checkin place,
                        // that place must be converted to a geofence
                        convertToGeofence();
                    }
                } else {
                    L360Log.e("PlaceDetailsActivity", "Insert query failed! for placeId: " + settings.placeId);
                }
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // An existing row is updated by _id with the new arrives and leaves flags. With no
                // row, a fresh one is built from circleId, memberId and the settings, and both
                // paths set dirty to true.
                if (cursor != null && cursor.moveToFirst()) {
                    // Our update URI will be the same Alert URI as the query
                    String id = CursorUtils.getString(cursor, "_id");

                    ContentValues updateValues = new ContentValues();
                    updateValues.put("arrives", settings.arrives);
                    updateValues.put("leaves", settings.leaves);
                    updateValues.put("dirty", true);

                    startUpdate(0, null, PlacesProvider.alertUri, updateValues,
                            "_id = ?",
                            new String[] { id });
                } else {
                    // Circle Place alert setting not yet in our DB, let's insert
                    ContentValues insertValues = PlaceAlertSettings.toContentValues(circleId, memberId, settings);
                    insertValues.put("dirty", true);

                    startInsert(0, null, PlacesProvider.alertUri, insertValues);
                }
                // The cursor is closed after the _id has been read and the follow-up update or
                // insert has been started; it may be null, hence the check.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        // Query for this place and member combination
        handler.startQuery(0, null, PlacesProvider.alertUri,
                new String[] { "_id" },
                "circle_id = ? AND member_id = ? AND place_id = ?",
                new String[] { circleId, memberId, settings.placeId },
                null);
    }

    /**
     * Rewrites the place row so source becomes "l", source_id becomes the place id and the owner
     * becomes the current member. The radius is raised to at least 304.8 m: a 150 m place becomes
     * 304.8 m, while a 400 m place keeps 400 m.
     */
    private void convertToGeofence() {
        // To convert a checkin place to a geofence, we'll need to update this place with the following:
        // ownerId to current member, source to local and a new source id.

        // We also need to check the radius of this place. If it is less than 304.8 m (1000 ft),
        // we'll set the radius to that minimum for the forced geofence.

        final float forcedGeofenceRadius = (placeInfo.getRadius() < 304.8F) ?
                304.8F : placeInfo.getRadius();

        // Use async query for update, as we need to update our in-memory object to match.
        AsyncQueryHandler handler = new AsyncQueryHandler(getContentResolver()) {
            // Exactly one updated row counts as success. The in-memory place is then rebuilt with
            // the same source, owner and radius written to the database, so the map and later
            // checks match the stored row.
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                if (1 == result) {
                    placeInfo = new PlaceInfo(placeInfo.getId(),
                            "l",
                            placeInfo.getId(),
                            currentMemberId,
                            placeInfo.getName(),
                            placeInfo.getAddress(),
                            placeInfo.getLatitude(),
                            placeInfo.getLongitude(),
                            forcedGeofenceRadius,
                            placeInfo.getSelectionType(),
                            placeInfo.getTypes(),
                            placeInfo.getPriceLevel(),
                            placeInfo.getWebsite()
                            );

                    // After the rebuild placeInfo.isGeofence() is what later saves check; the
                    // redraw shows the new radius, and 777 tells the caller the place changed.
                    drawPlaceOnMap();
                    PlaceDetailsActivity.this.setResult(777);
                } else {
                    L360Log.e("PlaceDetailsActivity", "Updating checking place to geofence failed!");
                }
            }
        };
        // Starts from the place's full content values for this circle and overrides the four
        // converted columns, matching by both circle id and place id.
        ContentValues values = placeInfo.toContentValues(circle.getId());
        values.put("source", "l");
        values.put("source_id", placeInfo.getId());
        values.put("owner_id", currentMemberId);
        values.put("radius", forcedGeofenceRadius);
        handler.startUpdate(0, null, PlacesProvider.placesUri, values,
                "circle_id = ? AND place_id = ?",
                new String[] { circle.getId(), placeInfo.getId() });
    }

    /** =================
     * Premium UI
     * =================
     */

    private void showPremiumUpsell(final AlertSettings settings, final String circleId, final String memberId) {
        // Created once and reused, so repeated blocked toggles show the same dialog instance.
        if (null == upsellDialog) {
            upsellDialog = PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.PLACES,
                    "places-checkinalerts-premium-show",
                    "places-checkinalerts-premium-click",
                    "places-checkinalerts-premium-click-trial");
        }

        // If the dialog is already added, the new toggle is ignored and the listeners set for the
        // earlier toggle stay in place.
        if (!upsellDialog.isAdded()) {
            // Listener for a potential in app purchase completed callback
            upsellDialog.setCustomIABListener(new PremiumIabListener());

            // Listener for a dismiss callback,
            // if purchase completed, save the changes.
            // if purchase not completed, revert switch state to off.
            upsellDialog.setOnDismissListener(new DialogPriorityManager.DismissListener() {
                @Override
                public void onDismiss(DialogPriorityManager.PriorityDialog dialog) {
                    // purchasePending tells a dismiss that follows a completed purchase apart from
                    // a plain close. The first saves the held settings; the second switches both
                    // flags off in the adapter so the toggle reverts.
                    if (purchasePending) {
                        // We have a purchase pending, save the alert settings
                        saveAlertSettings(settings, circleId, memberId);
                    } else {
                        // Dialog was dismissed and no purchase occurred, do not allow the alert update for user.
                        settings.arrives = false;
                        settings.leaves = false;
                        alertAdapter.updateAlertSettings(memberId, settings);
                    }
                    // Reset after each dismiss so the next showing starts with no pending
                    // purchase.
                    purchasePending = false;
                }
            });
            // Cleared before showing so a value left from an earlier dialog cannot cause a save.
            purchasePending = false;

            upsellDialog.show(getSupportFragmentManager(), "PremiumUpsellHookDialog");
        }
    }

    /**
     * Listen for in app billing purchase callbacks
     */
    private class PremiumIabListener implements PremiumInAppBillingManager.IABListener {
        /**
         * Inner class, so purchaseCompleted can set purchasePending and reach the dialog on the
         * activity.
         */
        public PremiumIabListener() {}

        @Override
        public void purchaseCompleted() {
            // The flag must be set before dismiss, because dismissing triggers the listener that
            // reads it.
            purchasePending = true;
            // Purchase completed, close dialog and wait for dismiss callback to save our changes
            upsellDialog.dismiss();
        }

        @Override
        public void purchaseCancelled() {
            // Dismissing without setting the flag makes the dismiss listener revert the switches.
            upsellDialog.dismiss();
        }

        /**
         * Premium status updates are ignored; only purchase completion and cancellation affect
         * this screen.
         */
        @Override
        public void premiumStatusUpdated(PremiumStatus paidStatus) {}
    }

    /**
     * Alert listener callbacks
     */
    private void subscribeToAlertSettings() {
        // Without a place id there is nothing to filter on, so no subscription is made and the
        // list keeps its current contents.
        if (placeInfo.getId() != null) {
            // SqlBrite runs the query on subscribe and again on each change notification for the
            // alert URI, descendants included (the final true), and each emission goes to
            // alertSettingsChangeAction. Rows are limited to this circle and place and sorted by
            // place_name.
            alertSubscription = SqlBrite.create().wrapContentProvider(getContentResolver()).createQuery(
                    PlacesProvider.alertUri,
                    new String[] {
                            "_id",
                            "circle_id",
                            "place_id",
                            "member_id",
                            "place_name",
                            "place_type",
                            "arrives",
                            "leaves"
                    },
                    "circle_id = ? AND place_id = ?",
                    new String[] { circle.getId(), placeInfo.getId() },
                    "place_name ASC", true)
                    .subscribe(alertSettingsChangeAction);
        } else {
            L360Log.e("PlaceDetailsActivity", "No placeId, unable to subscribe to Alert Settings changes");
        }
    }

    private void unsubscribeFromAlertSettings() {
        if (alertSubscription != null && !alertSubscription.isUnsubscribed()) {
            alertSubscription.unsubscribe();
        }
    }

    /**
     * Inner AsyncTask that runs one SqlBrite query off the main thread and copies its rows into
     * alertSettingsByMember while a progress bar shows.
     */
    private class LoadAlertSettingsTask extends AsyncTask<Void, Void, Cursor> {
        private SqlBrite.Query settingsQuery;

        public LoadAlertSettingsTask(SqlBrite.Query settingsQuery) {
            this.settingsQuery = settingsQuery;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinner appears before the
            // query starts.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return loadAlertSettingsCursor(params);
        }

        protected Cursor loadAlertSettingsCursor(Void... params) {
            // Runs the query only now, on the background thread; a null query yields a null
            // cursor.
            return (settingsQuery != null) ? settingsQuery.run() : null;
        }

        @Override
        protected void onPostExecute(Cursor cur) {
            applyAlertSettings(cur);
        }

        protected void applyAlertSettings(Cursor cur) {
            // A null cursor leaves the existing settings in place but still hides the progress bar
            // below.
            if (cur != null) {
                alertSettingsByMember.clear();

                // One entry per row keyed by member_id; if two rows share a member id, the later
                // row in place_name order wins.
                while (cur.moveToNext()) {
                    String memberId = cur.getString(cur.getColumnIndex("member_id"));
                    AlertSettings settings = AlertSettings.fromCursor(cur);
                    alertSettingsByMember.put(memberId, settings);
                }
                // The cursor is closed once all rows are copied out, and the adapter is refreshed
                // from the map.
                cur.close();
                refreshAlertList();
            }
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Re-points the adapter at the shared list and map and notifies it, so clears and refills done
     * in place show up.
     */
    private void refreshAlertList() {
        alertAdapter.setMembers(familyMembers);
        alertAdapter.setAlertSettings(alertSettingsByMember);
        alertAdapter.notifyDataSetChanged();
    }

    /**
     * <pre>
     * Draws the selected place onto the map. Draws a circle to represent the geofence radius around the center point and draws a marker using the {@link PlaceIconFactory} to create a marker icon for the current place.
     *
     * </pre>
     */
    private void drawPlaceOnMap() {
        // If placeInfo is null, nothing is drawn and the method returns.
        Preconditions.checkNotNull(placeInfo);
        if (placeInfo == null) {
            return;
        }

        // Calls made before onMapReady log and return; onMapReady draws the current placeInfo once
        // the map arrives.
        if (map == null) {
            L360Log.e("PlaceDetailsActivity",
                    "GoogleMap object not available, this function is possibly called before onMapRead callback.");
            return;
        }

        // Clear the map of any markers or circles
        map.clear();

        // Center the UI on the selected place
        LatLng position = new LatLng(placeInfo.getLatitude(), placeInfo.getLongitude());
        // The zoom is computed from the place's latitude and radius, so a larger radius keeps the
        // whole circle in view.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position,
                MapZoomUtils.computeZoomLevel((float) placeInfo.getLatitude(), placeInfo.getRadius(), 18.0F));
        map.moveCamera(cameraUpdate);

        // Draw the geofence radius circle around the current place
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(position);

        // A radius of zero or less leaves the circle at its default radius instead of setting a
        // negative or zero value.
        if (placeInfo.getRadius() > 0) {
            circleOptions.radius(placeInfo.getRadius());
        }

        circleOptions.fillColor(getResources().getColor(R.color.grape_primary_25_transp));
        circleOptions.strokeWidth(AppUtils.dpToPx(this, 2));
        circleOptions.strokeColor(getResources().getColor(R.color.grape_primary_80_transp));
        map.addCircle(circleOptions);

        // marker options
        MarkerOptions markerOptions = new MarkerOptions();
        // The marker icon is built from the place name and whether the place is a geofence, so a
        // converted place changes look on redraw.
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(PlaceIconFactory.createPlaceIcon(getResources(), placeInfo.getName(), placeInfo.isGeofence(), false, 40, 4)));
        // Anchoring at the bitmap's center puts the icon's middle on the place's coordinates, at
        // the center of the circle.
        markerOptions.anchor(0.5f, 0.5f);
        map.addMarker(markerOptions);

    }

    /**
     * Supplies the layout that the base activity inflates, so the findViewById calls in onCreate
     * find these views.
     */
    @Override
    public int getLayout() {
        return R.layout.place_details;
    }
}

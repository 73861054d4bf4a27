/*
 * Shows the places of one circle as a list, read from a content provider, and lets the user open a
 * place or add one. On create the circle id comes from the intent, or from the active circle when
 * the intent has none, and a network sync through PlacesSyncService is queued. Every local read
 * runs in LoadPlacesTask on a shared executor and ends in updateViews, which chooses between the
 * list, a loading text and the empty view. The loading flag is set while a sync is pending and
 * cleared by the sync callback or the offline check; while it is set, back presses are ignored and
 * the progress overlay stays up.
 */
package com.miritec.android.places;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Preconditions;

public class PlacesActivity extends NewBaseFragmentActivity
{
    /**
     * The key is prefixed with the canonical class name, so it cannot clash with extras that use a
     * plain name.
     */
    private static final String EXTRA_CIRCLE_ID = PlacesActivity.class.getCanonicalName() + ".EXTRA_CIRCLE_ID";
    /**
     * Projection that queryPlaces passes to the content resolver.
     */
    public static final String[] COLUMNS = {"place_id", "source", "source_id", "owner_id", "name", "selection_type", "address", "latitude", "longitude", "radius"};
    private final View.OnClickListener addPlaceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            PlacesActivity.this.addPlace();
        }
    };

    private RecyclerView recyclerView;
    private PlacesAdapter adapter;
    /**
     * Opens the details screen with request code 999, the same code onActivityResult checks, so a
     * result from details can start a new sync.
     */
    private final PlacesAdapter.OnPlaceClickListener placeClickListener = new PlacesAdapter.OnPlaceClickListener()
    {
        @Override
        public void onPlaceClick(final PlaceInfo placeInfo)
        {
            if (placeInfo == null)
            {
                return;
            }
            PlaceDetailsActivity.start(PlacesActivity.this, 999, placeInfo, circleId);
        }
    };

    private PlacesSyncService.SyncCallback syncListener;
    private PremiumUpsellHookDialog upsellDialog;

    private View progressOverlay;
    private View emptyView;
    private TextView textView;

    private String circleId;
    private PlaceUtils2.SplitPlaces placesData;
    private boolean loading;

    public PlacesActivity()
    {
        // On success this only clears the flag and rereads stored rows; onPlacesLoaded then hides
        // the overlay, because loading is already false. On failure no reread follows, so the
        // overlay is hidden here and the views are refreshed directly.
        this.syncListener = new PlacesSyncService.SyncCallback()
        {
            @Override
            public void onSuccess()
            {
                loading = false;
                refreshPlaces();
            }

            @Override
            public void onFailure()
            {
                loading = false;
                hideProgress();
                updateViews();
                Toast.makeText(PlacesActivity.this, R.string.could_not_load_places, Toast.LENGTH_LONG).show();
            }

        };
    }

    public static void start(final Context context, final String circleId)
    {
        // For an empty id this reports through Preconditions.fail and starts nothing.
        if (TextUtils.isEmpty(circleId))
        {
            Preconditions.fail();
            return;
        }
        context.startActivity(createIntent(context, circleId));
    }

    public static Intent createIntent(final Context context, final String circleId)
    {
        // Returns null for an empty id, so callers must check the result before starting it.
        if (TextUtils.isEmpty(circleId))
        {
            Preconditions.fail();
            return null;
        }
        final Intent intent = new Intent(context, PlacesActivity.class);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        return intent;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 999 with result code 777 or 778 starts a new sync. Any other result is
        // ignored here, although onResume still rereads stored data.
        if (999 == requestCode && (777 == resultCode || 778 == resultCode))
        {
            final String message = "Activity result: " + resultCode + " refresh places data";
            if (this.circleId != null)
            {
                this.loadPlaces();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while a sync is pending, so the user stays until the callback or the
        // offline check clears loading.
        if (this.loading)
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.circleId = getIntent().getStringExtra(EXTRA_CIRCLE_ID);
        // With no id in the intent, the active circle is used. If that is empty too, the activity
        // closes before any view is wired, so later methods can rely on circleId being set.
        if (TextUtils.isEmpty(this.circleId))
        {
            this.circleId = CirclesManager.getInstance(this).getActiveCircleId();
            if (TextUtils.isEmpty(this.circleId))
            {
                AppUtils.makeCenteredToast(this, R.string.plus_generic_error, 1).show();
                this.finish();
                return;
            }
        }
        Metrics.logEvent("place-list", new Object[0]);
        progressOverlay = findViewById(R.id.progress_overlay);
        textView = (TextView) findViewById(R.id.text_view);
        emptyView = findViewById(R.id.empty);
        findViewById(R.id.add_place_button).setOnClickListener(addPlaceClickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PlacesAdapter(this);
        adapter.setOnPlaceClickListener(placeClickListener);
        recyclerView.setAdapter(adapter);
        if (circleId == null)
        {
            textView.setText(R.string.plus_generic_error);
            AppUtils.makeCenteredToast(this, R.string.error_loading_place, 1).show();
            finish();
            Preconditions.fail();
            return;
        }
        // loadPlaces runs before updateViews, so when nothing is stored yet the first render shows
        // the loading text if online and the empty view if offline.
        loadPlaces();
        updateViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onCreate as well, so stored rows appear while the sync is still running and
        // are reread when it succeeds.
        refreshPlaces();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_add)
        {
            this.addPlace();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addPlace()
    {
        // Adding works only if the circle allows another place; otherwise the upsell dialog opens.
        // The edit screen gets request code 999, so its result goes through the same check in
        // onActivityResult.
        if (CirclesManager.getInstance(this).getCircle(this.circleId).canAddPlace(this))
        {
            PlaceEditActivity.startWithPlace(this, 999, null, this.circleId, false);
            return;
        }
        this.showUpsellDialog();
    }

    private void loadPlaces()
    {
        this.loading = true;
        // Offline, loading is cleared at once and no sync is queued, so the callback never fires
        // and the views keep whatever data is stored.
        if (!AndroidUtils.isNetworkConnected(this))
        {
            this.loading = false;
            Toast.makeText(this, R.string.could_not_load_places, Toast.LENGTH_LONG).show();
            return;
        }
        PlacesSyncService.enqueueSyncPlaces(this, this.circleId, this.syncListener);
    }

    private void hideProgress()
    {
        this.progressOverlay.setVisibility(View.GONE);
    }

    private void refreshPlaces()
    {
        final LoadPlacesTask loadPlacesTask = new LoadPlacesTask();
        loadPlacesTask.executeOnExecutor(Life360Application.getExecutor(), new Void[0]);
    }

    private void updateViews()
    {
        boolean hasPlaces = false;
        // True when either the geofence list or the check-in list has at least one entry. A null
        // placesData, or two lists that are null or empty, count as no places.
        if (this.placesData != null && ((this.placesData.geofences != null && this.placesData.geofences.size() > 0) || (this.placesData.checkInPlaces != null && this.placesData.checkInPlaces.size() > 0)))
        {
            hasPlaces = true;
        }
        // The adapter gets the data even when it is null or empty, so rows shown earlier are
        // replaced.
        this.adapter.setPlaceSections(this.placesData);
        if (hasPlaces)
        {
            this.textView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            return;
        }
        // Data takes priority over the loading text, and the empty view appears only when nothing
        // is loading.
        if (this.loading)
        {
            this.textView.setVisibility(View.VISIBLE);
            this.textView.setText(R.string.loading);
            this.emptyView.setVisibility(View.GONE);
            return;
        }
        this.textView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void showUpsellDialog()
    {
        // The dialog is built once and reused. The isAdded check stops a second copy from showing
        // when add is tapped again while it is open.
        if (this.upsellDialog == null)
        {
            this.upsellDialog = PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.PLACES, "places-sidemenu-premium-show", "places-sidemenu-premium-click", "places-sidemenu-premium-click-trial");
        }
        if (!this.upsellDialog.isAdded())
        {
            this.upsellDialog.show(this.getSupportFragmentManager(), "PremiumUpsellHookDialog");
        }
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_places;
    }

    /**
     * A new task is made for each refresh, so tasks can overlap; whichever finishes last sets
     * placesData, because onPlacesLoaded overwrites it.
     */
    private class LoadPlacesTask extends AsyncTask<Void, Void, PlaceUtils2.SplitPlaces>
    {
        @Override
        protected PlaceUtils2.SplitPlaces doInBackground(final Void... array)
        {
            return this.queryPlaces(array);
        }

        @Override
        public void onPostExecute(final PlaceUtils2.SplitPlaces splitPlaces)
        {
            this.onPlacesLoaded(splitPlaces);
        }

        protected PlaceUtils2.SplitPlaces queryPlaces(final Void... array)
        {
            final Uri buildPlacesUri = PlacesProvider.buildPlacesUri(PlacesActivity.this.circleId);
            // Keeps rows of this circle whose selection_type is not "t" or is null. The null case
            // must be named, because a SQL comparison with NULL is never true. Rows come sorted by
            // name.
            final Cursor query = PlacesActivity.this.getContentResolver().query(buildPlacesUri, PlacesActivity.COLUMNS, "circle_id = ? AND (selection_type != ? OR selection_type ISNULL)", new String[]
                    { PlacesActivity.this.circleId, "t" }, "name ASC");
            return PlaceUtils2.splitCursorPlaces(query);
        }

        public void onPlacesLoaded(final PlaceUtils2.SplitPlaces placesData)
        {
            PlacesActivity.this.placesData = placesData;
            // While a sync is pending the overlay stays, so a reread started by onResume cannot
            // hide it before the synced data arrives.
            if (!PlacesActivity.this.loading)
            {
                PlacesActivity.this.hideProgress();
            }
            PlacesActivity.this.updateViews();
        }
    }
}

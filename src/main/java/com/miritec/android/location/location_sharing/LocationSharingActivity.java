/*
 * Shows the members of the active circle in a list, with the current user's row first. onCreate
 * draws a sorted copy of whatever active circle CirclesManager holds right away. While the screen
 * is resumed, it subscribes to active-circle events, keeps only those the circleChanged()
 * predicate accepts, sorts a copy of each new circle and hands it to the adapter. onPause disposes
 * that subscription. The adapter is created only when the first circle with at least one member
 * arrives, and at that point the loading indicator is swapped for the list.
 */
package com.miritec.android.location.location_sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.utils360.cache.ReactiveCache;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class LocationSharingActivity extends NewBaseFragmentActivity {

    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;
    /**
     * Exists only between onResume and onPause. onResume assigns it and unsubscribe disposes it.
     */
    private Disposable subscription;
    /**
     * Stays null until showCircle gets a circle with members. Its creation is the single point
     * where the spinner is hidden and the list shown.
     */
    private LocationSharingAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, LocationSharingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.drawer_item_location_sharing));
        }

        recyclerView = (RecyclerView) findViewById(R.id.members_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);

        // Show the initial circle
        final Circle circle = CirclesManager.getInstance(this).getActiveCircle();
        // Draws the cached active circle at once, so the list does not wait for the first change
        // event. If the circle is null or has no members, the spinner keeps showing.
        showCircle(copyAndSortCircle(this, circle));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing on every resume, paired with the dispose in onPause, keeps circle updates
        // from reaching a paused screen.
        subscribeToCircle();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribe();
    }

    private void subscribeToCircle() {
        // Event flow: observe the active circle, drop events the circleChanged() filter rejects,
        // map each new value to a sorted copy, then render it with showCircle.
        subscription = CirclesManager.getInstance(this)
                .observeActiveCircle()
                .filter(CirclesManager.circleChanged())
                .map(new Function<ReactiveCache.Change<Circle>, Circle>() {
                    @Override
                    public Circle apply(ReactiveCache.Change<Circle> event) throws Exception {
                        // Sorting a fresh Circle per event avoids reordering the circle object the
                        // observable emitted.
                        return copyAndSortCircle(LocationSharingActivity.this, event.getNewValue());
                    }
                })
                .subscribe(new Consumer<Circle>() {
                    @Override
                    public void accept(Circle circle) throws Exception {
                        showCircle(circle);
                    }
                });
    }

    private void unsubscribe() {
        // Null before the first onResume has subscribed. Already-disposed subscriptions are
        // skipped.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void showCircle(Circle circle) {
        // A null circle, a null member list or an empty member list is ignored, and whatever the
        // list already shows stays on screen.
        if (circle != null && circle.getFamilyMembers() != null && !circle.getFamilyMembers().isEmpty()) {
            if (adapter == null) {
                adapter = new LocationSharingAdapter(this);
                recyclerView.setAdapter(adapter);
                loadingIndicator.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Every accepted circle, the first one included, goes through updateCircle on the same
            // adapter instance.
            adapter.updateCircle(circle);
        }
    }

    /**
     * Returns null for a null input. Otherwise it sorts a new Circle built with the copy
     * constructor, calling sortFamily(context, true), and leaves inputCircle itself unsorted.
     */
    private static Circle copyAndSortCircle(Context context, Circle inputCircle) {
        if (inputCircle == null) {
            return null;
        }

        // Sort the copied circle
        Circle circle = new Circle(inputCircle);
        circle.sortFamily(context, true);
        return circle;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_location_sharing;
    }

}

/*
 * Builds the pillar cards for a RecyclerView from the classes registered in PILLAR_VIEWS.
 * invalidate() runs those classes through an Rx chain that constructs each one with the activity,
 * passes the results through a predicate that accepts only built views whose shouldShow() is true,
 * and adds what arrives to mVisiblePillarViews. The adapter then hands out those already-built
 * views: a row's view type is its pillar's getViewType(), and onCreateViewHolder wraps the
 * matching PillarView instance instead of inflating a new one. Nothing appears until invalidate()
 * has been called.
 */
package com.miritec.android.ui.map.pillar;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.android.ui.map.pillar.consecutiveactions.ConsecutiveActionAvatarPillarView;
import com.miritec.android.ui.map.pillar.consecutiveactions.ConsecutiveActionMessagePillarView;
import com.miritec.android.utils.Analytics;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.f.e;
import rx.functions.Func1;

public class PillarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every class listed here needs a public constructor taking AppCompatActivity; one without it is built as null
     * and silently left out of the pillars.
     */
    private static final ArrayList<Class<? extends PillarView>> PILLAR_VIEWS = new ArrayList();
    /**
     * The chain started by the last invalidate(). It is kept so the next call can unsubscribe it
     * first, which stops a slower earlier run from appending views to the freshly cleared list.
     */
    private Subscription mSubscription;
    final AppCompatActivity mActivity;
    /**
     * Holds the pillars that chose to show. getItemCount, getItemViewType and onCreateViewHolder
     * all read it, and an adapter position is an index into it.
     */
    final ArrayList<PillarView> mVisiblePillarViews;

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    static {
        // Visible pillars need distinct view types, because onCreateViewHolder returns the first
        // visible pillar whose type matches.
        PILLAR_VIEWS.add(ConsecutiveActionAvatarPillarView.class);
        PILLAR_VIEWS.add(ConsecutiveActionMessagePillarView.class);
        PILLAR_VIEWS.add(FamilyPillarView.class);
        PILLAR_VIEWS.add(StartConversationPillarView.class);
        PILLAR_VIEWS.add(InPersonSetupPillarView.class);
        PILLAR_VIEWS.add(AddHomePillarView.class);
        PILLAR_VIEWS.add(LiveAdvisorPillarView.class);
        PILLAR_VIEWS.add(LogoutPillarView.class);
        PILLAR_VIEWS.add(ConnectedHomePillarView.class);
    }

    public PillarAdapter(AppCompatActivity activity) {
        this.mActivity = activity;
        this.mVisiblePillarViews = new ArrayList();
    }

    /**
     * True only after the subscriber has added at least one pillar. It stays false while a run is
     * in progress, and also when every pillar declined to show.
     */
    public boolean isInitialized() {
        return this.mVisiblePillarViews.size() > 0;
    }

    /**
     * Clearing and notifying before the new run starts means the RecyclerView never holds
     * positions into a list that is being rebuilt.
     */
    public void invalidate() {
        if (this.mSubscription != null && !this.mSubscription.isUnsubscribed()) {
            this.mSubscription.unsubscribe();
        }
        this.mVisiblePillarViews.clear();
        notifyDataSetChanged();
        this.mSubscription = Observable.a(PILLAR_VIEWS).b(e.a()).a(AndroidSchedulers.mainThread()).b(new Func1<Class<? extends PillarView>, PillarView>() {
            @Override
            public PillarView call(Class<? extends PillarView> pillarViewClass) {
                // Each pillar view is created reflectively through its activity constructor.
                try {
                    return pillarViewClass.getConstructor(AppCompatActivity.class).newInstance(PillarAdapter.this.mActivity);
                } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
                    // A class that cannot be built becomes null here, and the predicate below
                    // rejects it.
                    return null;
                }
            }
        }).a(new Func1<PillarView, Boolean>() {
            @Override
            public Boolean call(PillarView pillarView) {
                return pillarView != null && pillarView.shouldShow();
            }
        }).b().b(new Subscriber<PillarView>() {
            @Override
            public void onNext(PillarView pillarView) {
                PillarAdapter.this.mVisiblePillarViews.add(pillarView);
            }

            @Override
            public void onCompleted() {
                // Besides the notification when the list is cleared, the adapter is notified once,
                // after all visible pillars are collected, not per item.
                PillarAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each visible pillar is a single live view object, so the holder wraps that instance. If
        // no visible pillar has the requested type, for example after the list was cleared, this
        // returns null.
        for (PillarView pillarView : this.mVisiblePillarViews) {
            if (viewType == pillarView.getViewType()) {
                return new ViewHolder(pillarView);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        triggerViewedMetric(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the pillar occupying it.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.mVisiblePillarViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.mVisiblePillarViews.get(position).getViewType();
    }

    private void triggerViewedMetric(int position) {
        // The event fires on every bind of position 0. Rebinding the first row after
        // notifyDataSetChanged() or scrolling it back into view logs it again.
        if (position == 0) {
            Analytics.logEvent("member-list-viewed", new Object[0]);
        }
    }
}

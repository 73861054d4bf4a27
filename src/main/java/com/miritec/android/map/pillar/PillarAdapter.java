/*
 * Feeds a RecyclerView with cards, each card being a PillarView instance that serves as its own
 * item view. invalidate rebuilds the list: it creates one instance per class in PILLAR_VIEWS,
 * keeps in list order those whose shouldShow is true, and refreshes the adapter when the pass
 * completes. onCreateViewHolder hands out the card whose view type matches. The add-place card is
 * instead wrapped in a container, so that onBindViewHolder can swap cards in and out of one
 * holder. Binding position 0 logs a viewed metric.
 */
package com.miritec.android.map.pillar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core.models.gson.Place;
import com.miritec.android.map.pillar.consecutiveactions.ConsecutiveActionAvatarPillarView;
import com.miritec.android.map.pillar.consecutiveactions.ConsecutiveActionMessagePillarView;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;

public class PillarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = PillarAdapter.class.getSimpleName();
    private final AppCompatActivity mActivity;
    /**
     * Holds the cards currently shown, in display order. A card's index here is its adapter
     * position, and its getViewType is its RecyclerView view type.
     */
    private final ArrayList<PillarView> mVisiblePillarViews;
    /**
     * Display order of the cards. Each class needs a public constructor taking AppCompatActivity.
     * Without one the class yields no pillar and is silently left out.
     */
    private static final ArrayList<Class<? extends PillarView>> PILLAR_VIEWS;
    static
    {
        PILLAR_VIEWS = new ArrayList<>();
        PILLAR_VIEWS.add(ConsecutiveActionAvatarPillarView.class);
        PILLAR_VIEWS.add(ConsecutiveActionMessagePillarView.class);
        PILLAR_VIEWS.add(FamilyPillarView.class);
        PILLAR_VIEWS.add(AddPlacePillarView.class);
        PILLAR_VIEWS.add(LiveAdvisorPhotoPillarView.class);
        PILLAR_VIEWS.add(PremiumPlusPillarView.class);
        PILLAR_VIEWS.add(RateLocationPillarView.class);
    }
    /**
     * Holds the running rebuild, which the next invalidate disposes so that an older pass cannot
     * add cards to the new list.
     */
    private Disposable mSubscription;

    private static class SwappableViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The container holds one card at a time, as child 0.
         */
        ViewGroup mParent;

        public SwappableViewHolder(ViewGroup itemView)
        {
            super(itemView);
            this.mParent = itemView;
        }

        public View getCurrentView()
        {
            return this.mParent.getChildAt(0);
        }

        public void swapView(View item)
        {
            // A view can have only one parent, so the old card is removed before the new one is
            // added.
            this.mParent.removeAllViews();
            this.mParent.addView(item);
        }

    }

    private static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public PillarAdapter(AppCompatActivity activity)
    {
        this.mActivity = activity;
        this.mVisiblePillarViews = new ArrayList<>();
    }

    public boolean isInitialized()
    {
        // Returns false right after invalidate clears the list, until the first card arrives, and
        // also when no card passes shouldShow.
        return this.mVisiblePillarViews.size() > 0;
    }

    public void invalidate()
    {
        if (this.mSubscription != null && !this.mSubscription.isDisposed())
        {
            this.mSubscription.dispose();
        }

        // The list is emptied at once and the adapter is told, and notified again in onComplete.
        this.mVisiblePillarViews.clear();
        notifyDataSetChanged();
        // Only the walk over the class list runs on a computation thread. observeOn comes before
        // flatMapIterable, so construction and shouldShow run on the main thread, where views may
        // be created.
        Observable.fromIterable(PILLAR_VIEWS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(new Function<Class<? extends PillarView>, Iterable<PillarView>>()
                {
                    @Override
                    public Iterable<PillarView> apply(Class<? extends PillarView> pillarClass) throws Exception
                    {
                        try
                        {
                            // Each pass creates fresh instances, so cards from an earlier pass are
                            // never reused.
                            Constructor<? extends PillarView> constructor =
                                    pillarClass.getConstructor(AppCompatActivity.class);
                            return Collections.<PillarView>singletonList(constructor.newInstance(mActivity));
                        }
                        catch (IllegalAccessException | InstantiationException | InvocationTargetException
                                | NoSuchMethodException ignored)
                        {
                            // Construction failures yield no pillar.
                            return Collections.emptyList();
                        }
                    }
                })
                .filter(new Predicate<PillarView>() {
                    @Override
                    public boolean test(PillarView pillarView) throws Exception {

                        // Visibility is decided only at rebuild time; a card whose condition
                        // changes later keeps its place or stays hidden until the next invalidate.
                        return pillarView != null && pillarView.shouldShow();
                    }
                })
                .subscribe(new Observer<PillarView>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        // The disposable is saved as soon as the pass subscribes, so a later
                        // invalidate can cancel it even before any card arrives.
                        mSubscription = d;
                    }

                    @Override
                    public void onNext(PillarView pillarView)
                    {
                        mVisiblePillarViews.add(pillarView);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        String message = "Subscribe onError: " + e.toString();
                        // The error is reported silently. Cards added before it stay in the list,
                        // and onComplete is not called, so no final refresh follows.
                        Life360SilentException.report(e);
                    }

                    @Override
                    public void onComplete()
                    {
                        notifyDataSetChanged();
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Returns the first visible card with the requested type, used itself as the item view, or
        // null when none matches.
        for (PillarView view : this.mVisiblePillarViews)
        {
            if (viewType == view.getViewType())
            {
                if (viewType == PillarView.PILLAR_VIEW_TYPE_ADD_PLACE)
                {
                    FrameLayout cardWrapper = new FrameLayout(this.mActivity);
                    // As wide as the list, like the other cards.
                    cardWrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The card may still sit in a wrapper from an earlier holder. It is detached
                    // first, because addView rejects a view that already has a parent.
                    ViewGroup parentView = (ViewGroup) view.getParent();
                    if (parentView != null)
                    {
                        parentView.removeView(view);
                    }
                    cardWrapper.addView(view);
                    return new SwappableViewHolder(cardWrapper);
                }
                // Any other card becomes the holder's view directly, so onBindViewHolder has
                // nothing to set for it.
                return new ViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == PillarView.PILLAR_VIEW_TYPE_ADD_PLACE)
        {
            SwappableViewHolder swappableViewHolder = (SwappableViewHolder) holder;
            //Save the place type of the current view
            Place.Type previousType = null;
            // The card already in the wrapper passes its place type to the card for this position;
            // an empty wrapper counts as HOME.
            AddPlacePillarView currentView = (AddPlacePillarView) swappableViewHolder.getCurrentView();
            AddPlacePillarView nextView = (AddPlacePillarView) this.mVisiblePillarViews.get(position);
            if (currentView != null)
            {
                previousType = currentView.getPlaceType();
            }
            else
            {
                previousType = Place.Type.HOME;
            }
            nextView.setPreviousPlaceType(previousType);

            // Swap out the View in this holder
            swappableViewHolder.swapView(nextView);
        }
        triggerViewedMetric(position);
    }

    /**
     * If we are on the first position, log the member list viewed metric
     * @param position The position of the views display
     */
    private void triggerViewedMetric(int position)
    {
        // Fires on every bind of position 0, so scrolling back to the top or a data refresh logs
        // the event again.
        if (position == 0)
        {
            Metrics.logEvent("member-list-viewed", new Object[0]);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.mVisiblePillarViews.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return this.mVisiblePillarViews.get(position).getViewType();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so ids shift whenever cards are added or removed ahead of
        // it.
        return (long) position;
    }
}

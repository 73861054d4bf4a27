/*
 * Dagger module methods that build the home pillar scroller and the section that routes for it,
 * then wire a presenter between them. providePillarHomeSection creates the section and builds a
 * PillarHomePresenter over the section's interactor queue. It then registers the presenter as a
 * child of the section and as the scroller's listener. The presenter is stored in a field, and the
 * method returns the section.
 */
package com.miritec.koko.pillar_home;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Scheduler;

public class PillarHomeModule {
    /**
     * Holds the presenter from the most recent providePillarHomeSection call; each call replaces
     * it.
     */
    PillarHomePresenter presenter;

    PillarHomeScroller provideScroller(io.reactivex.subjects.Subject<RecyclerView> recyclerViewSubject) {
        return new PillarHomeScroller(recyclerViewSubject);
    }

    PillarHomeSection providePillarHomeSection(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler, AnalyticsTracker analyticsTracker, EventBus eventBus, MemberRepository memberRepository, PillarHomeScroller pillarHomeScroller, String loggedInMemberId, ModelStoreManager modelStoreManager, PlaceRepository placesStore, CircleRepository circleStore, Context context) {
        // The Application is cast to AppComponent, so the app class must implement it.
        PillarHomeSection pillarHomeSection = new PillarHomeSection((AppComponent) application, pillarHomeScroller, analyticsTracker);
        this.presenter = new PillarHomePresenter(subscribeScheduler, observeScheduler, analyticsTracker, pillarHomeSection, pillarHomeScroller, eventBus, memberRepository, pillarHomeSection.createInteractorQueue(), loggedInMemberId, modelStoreManager, placesStore, circleStore, context);
        pillarHomeSection.addChild(this.presenter);
        // The same scroller instance is given to the section, the presenter and this listener
        // registration, so they all see one view.
        pillarHomeScroller.setListener(this.presenter);
        return pillarHomeSection;
    }
}

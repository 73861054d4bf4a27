/*
 * Dagger factory that builds a PillarHomeScroller through PillarHomeModule.provideScroller, using
 * a RecyclerView subject from its provider.
 */
package com.miritec.koko.pillar_home;

import androidx.recyclerview.widget.RecyclerView;

public final class PillarHomeScrollerFactory implements dagger.internal.Factory {
    private final PillarHomeModule module;
    private final javax.inject.Provider<io.reactivex.subjects.Subject<RecyclerView>> recyclerViewSubjectProvider;

    /**
     * Untyped alias that returns the result of get.
     */
    public Object b() {
        return get();
    }

    public PillarHomeScrollerFactory(PillarHomeModule pillarHomeModule, javax.inject.Provider<io.reactivex.subjects.Subject<RecyclerView>> provider) {
        assert pillarHomeModule != null;
        this.module = pillarHomeModule;
        // The asserts are checked only when assertions are enabled.
        assert provider != null;
        this.recyclerViewSubjectProvider = provider;
    }

    public PillarHomeScroller get() {
        // Each call takes a subject from the provider and builds a new scroller around it; a null
        // result raises NullPointerException with this message.
        return dagger.internal.Preconditions.checkNotNull(this.module.provideScroller(this.recyclerViewSubjectProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<PillarHomeScroller> create(PillarHomeModule pillarHomeModule, javax.inject.Provider<io.reactivex.subjects.Subject<RecyclerView>> provider) {
        return new PillarHomeScrollerFactory(pillarHomeModule, provider);
    }
}

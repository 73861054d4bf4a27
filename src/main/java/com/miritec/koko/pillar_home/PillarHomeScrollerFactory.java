package com.miritec.koko.pillar_home;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provider that defers to PillarHomeModule.provideScroller.
 */
public final class PillarHomeScrollerFactory implements dagger.internal.b_2 {
    private final PillarHomeModule module;
    private final javax.a.a_2<io.reactivex.subjects.c<RecyclerView>> recyclerViewSubjectProvider;

    @Override
    public Object b() {
        return get();
    }

    public PillarHomeScrollerFactory(PillarHomeModule pillarHomeModule, javax.a.a_2<io.reactivex.subjects.c<RecyclerView>> provider) {
        // Java assert only runs with assertions enabled; otherwise null arguments are stored.
        assert pillarHomeModule != null;
        this.module = pillarHomeModule;
        assert provider != null;
        this.recyclerViewSubjectProvider = provider;
    }

    /**
     * Each call reaches provideScroller again, so it builds a new PillarHomeScroller.
     */
    public PillarHomeScroller get() {
        return dagger.internal.c.a(this.module.provideScroller(this.recyclerViewSubjectProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.b_2<PillarHomeScroller> create(PillarHomeModule pillarHomeModule, javax.a.a_2<io.reactivex.subjects.c<RecyclerView>> provider) {
        return new PillarHomeScrollerFactory(pillarHomeModule, provider);
    }
}

package com.miritec.koko.pillar_home;

public final class PillarHomeInjector_MembersInjector implements dagger.a_2<PillarHomeInjector> {
    private final javax.a.a_2<PillarHomeScroller> presenterProvider;
    private final javax.a.a_2<PillarHomeSection> routerProvider;

    /**
     * The first provider fills router and the second fills scroller; create keeps the same order.
     */
    public PillarHomeInjector_MembersInjector(javax.a.a_2<PillarHomeSection> provider, javax.a.a_2<PillarHomeScroller> provider2) {
        // Java assert only runs with assertions enabled; otherwise null providers are accepted
        // here.
        assert provider != null;
        this.routerProvider = provider;
        assert provider2 != null;
        this.presenterProvider = provider2;
    }

    public static dagger.a_2<PillarHomeInjector> create(javax.a.a_2<PillarHomeSection> provider, javax.a.a_2<PillarHomeScroller> provider2) {
        return new PillarHomeInjector_MembersInjector(provider, provider2);
    }

    @Override
    public void a(PillarHomeInjector pillarHomeInjector) {
        // Rejects a null target before touching either field.
        if (pillarHomeInjector == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        pillarHomeInjector.router = this.routerProvider.b();
        pillarHomeInjector.scroller = this.presenterProvider.b();
    }
}

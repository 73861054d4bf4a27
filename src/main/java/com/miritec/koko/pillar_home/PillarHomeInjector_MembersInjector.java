package com.miritec.koko.pillar_home;

public final class PillarHomeInjector_MembersInjector implements dagger.MembersInjector<PillarHomeInjector> {
    private final javax.inject.Provider<PillarHomeScroller> presenterProvider;
    private final javax.inject.Provider<PillarHomeSection> routerProvider;

    /**
     * The first provider fills router and the second fills scroller; create keeps the same order.
     */
    public PillarHomeInjector_MembersInjector(javax.inject.Provider<PillarHomeSection> provider, javax.inject.Provider<PillarHomeScroller> provider2) {
        // Java assert only runs with assertions enabled; otherwise null providers are accepted
        // here.
        assert provider != null;
        this.routerProvider = provider;
        assert provider2 != null;
        this.presenterProvider = provider2;
    }

    public static dagger.MembersInjector<PillarHomeInjector> create(javax.inject.Provider<PillarHomeSection> provider, javax.inject.Provider<PillarHomeScroller> provider2) {
        return new PillarHomeInjector_MembersInjector(provider, provider2);
    }

    @Override
    public void injectMembers(PillarHomeInjector pillarHomeInjector) {
        // Rejects a null target before touching either field.
        if (pillarHomeInjector == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        pillarHomeInjector.router = this.routerProvider.get();
        pillarHomeInjector.scroller = this.presenterProvider.get();
    }
}

/*
 * Dagger members injector that fills PillarHomeInjector's package-private router and scroller
 * fields from two providers, creating nothing else.
 */
package com.miritec.koko.pillar_home;

public final class PillarHomeInjector_MembersInjector implements dagger.MembersInjector<PillarHomeInjector> {
    private final javax.inject.Provider<PillarHomeScroller> scrollerProvider;
    private final javax.inject.Provider<PillarHomeSection> routerProvider;

    /**
     * Parameters arrive router first and scroller second, the reverse of the field declarations;
     * create takes the same order.
     */
    public PillarHomeInjector_MembersInjector(javax.inject.Provider<PillarHomeSection> routerProvider, javax.inject.Provider<PillarHomeScroller> scrollerProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert scrollerProvider != null;
        this.scrollerProvider = scrollerProvider;
    }

    public static dagger.MembersInjector<PillarHomeInjector> create(javax.inject.Provider<PillarHomeSection> routerProvider, javax.inject.Provider<PillarHomeScroller> scrollerProvider) {
        return new PillarHomeInjector_MembersInjector(routerProvider, scrollerProvider);
    }

    @Override
    public void injectMembers(PillarHomeInjector pillarHomeInjector) {
        // A null target fails here with NullPointerException instead of at the first field write.
        if (pillarHomeInjector == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Both providers are asked on every injection, so whether the router and scroller are
        // shared or fresh depends on how those providers are scoped.
        pillarHomeInjector.router = this.routerProvider.get();
        pillarHomeInjector.scroller = this.scrollerProvider.get();
    }
}

/*
 * Registers the feature-flag provider operations at creation, each backed by one FeaturesImpl
 * built from this provider's context and null.
 */
package com.miritec.android.shared.providers;

public class DataProvider extends DataProviderBase {

    public static final String AUTHORITY = "com.belroria.android.friendlocator.shared.providers.provider";

    @Override
    public boolean onCreate() {
        initMethodMap(new FeaturesImpl(getContext(), null));

        return true;
    }

}

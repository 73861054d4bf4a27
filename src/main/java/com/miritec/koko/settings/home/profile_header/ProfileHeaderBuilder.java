/*
 * Obtains the header's router, presenter and interactor by member injection through the app
 * component, then hands out the router and builds header views that share the injected presenter
 * and use the header layout.
 */
package com.miritec.koko.settings.home.profile_header;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;

public class ProfileHeaderBuilder {

    ProfileHeaderRouter router;
    ProfileHeaderPresenter presenter;
    ProfileHeaderInteractor interactor;

    public ProfileHeaderBuilder(AppComponent appComponent) {
        appComponent.getRootSubcomponent()
                .getProfileHeaderBuilderInjector()
                .injectMembers(this);
    }

    public ProfileHeaderRouter getRouter() {
        return router;
    }

    public ProfileHeaderView createView(Context context) {
        return new ProfileHeaderView(context, presenter, R.layout.view_profile_header);
    }
}

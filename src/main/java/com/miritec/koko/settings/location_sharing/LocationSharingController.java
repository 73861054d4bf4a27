/*
 * Screen controller for location sharing. It obtains a router through a LocationSharingInjector,
 * then inflates a base list view wired to that router, with an empty adapter, a toolbar title and
 * a status bar margin.
 */
package com.miritec.koko.settings.location_sharing;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class LocationSharingController extends KokoBaseController {

    LocationSharingRouter router;

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application object must implement AppComponent, or this cast throws
        // ClassCastException.
        final AppComponent app = (AppComponent) baseActivity.getApplication();
        LocationSharingInjector injector = new LocationSharingInjector(app);
        router = injector.getRouter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        initializeOnce((BaseActivity) container.getContext());
        BaseListView baseListView = (BaseListView) inflater.inflate(R.layout.base_list_view,
                container, false);
        // router is assigned only in initialize, so initialize must have run by this point or the
        // view receives a null presenter.
        baseListView.setPresenter(router);
        // The adapter starts with no items.
        baseListView.setAdapter(new FlexibleAdapter<>(null));
        setListView(baseListView);
        baseListView.setupToolbar(R.string.location_sharing);
        ViewUtils.addStatusBarMargin(baseListView);
        return baseListView;
    }

}

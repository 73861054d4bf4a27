/*
 * Routes for a map screen with options. On attach it builds the options screen, adds that screen's
 * router as its child, and adds the screen's view to the map view presenter. The constructor also
 * points the map view presenter at this router's interactor, so view lifecycle callbacks reach it.
 */
package com.miritec.koko.map.map_with_options;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.kokocore.mvp.BaseRouter;

public abstract class MapRouter<I extends MapOptionsPresenter> extends BaseRouter<I> {

    private MapOptionsRouter options;
    protected final AppComponent builder;
    protected final MapViewPresenter presenter;

    protected MapRouter(AppComponent appComponent, MapViewPresenter presenter, I interactor) {
        super(interactor);

        this.builder = appComponent;
        this.presenter = presenter;
        // Must be set before the view attaches, because MapViewPresenter forwards lifecycle calls
        // to this field without a null check.
        this.presenter.presenter = interactor;
    }

    public void onAttach() {
        // Triggered from MapOptionsPresenter.onCreate. Each call builds a new options screen and
        // overwrites the options field.
        showOptions(presenter.getView().getViewContext());
    }

    private void showOptions(Context context) {
        MapOptionsScreen mapOptions = new MapOptionsScreen(builder);
        options = mapOptions.getRouter();
        addChild(options);
        presenter.addChild(mapOptions.createView(context));
    }
}

/*
 * Hosts the edit-place screen. The constructor reads the place id and geofence count from its
 * argument bundle. initialize builds an EditPlaceRouter from them to get the injected presenter
 * and navigator, and onCreateView inflates EditPlaceView and hands it that presenter. Back presses
 * consult the navigator before default handling, and onDestroy resets the cached edit-place
 * components.
 */
package com.miritec.koko.places.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.koko.places.edit.map_card.MapCardView;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class EditPlaceController extends KokoBaseController {

    private String placeId;
    private int numGeoFences;

    private EditPlaceController2 presenter;
    private EditPlacePresenter navigator;

    public EditPlaceController(Bundle bundle) {
        super(bundle);
        // These keys match the ones EditPlaceRouter.buildController writes; a missing id stays
        // null and a missing count becomes 0.
        this.placeId = bundle.getString("placeIdKey", null);
        this.numGeoFences = bundle.getInt("numGeoFencesKey", 0);
    }

    @Override
    protected void initialize(@NonNull BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        EditPlaceRouter router =
                new EditPlaceRouter(appComponent, placeId, numGeoFences, null);
        presenter = router.getPresenter();
        navigator = router.getNavigator();
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        BaseActivity activity = ((BaseActivity) container.getContext());
        // The presenter must be built before setPresenter below uses it.
        initializeOnce(activity);
        MetricsApi.trackEvent(activity, "place-details");
        EditPlaceView controllerView =
                (EditPlaceView) inflater.inflate(R.layout.edit_place_view, container, false);
        controllerView.setPresenter(presenter);
        controllerView.setAdapter(new FlexibleAdapter<>(null));
        onViewCreated(controllerView);
        return controllerView;
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        MapCardView mapCardView = (MapCardView) view.findViewById(R.id.map_card);
        if (mapCardView != null) {
            mapCardView.resetMap();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ComponentCache cache =
                ((AppComponent) getActivity().getApplication()).getRootSubcomponent();

        // The child component setters run before setEditPlaceComponent, which resets the parent
        // whose factory methods create those children.
        cache.setEditPlaceMapCardComponent();
        cache.setEditPlaceDetailsComponent();
        cache.setEditPlaceAlertsSectionComponent();
        cache.setDeletePlaceComponent();
        cache.setEditPlaceComponent();
    }

    @Override
    public boolean handleBack() {
        // Returning true consumes the back press: unsaved changes show loading, and enabled alerts
        // trigger a save. Only when neither holds does the base class handle it.
        if (navigator.hasUnsavedChanges()) {
            presenter.showLoading();
            return true;
        } else if (navigator.areAlertsEnabled()) {
            navigator.save();
            return true;
        }
        return super.handleBack();
    }
}

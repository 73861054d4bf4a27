/*
 * Map-based screen view for adding a place. It binds its widgets, builds a toolbar with a save
 * item and a name field, and exposes user actions as hidden PublishSubject streams for the
 * presenter, alongside map streams from the base layout. Attaching to the window binds the views,
 * builds the toolbar and name field, starts the map once and then attaches the presenter;
 * detaching detaches it. lookupAddress sets the place type, which drives the toolbar title and
 * default name. showAddressSearch emits the last known device location.
 */
package com.miritec.koko.places.add_home_fue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.places.add.BaseAddPlaceMapLayout;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

public class AddHomeFueView extends BaseAddPlaceMapLayout implements AddHomeFueView2 {
    /**
     * Guards initMapView so that attaching the view again does not initialize the map a second
     * time.
     */
    private boolean initialized;
    /**
     * Holds the numeric place-type string received in lookupAddress. It is null until then, which
     * labels the screen as home.
     */
    private String placeType;
    private KokoDialog locationPermissionDialog;
    private AddHomeFuePresenter2<AddHomeFueView2> presenter;
    private MenuItem saveMenuItem;

    @BindView(R2.id.map_options_button)
    ImageView mapOptionsButton;

    @BindView(R2.id.edit_place_name_edit_text)
    TextFieldFormView placeNameEditText;

    @BindView(R2.id.edit_place_address_text_view)
    TextView placeAddressTextView;

    @BindView(R2.id.current_user_location_button)
    ImageView currentUserLocation;

    /**
     * Rx Live observables
     */
    private PublishSubject<Boolean> mapOptionsClicks = PublishSubject.create();
    /**
     * Each subject is fed by a click, a text change or a location lookup below and is exposed
     * through a getter. Since PublishSubject does not replay, only subscribers present at the time
     * of an event receive it.
     */
    private PublishSubject<LatLng> currentLocationSubject = PublishSubject.create();
    private PublishSubject<String> placeNameSubject = PublishSubject.create();
    private PublishSubject<Object> addressClicks = PublishSubject.create();
    private PublishSubject<Object> currentLocationClicks = PublishSubject.create();

    /**
     * Must be called before the view attaches to a window, because onAttachedToWindow and
     * onDetachedFromWindow call the presenter without a null check.
     */
    public void setPresenter(AddHomeFuePresenter2<AddHomeFueView2> presenter) {
        this.presenter = presenter;
    }

    public AddHomeFueView(Context context) {
        super(context);
    }

    public AddHomeFueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddHomeFueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.showKeyboard(this);
        // Binding has to come before setupToolbar and setupPlaceNameField, which read bound views.
        // attachView comes last so the presenter gets a fully set up view.
        ButterKnife.bind(this);
        setupToolbar();
        ensureInitialized();
        setupPlaceNameField();
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    public void locateOnMap() {
        destroyMapView();
    }

    @OnClick(R2.id.map_options_button)
    void onMapOptionsButtonClicked() {
        // Clicks carry no data; the boolean is only a marker.
        mapOptionsClicks.onNext(true);
    }

    @OnClick(R2.id.current_user_location_button)
    void onCurrentUserLocationButtonClicked() {
        currentLocationClicks.onNext(true);
    }

    @OnClick(R2.id.edit_place_address_text_view)
    void onEditPlaceAddressTextViewClicked() {
        addressClicks.onNext(true);
    }

    @Override
    protected float getDefaultPlaceRadiusMeters() {
        // Matches the floor the presenter applies in getRadiusMeters.
        return 304.8F;
    }

    @Override
    public void addChild(MvpView view) {
        // Only map-options views are added as children; any other view is ignored.
        if (view instanceof MapOptionsContract) {
            MapOptionsContract mapOptionsView = (MapOptionsContract) view;
            ViewGroupUtils.addMapOptionsView(this, mapOptionsView);
        }
    }

    @Override
    public void removeChild(MvpView view) {
        // No-op
    }

    @Override
    public Context getViewContext() {
        // Returns the Activity behind the view's context rather than the raw context; the
        // permission checks below go through it.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        // Overlays are removed, not shown. With no router nothing happens, a null state pops the
        // top controller, and a ControllerScreen pops its own controller.
        com.bluelinelabs.conductor.Router router = ConductorUtils.findRouter(this);
        if (router == null) {
            return;
        }
        if (viewState == null) {
            router.popCurrentController();
        } else {
            ControllerScreen screen = (ControllerScreen) viewState;
            router.popController(screen.getController());
        }
    }

    @Override
    public void refresh() {
        // No-Op
    }

    @Override
    public void setMapMode(int mode) {
        // Map-type changes made before the map is ready are dropped.
        if (googleMap != null) {
            googleMap.setMapType(mode);
        }
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        // Emits the first ready signal, or errors if the subject completes without one.
        return mapReadySubject.hide().firstOrError();
    }

    @Override
    public Observable<CameraState> getCameraChangeObservable() {
        return cameraChangeSubject.hide();
    }

    @Override
    public Observable<Boolean> getMapOptionsClickedObservable() {
        return mapOptionsClicks.hide();
    }

    @Override
    public Observable<LatLng> getCurrentUserLocationObservable() {
        return currentLocationSubject.hide();
    }

    @Override
    public void moveMapTo(LatLng latLng, Float radius) {
        setPlaceLocation(latLng, radius, true);
    }

    @Override
    public void setAddress(String address) {
        placeAddressTextView.setText(address);
    }

    @Override
    public Observable<LatLng> getChangedPlaceCoordinateObservable() {
        return centerSubject.hide();
    }

    @Override
    public Observable<Float> getRadiusValueObservable() {
        return radiusSubject.hide();
    }

    @Override
    public Observable<String> getPlaceNameChangedObservable() {
        return placeNameSubject;
    }

    @Override
    public Observable<Object> getAddressClickObservable() {
        return addressClicks.hide();
    }

    @Override
    public Observable<Object> getCurrentUserLocationClickObservable() {
        return currentLocationClicks.hide();
    }

    @Override
    public String lookupAddress(String placeId) {
        // Stores the id as the place type, rebuilds the toolbar and name field to match it, and
        // returns the type's label. For example, "2" sets the title and the name to the work
        // label.
        placeType = placeId;
        setupToolbar();
        setupPlaceNameField();
        return getPlaceTypeName(placeId);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void showAddressSearch() {
        // Returns early only when both coarse and fine location are denied. 0 is
        // PackageManager.PERMISSION_GRANTED, so either one is enough.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getViewContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0 &&
                androidx.core.content.ContextCompat.checkSelfPermission(getViewContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return;
        }

        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            return;
        }

        Criteria criteria = new Criteria();
        // Passing true limits the choice to enabled providers.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        // No location provider is enabled
        if (bestProvider == null) {
            return;
        }
        // Only the cached fix is used; when there is none, nothing is emitted.
        Location userLocation = locationManager.getLastKnownLocation(bestProvider);

        if (userLocation != null) {
            double currentLatitude = userLocation.getLatitude();
            double currentLongitude = userLocation.getLongitude();
            LatLng coordinate = new LatLng(currentLatitude, currentLongitude);
            // attachSeekBarListener runs again on every successful lookup.
            attachSeekBarListener();
            currentLocationSubject.onNext(coordinate);
        }
    }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        super.takeSnapshot(snapshotReadyCallback);
    }

    /**
     * Maps a numeric id string to a label. Null, "0" and any unlisted number give the home label,
     * and "1" to "4" give school, work, gym and grocery store. A non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private String getPlaceTypeName(String placeId) {
        if (placeId == null) {
            return getContext().getString(R2.string.add_home_home_name);
        }
        switch (Integer.valueOf(placeId)) {
            case 0:
                return getContext().getString(R2.string.add_home_home_name);
            case 1:
                return getContext().getString(R2.string.place_school);
            case 2:
                return getContext().getString(R2.string.place_work);
            case 3:
                return getContext().getString(R2.string.place_gym);
            case 4:
                return getContext().getString(R2.string.place_grocery_store);
            default:
                return getContext().getString(R2.string.add_home_home_name);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // As soon as the map is ready, the last known device location is looked up and emitted.
        showAddressSearch();
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        // Clearing first stops repeated calls, from attach and from lookupAddress, from stacking
        // extra save items.
        if (toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        toolbar.inflateMenu(R2.menu.save_menu);
        saveMenuItem = toolbar.getMenu().findItem(R2.id.action_save);
        saveMenuItem.setOnMenuItemClickListener(this::onSaveClicked);
        // The title is the add string, a space and the type label; for example, type "3" gives the
        // add string followed by the gym label.
        toolbar.setTitle(getContext().getString(R2.string.add) + " " + getPlaceTypeName(placeType));
        toolbar.setVisibility(VISIBLE);
        toolbar.setNavigationIcon(R2.drawable.ic_close);
    }

    private boolean onSaveClicked(MenuItem item) {
        presenter.onDone();
        // Returning false leaves the click unconsumed, so Android may pass it on to other
        // handling.
        return false;
    }

    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            initMapView();
        }
    }

    private void setupPlaceNameField() {
        placeNameEditText.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change emits the trimmed name. An empty or whitespace-only name shows an
                // error and hides the save item, so setupToolbar must have set saveMenuItem before
                // any text change arrives.
                String text = s.toString().trim();
                placeNameSubject.onNext(text);
                if (text.length() == 0) {
                    placeNameEditText.setErrorState(placeAddressTextView.getContext().getString(R2.string.please_enter_a_place_name));
                    saveMenuItem.setVisible(false);
                } else {
                    placeNameEditText.clearErrorState();
                    saveMenuItem.setVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        placeNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        placeNameEditText.clearErrorState();
        placeNameEditText.setEditTextHint(R2.string.name_this_place);
        // The field is prefilled with the type label and the cursor is placed at its end; for
        // example, a null type fills it with the home label.
        String text = getPlaceTypeName(placeType);
        placeNameEditText.setText(text);
        placeNameEditText.setEditTextSelection(text.length());
        placeNameEditText.setStartIcon(R2.drawable.ic_bookmark_black);
    }

    @Override
    public void showDialog(Consumer<KokoDialog> consumer) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topView = inflater.inflate(R2.layout.location_permission_dialog_top_view, null);
        // The dialog is kept so onDone can dismiss it, and only the latest one is tracked. The
        // consumer runs when its primary button is clicked.
        locationPermissionDialog = builder.setContentView(topView)
                .setTitle(getContext().getString(R2.string.location_permission_off_dialog_title))
                .setBody(getContext().getString(R2.string.location_permission_off_to_add_place))
                .setPrimaryButton(getContext().getString(R2.string.ok_caps))
                .setOnPrimaryClick(consumer)
                .setCancelable(true)
                .build(getContext());
        locationPermissionDialog.showDialog();
    }

    @Override
    public void onDone() {
        // Does nothing if no permission dialog was ever shown.
        if (locationPermissionDialog != null) {
            locationPermissionDialog.dismissDialog();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}

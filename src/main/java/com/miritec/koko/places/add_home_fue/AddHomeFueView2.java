/*
 * Contract that the add-home map view fulfils for AddHomeFuePresenter2: commands to move the map,
 * set the address, open search and show a dialog, plus Observable streams for clicks, user
 * location, coordinate, radius and name changes.
 */
package com.miritec.koko.places.add_home_fue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map.map_with_options.MapView2;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public interface AddHomeFueView2 extends MapView2 {

    void moveMapTo(LatLng point, Float radius);

    Observable<Boolean> getMapOptionsClickedObservable();

    Observable<LatLng> getCurrentUserLocationObservable();

    Observable<LatLng> getChangedPlaceCoordinateObservable();

    Observable<Float> getRadiusValueObservable();

    Observable<String> getPlaceNameChangedObservable();

    Observable<Object> getAddressClickObservable();

    Observable<Object> getCurrentUserLocationClickObservable();

    void setAddress(String address);

    String lookupAddress(String input);

    void onDone();

    void showAddressSearch();

    /**
     * Redeclares the MapView2 snapshot method; the callback receives the rendered map bitmap.
     */
    @Override
    void takeSnapshot(GoogleMap.SnapshotReadyCallback callback);

    void showDialog(Consumer<KokoDialog> dialogConsumer);
}

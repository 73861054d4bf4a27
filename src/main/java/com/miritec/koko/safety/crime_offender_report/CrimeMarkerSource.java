/*
 * Turns a stream of crime entity lists into map markers, one list of markers for each list of
 * entities. The convenience constructor converts each entity list into `CrimeViewModel`s and loads
 * marker icons from drawable resources through the Android `Context`. `fetchItems` maps every list
 * of view models to `CrimeMarker`s. Each marker's icon comes from the shared `iconProvider`. An
 * empty list yields a single placeholder item instead of an empty result.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.miritec.koko.map.items.Coordinate;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.map.places.MapItemSource;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.kokocore.utils.BitmapUtils;
import com.miritec.safety.items.CrimeViewModel;
import com.miritec.safety.model_store.crimes.CrimesEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrimeMarkerSource extends MapItemSource<MapItem> {

    /**
     * Shared immutable list holding one placeholder; `toMapMarkers` copies it into a fresh
     * `ArrayList` rather than returning it directly.
     */
    private static final List<MapItem> placeholderMarkers = Collections.singletonList(new PlaceholderMarker());

    /**
     * Each emission is the full list of crimes to show, so each one replaces the markers built
     * from the previous one.
     */
    private final Flowable<List<CrimeViewModel>> crimeItems;
    /**
     * Maps a drawable resource id to a bitmap; `CrimeMarker` calls it once per marker, so nothing
     * here caches icons.
     */
    private final Function<Integer, Bitmap> iconProvider;

    CrimeMarkerSource(Flowable<List<CrimesEntity.CrimeEntity>> crimesSource, Context context) {
        // `flatMap` runs `toCrimeItems` for every upstream list, and each inner `Flowable` emits
        // exactly one list, so downstream sees one view-model list per entity list.
        this(crimesSource.flatMap(entities -> toCrimeItems(context, entities)), bitmapRes -> loadIcon(context, bitmapRes));
    }

    private static Publisher toCrimeItems(Context context, List<CrimesEntity.CrimeEntity> entities) throws Exception {
        // `toList().toFlowable()` collects the converted items back into a single list; for an
        // empty input it emits an empty list, which `toMapMarkers` then turns into the
        // placeholder.
        return Flowable.fromIterable(entities)
                .map(crimeItem -> toCrimeItem(context, crimeItem))
                .toList()
                .toFlowable();
    }

    private static CrimeViewModel toCrimeItem(Context context, CrimesEntity.CrimeEntity crimeItem) throws Exception {
        return new CrimeViewModel(context, crimeItem);
    }

    private static Bitmap loadIcon(Context context, Integer bitmapRes) throws Exception {
        // Wraps `ContextCompat.getDrawable` for the given resource id into a bitmap; this runs
        // each time a marker is built.
        return BitmapUtils.toBitmap(ContextCompat.getDrawable(context, bitmapRes));
    }

    /**
     * Takes ready-made view models and an icon function, skipping the entity conversion and
     * `Context`-based icon loading of the other constructor.
     */
    CrimeMarkerSource(Flowable<List<CrimeViewModel>> crimeItems, Function<Integer, Bitmap> iconProvider) {
        this.crimeItems = crimeItems;
        this.iconProvider = iconProvider;
    }

    @Override
    public Flowable<List<MapItem>> fetchItems(Observable<CameraState> cameraStateSource) {
        // The camera state source is not consulted: markers depend only on `crimeItems`, so camera
        // movement alone never triggers a new list.
        return crimeItems.map(safetyItems -> toMapMarkers(safetyItems));
    }

    private List toMapMarkers(List safetyItems) throws Exception {

        List<MapItem> result = new ArrayList<>();
        // Example: an empty list returns `[PlaceholderMarker]`, while three view models return
        // three `CrimeMarker`s and no placeholder.
        if (safetyItems.isEmpty()) {
            result.addAll(placeholderMarkers);
            return result;
        }

        for (CrimeViewModel safetyItem : (List<CrimeViewModel>) safetyItems) {
            result.add(new CrimeMarker(safetyItem));
        }

        return result;

    }

    private static class PlaceholderMarker extends MapItem implements MapItem.ItemClassProvider<CrimeMarker> {
        PlaceholderMarker() {
            super(null, null, 0, null);
        }

        @Override
        public Class<CrimeMarker> getItemClass() {
            return CrimeMarker.class;
        }
    }

    /**
     * Non-static inner class because the constructor uses the enclosing source's `iconProvider`;
     * creating one needs a `CrimeMarkerSource` instance.
     */
    public class CrimeMarker extends MapItem {
        private final int markerType;

        CrimeMarker(CrimeViewModel safetyItem) throws Exception {
            // Id, position from latitude and longitude, the timestamp's `getTime()` value and the
            // icon for the small image id are passed to `MapItem`; an exception from
            // `iconProvider` aborts building the whole marker list.
            super(
                    safetyItem.getId(),
                    new Coordinate(safetyItem.getLatitude(), safetyItem.getLongitude()),
                    safetyItem.getTimeStamp().getTime(),
                    iconProvider.apply(safetyItem.getSmallImageId()));
            this.markerType = safetyItem.getCrimeType();
        }
    }
}

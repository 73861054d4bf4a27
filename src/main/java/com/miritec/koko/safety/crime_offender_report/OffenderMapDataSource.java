/*
 * Turns a stream of offender lists into lists of map markers. Entity lists are converted to
 * offender view models, and each model becomes a marker whose icon bitmap comes from a loader
 * function. An empty list becomes a single placeholder item. The markers depend only on the
 * offender stream, and each new list it emits rebuilds every marker.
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
import com.miritec.safety.items.OffenderViewModel;
import com.miritec.safety.model_store.offender.OffenderEntity;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OffenderMapDataSource extends MapItemSource<MapItem> {

    private final Flowable<List<OffenderViewModel>> offendersSource;

    private final Function<Integer, Bitmap> bitmapLoader;

    // Placeholder item emitted when there are no offenders
    private static final List<MapItem> emptyItems = Collections.singletonList(new EmptyMarkerItem());

    OffenderMapDataSource(Flowable<List<OffenderEntity>> offendersSource, Context context) {
        // Each entity list becomes exactly one list of view models, because toList collects the
        // whole iterable before emitting: 3 entities give one list of 3 models. The icon loader
        // resolves a drawable resource id against the given context and converts it to a Bitmap.
        this(offendersSource
                        .flatMap(OffenderMapDataSource::toMarkerItems),
                (iconResId) -> loadIcon(context, iconResId));
    }

    private static Publisher<List<OffenderViewModel>> toMarkerItems(List<OffenderEntity> list) throws Exception {
        return Flowable.fromIterable(list).map(OffenderViewModel::new).toList().toFlowable();
    }

    private static Bitmap loadIcon(Context context, Integer iconResId) throws Exception {
        return BitmapUtils.toBitmap(ContextCompat.getDrawable(context, iconResId));
    }

    /**
     * Takes models that are already converted plus any loader, so the icon source can be replaced.
     */
    OffenderMapDataSource(Flowable<List<OffenderViewModel>> offendersSource, Function<Integer, Bitmap> bitmapLoader) {
        this.offendersSource = offendersSource;
        this.bitmapLoader = bitmapLoader;
    }

    @Override
    public Flowable<List<MapItem>> fetchItems(Observable<CameraState> cameraUpdates) {
        return offendersSource.map((selectedData) -> buildMarkers(selectedData));
    }

    /**
     * Builds a fresh list each time. An empty input yields the one shared EmptyMarkerItem, and
     * otherwise there is one marker per offender in input order. An exception from the bitmap
     * loader propagates out of map and ends the fetchItems stream with an error.
     */
    private List<MapItem> buildMarkers(List<OffenderViewModel> offenders) throws Exception {

        final List<MapItem> result = new ArrayList<>();
        if (offenders.isEmpty()) {
            result.addAll(emptyItems);
        } else {
            for (OffenderViewModel offender : offenders) {
                result.add(new OffenderMarkerItem(offender));
            }
        }

        return result;
    }

    /**
     * An inner class rather than a static one, because its constructor uses the enclosing source's
     * bitmapLoader.
     */
    public class OffenderMarkerItem extends MapItem {
        OffenderMarkerItem(OffenderViewModel offender) throws Exception {
            super(offender.getId(),
                    new Coordinate(offender.getLatitude(), offender.getLongitude()),
                    0,
                    bitmapLoader.apply(offender.getSmallImageId()));
        }
    }

    /**
     * Built with a null id, coordinate and bitmap. It still reports OffenderMarkerItem.class, so
     * an empty result names the marker class.
     */
    private static class EmptyMarkerItem extends MapItem implements MapItem.ItemClassProvider<OffenderMarkerItem> {
        EmptyMarkerItem() {
            super(null, null, 0, null);
        }

        @Override
        public Class<OffenderMarkerItem> getItemClass() {
            return OffenderMarkerItem.class;
        }
    }
}

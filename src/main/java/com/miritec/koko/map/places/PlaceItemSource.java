/*
 * Turns place, member and circle streams into the list of place items to draw. Whenever the circle
 * id changes, switchMap drops the old combination and starts a new one. That combination joins the
 * circle's places, the set of location names members are at, the default pin and whether the
 * camera is following. Every emission rebuilds the whole list through createPlaceItems. A place
 * appears when the camera follows or a member is at it, and an empty result is replaced by the
 * PlaceItem.EMPTY list.
 */
package com.miritec.koko.map.places;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritec.koko.R2;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.map.items.PlaceItem;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.kokocore.utils.BitmapUtils;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiPredicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Produces a stream of place items based on a camera stream.
 * Empty results will yield a PlaceItem.EMPTY to signal to children
 * the current circle has no places.
 */
public class PlaceItemSource extends MapItemSource<MapItem> {

    private final String TAG = "PlaceItemManager";

    /**
     * A single immutable list, so every empty result is the same instance.
     */
    private static final List<MapItem> EMPTY_ITEMS = Collections.singletonList(PlaceItem.EMPTY);

    private final Observable<List<PlaceEntity>> placesStream;
    private final Observable<List<MemberPin>> membersStream;
    private final Observable<String> circleIdStream;
    private final Bitmap defaultPin;

    /**
     * Takes ready-made streams directly; the public constructor derives them from entity streams
     * and a context.
     */
    PlaceItemSource(Observable<List<PlaceEntity>> placesStream,
                    Observable<List<MemberPin>> membersStream,
                    Observable<String> circleIdStream,
                    Bitmap defaultPin) {
        this.placesStream = placesStream;
        this.membersStream = membersStream;
        this.circleIdStream = circleIdStream;
        this.defaultPin = defaultPin;
    }

    public PlaceItemSource(Context context,
                           Flowable<List<PlaceEntity>> placesStream,
                           Flowable<List<MemberEntity>> membersStream,
                           Observable<CircleEntity> circleEntityStream) {
        // Member lists become pins, and a new list with the same set of location names is dropped,
        // so moves that leave the same places occupied do not rebuild items. The circle stream is
        // reduced to its id string, with repeats dropped.
        this(placesStream.toObservable(),
                membersStream.toObservable().map(PlaceItemSource::toMemberPins)
                        .distinctUntilChanged((BiPredicate<List<MemberPin>, List<MemberPin>>) PlaceItemSource::sameLocatedMembers),
                circleEntityStream
                        .map(Entity::getId)
                        .map(Identifier::getValue)
                        .distinctUntilChanged(),
                BitmapUtils.getBitmap(
                        context,
                        R2.drawable.place_type_default_pin
                )
        );
    }

    @Override
    public Flowable<List<MapItem>> fetchItems(Observable<CameraState> cameraState) {
        // startWith(false) gives combineLatest a value before the camera emits, so only occupied
        // places show until a following state arrives.
        final Observable<Boolean> followingStream = cameraState.map(CameraState::isFollowing).distinctUntilChanged().startWith(false);
        // LATEST keeps only the newest list when the consumer falls behind.
        return circleIdStream.switchMap(circleId -> buildItems(followingStream, circleId))
                             .toFlowable(BackpressureStrategy.LATEST);
    }

    private ObservableSource<List<MapItem>> buildItems(Observable<Boolean> followingStream, String circleId) throws Exception {
        // combineLatest emits nothing until every source has emitted once. After that, any change
        // in a source rebuilds the list, and subscription moves to the computation scheduler.
        return Observable.combineLatest(
                placesStream.filter(places -> allPlacesMatch(circleId, places)),
                membersStream
                        .map(PlaceItemSource::collectLocatedIds),
                Observable.just(defaultPin),
                followingStream,
                PlaceItemSource::createPlaceItems
        )
                      .map(PlaceItemSource::defaultIfEmpty)
                      .subscribeOn(Schedulers.computation());
    }

    /**
     * Used as a filter on place lists: a list holding any place from another circle is skipped, so
     * a list left over from the previous circle is not drawn after a switch. An empty list passes.
     */
    private static boolean allPlacesMatch(String circleId, List<PlaceEntity> places) throws Exception {
        for (PlaceEntity place : places) {
            if (!place.getId().getCircleId().equals(circleId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gathers the location names of members that have one; two members at Home yield the set
     * {Home}.
     */
    private static HashSet<String> collectLocatedIds(List<MemberPin> memberPins) throws Exception {
        HashSet<String> locations = new HashSet<>();
        for (MemberPin memberPin : memberPins) {
            if (memberPin.hasLocation()) {
                locations.add(memberPin.getLocation());
            }
        }
        return locations;
    }

    private static List<MapItem> defaultIfEmpty(List<MapItem> items) throws Exception {
        return items.isEmpty()
                ? EMPTY_ITEMS
                : items;
    }

    /**
     * Matches place names against member location names. Example: with places Home and Work and
     * one member at Home, not following gives only Home with its radius; following gives Home with
     * its radius plus Work with radius 0. Items keep the order of the places list.
     */
    static List<MapItem> createPlaceItems(
            List<PlaceEntity> places,
            Collection<String> locatedMembers,
            Bitmap defaultPin,
            Boolean following
    ) {
        List<MapItem> placeItems = new ArrayList<>();
        for (PlaceEntity place : places) {
            boolean hasMemberWithinPlace = locatedMembers.contains(place.getName());
            if (following || hasMemberWithinPlace) {
                placeItems.add(new PlaceItem(place, defaultPin, hasMemberWithinPlace));
            }
        }
        return placeItems;
    }

    /**
     * Checks if both member lists have the same set of assigned location names.
     * Members without a location are ignored.
     */
    private static boolean sameLocatedMembers(List<MemberPin> a, List<MemberPin> b) {
        // Serves as the comparer for distinctUntilChanged on the member stream. Example: [A at
        // Home, B without location] and [A at Home, C at Home] both give {Home}, so the second
        // list is dropped.
        Set<String> aLocations = new HashSet<>();
        for (MemberPin memberPin : a) {
            if (memberPin.hasLocation()) {
                aLocations.add(memberPin.getLocation());
            }
        }
        Set<String> bLocations = new HashSet<>();
        for (MemberPin memberPin : b) {
            if (memberPin.hasLocation()) {
                bLocations.add(memberPin.getLocation());
            }
        }
        return aLocations.equals(bLocations);
    }

    private static List<MemberPin> toMemberPins(List<MemberEntity> ms) {
        List<MemberPin> memberPins = new ArrayList<>(ms.size());
        for (MemberEntity m : ms) {
            memberPins.add(MemberPin.fromEntity(m));
        }
        return memberPins;
    }

    /**
     * Reduced member view holding an id string and the name of the member's location, or null.
     */
    static class MemberPin {

        private final String id;
        private final String location;

        /**
         * Equality and hash use only the id; the location is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MemberPin memberPin = (MemberPin) o;
            return Objects.equals(getId(), memberPin.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getId());
        }

        MemberPin(String id, String location) {
            this.id = id;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getLocation() {
            return location;
        }

        /**
         * An empty name counts as no location, the same as null.
         */
        public boolean hasLocation() {
            return getLocation() != null && !getLocation().isEmpty();
        }

        @Override
        public String toString() {
            return "Member{" +
                    "id='" + id + '\'' +
                    ", location='" + location + '\'' +
                    '}';
        }

        static MemberPin fromEntity(MemberEntity memberEntity) {
            return new MemberPin(memberEntity.getId().toString(),
                    memberEntity.getLocation() != null
                            ? memberEntity.getLocation().getName()
                            : null
            );
        }
    }

}

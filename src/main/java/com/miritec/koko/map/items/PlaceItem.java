/*
 * Map item built from a PlaceEntity. Id, coordinate and name come from the entity, and the
 * timestamp is fixed at -1. The radius depends on whether any located member is at the place.
 * EMPTY is a shared instance whose getItemClass returns PlaceItem, so a consumer can tell which
 * item type the empty result belongs to.
 */
package com.miritec.koko.map.items;

import android.graphics.Bitmap;

import com.miritec.model_store.base.localstore.PlaceEntity;

/**
 * Map item for a place.
 */
public class PlaceItem extends MapItem {

    // Placeholder item signalling that there are no places.
    public static final MapItem EMPTY = new EmptyPlaceItem();

    private float radius;
    private String placeName;
    private String address;

    public float getRadius() {
        return this.radius;
    }

    public String getPlaceName() {
        return this.placeName;
    }

    public PlaceItem(PlaceEntity place, Bitmap marketBitmap, boolean hasLocatedMembers) {
        super(
                place.getId().toString(),
                new Coordinate(place.getLatitude(), place.getLongitude()),
                -1,
                marketBitmap
        );
        // With members present, a non-positive radius falls back to 76.2; without members the
        // radius is 0. For example, a place saved with radius 0 shows 76.2 when occupied and 0
        // otherwise.
        if (hasLocatedMembers) {
            this.radius = place.getRadius();
            if (this.radius <= 0) {
                this.radius = 76.2f;
            }
        } else {
            this.radius = 0f;
        }
        this.placeName = place.getName();
        this.address = place.getAddress();
    }

    /**
     * Empty item that reports PlaceItem as its item class.
     */
    private static class EmptyPlaceItem extends MapItem implements ItemClassProvider<PlaceItem> {
        EmptyPlaceItem() {
            super(null, null, 0, null);
        }

        @Override
        public Class<PlaceItem> getItemClass() {
            return PlaceItem.class;
        }
    }

    public String toString() {
        return "PlaceItem{" +
                "placeName='" + placeName + '\'' +
                '}';
    }

}

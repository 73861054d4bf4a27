/*
 * Display model for one offender, built from an OffenderEntity with cell type 1, or used as an
 * EMPTY (type 0) or LOADING (type 2) placeholder. Every instance uses the same offender pin and
 * oval drawables, whatever its cell type. Equality and hash use only the id.
 */
package com.miritec.safety.items;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.miritec.safety.R2;
import com.miritec.safety.model_store.offender.OffenderEntity;

public class OffenderViewModel {
    /**
     * Placeholders pass null for name and address, so getName and getAddress return null for them.
     */
    @SuppressLint("StaticFieldLeak")
    public static final OffenderViewModel EMPTY = new OffenderViewModel(
            0,
            Integer.toString(0),
            null, null, 0,
            0
    );
    @SuppressLint("StaticFieldLeak")
    public static final OffenderViewModel LOADING = new OffenderViewModel(
            2,
            Integer.toString(2),
            null, null,
            0, 0
    );
    private final int cellType;
    @NonNull
    private final String id;
    private final int smallImageId;
    private final int largeImageId;
    private final String name;
    private final String address;
    private final double latitude, longitude;

    public OffenderViewModel(@NonNull OffenderEntity entity) {
        this(
                1,
                entity.getId().getValue(),
                entity.getName(),
                entity.getAddress(),
                entity.getLatitude(),
                entity.getLongitude()
        );
    }

    /**
     * Public, so callers may choose any cell type directly; the images do not depend on it.
     */
    public OffenderViewModel(int type, @NonNull String id, @NonNull String name, @NonNull String address, double lat, double lon) {
        cellType = type;
        this.id = id;
        this.name = name;
        this.address = address;
        smallImageId = R2.drawable.map_pin_offender;
        largeImageId = R2.drawable.offender_oval;
        latitude = lat;
        longitude = lon;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getSmallImageId() {
        return smallImageId;
    }

    public int getLargeImageId() {
        return largeImageId;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OffenderViewModel)) {
            return false;
        }
        OffenderViewModel vm = (OffenderViewModel) obj;

        // Cell type, name and position are ignored, so EMPTY equals any offender whose id is "0".
        return this.id.equals((vm.getId()));
    }

    @Override
    public int hashCode() {
        // Id only, matching equals, so models that compare equal always share a hash.
        return id.hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        return "OffenderViewModel{" +
                "id='" + id + '\'' +
                ", cellType=" + cellType +
                ", smallImageId=" + smallImageId +
                ", largeImageId=" + largeImageId +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCellType() {
        return cellType;
    }
}

/*
 * Camera position together with a following flag; among the code here, PlaceItemSource reads only
 * isFollowing. Equality needs the same position (null matches only null) and the same flag.
 * canEqual makes both sides agree before fields are compared.
 */
package com.miritec.koko.map.places.camera;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraState {

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CameraState)) return false;
        final CameraState other = (CameraState) o;
        if (!other.canEqual(this)) return false;
        final Object this$position = this.getPosition();
        final Object other$position = other.getPosition();
        if (this$position == null ? other$position != null : !this$position.equals(other$position)) return false;
        if (this.isFollowing() != other.isFollowing()) return false;
        return true;
    }

    public boolean canEqual(Object other) {
        return other instanceof CameraState;
    }

    @Override
    public int hashCode() {
        // Example: a null position with following true gives 1*59+0 = 59, then 59*59+79 = 3560;
        // with following false the result is 3481+97 = 3578.
        final int PRIME = 59;
        int result = 1;
        final Object $position = this.getPosition();
        result = result * PRIME + ($position == null ? 0 : $position.hashCode());
        result = result * PRIME + (this.isFollowing() ? 79 : 97);
        return result;
    }

    private CameraPosition position;
    private boolean following;

    public CameraPosition getPosition() {
        return this.position;
    }

    public boolean isFollowing() {
        return this.following;
    }

    public CameraState(CameraPosition position, boolean following) {
        this.position = position;
        this.following = following;
    }

    /**
     * The one-argument form sets following to true.
     */
    public CameraState(CameraPosition position) {
        this(position, true);
    }
}

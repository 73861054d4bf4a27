/*
 * Holder for a list of CircleEntity; the getter returns the field itself, not a copy, so callers
 * add and remove circles on that list directly.
 */
package com.miritec.model_store.base.localstore;

import java.util.ArrayList;
import java.util.List;

public class CirclesEntity {

    private final List<CircleEntity> circles = new ArrayList<>();

    public List<CircleEntity> getCircles() {
        return circles;
    }

}

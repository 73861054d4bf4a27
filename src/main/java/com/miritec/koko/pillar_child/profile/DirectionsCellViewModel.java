/*
 * Immutable holder for a directions cell: a show flag, a name, an ETA text and a member location,
 * all set once in the constructor and read through getters or toString.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.model_store.base.localstore.MemberLocation;

public class DirectionsCellViewModel {

    private final boolean show;
    private final String name;
    private final String etaToPerson;
    private final MemberLocation location;

    public boolean isShow() {
        return show;
    }

    public String getEtaToPerson() {
        return etaToPerson;
    }

    public MemberLocation getLocation() {
        return location;
    }

    /**
     * Arguments come in the order name, ETA, show, location, which is not the field order, so
     * positional callers must follow this signature.
     */
    public DirectionsCellViewModel(String name, String etaToPerson, boolean
            show, MemberLocation location) {
        this.name = name;
        this.etaToPerson = etaToPerson;
        this.show = show;
        this.location = location;
    }

    @Override
    public String toString() {
        return "DirectionsCellViewModel{"
                + "show=" + show
                + ", name='" + name + '\''
                + ", etaToPerson='" + etaToPerson + '\''
                + ", location=" + location
                + '}';
    }
}

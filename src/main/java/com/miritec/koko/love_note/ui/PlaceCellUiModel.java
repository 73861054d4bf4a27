package com.miritec.koko.love_note.ui;

/**
 * The place shown in a love note cell: its id and name. The empty model has neither.
 */
public class PlaceCellUiModel {
    private final String placeId;
    private final String name;

    public PlaceCellUiModel() {
        this(null, null);
    }

    public PlaceCellUiModel(String placeId, String name) {
        this.placeId = placeId;
        this.name = name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public String getPlaceName() {
        return name;
    }
}

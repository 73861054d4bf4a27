package com.miritec.koko.love_note.love_note_composer.place_selector;

import com.miritec.model_store.base.localstore.PlaceEntity;

/**
 * Told which place the user picked in the composer's place selector.
 */
public interface PlaceSelectorListener {
    void onPlaceSelected(PlaceEntity model);
}

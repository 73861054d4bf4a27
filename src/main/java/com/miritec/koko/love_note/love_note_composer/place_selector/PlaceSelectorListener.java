package com.miritec.koko.love_note.love_note_composer.place_selector;

import com.miritec.koko.love_note.love_note_composer.view.PlaceSelectionListener;
import com.miritec.model_store.base.localstore.PlaceEntity;

/**
 * Told which place the user picked in the composer's place selector. It is the selector view's
 * PlaceSelectionListener, so the composer's module can hand it out under either type.
 */
public interface PlaceSelectorListener extends PlaceSelectionListener {
    @Override
    void onPlaceSelected(PlaceEntity model);
}

/*
 * Callback that receives the PlaceEntity chosen in the place selector.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import com.miritec.model_store.base.localstore.PlaceEntity;

public interface PlaceSelectionListener {
    void onPlaceSelected(PlaceEntity place);
}

/*
 * Converts stored place and member entities into the models the love-note screens display.
 */
package com.miritec.koko.love_note.ui;

import com.miritec.koko.love_note.ui.user_selector.LoveNoteUser;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import java.util.ArrayList;
import java.util.List;

public class LoveNoteMapper {

    public static List<PlaceCellUiModel> toPlaceItems(List<PlaceEntity> places) {
        List<PlaceCellUiModel> placeCellUiModels = new ArrayList<>();
        for (PlaceEntity place : places) {
            // Returns a new list in input order; an empty input gives an empty list.
            placeCellUiModels.add(new PlaceCellUiModel(place.getId().getValue(), place.getName()));
        }
        return placeCellUiModels;
    }

    public static PlaceCellUiModel toPlaceItem(PlaceEntity place) {
        // A null place yields a default model instead of throwing.
        return place != null ?
                new PlaceCellUiModel(place.getId().getValue(), place.getName()) :
                new PlaceCellUiModel();
    }

    public static LoveNoteUser toMemberItem(MemberEntity memberEntity) {
        // The member id is passed in its string form, followed by the avatar and the first name in
        // that order.
        return new LoveNoteUser(
                memberEntity.getId().toString(),
                memberEntity.getAvatar(),
                memberEntity.getFirstName()
        );
    }
}

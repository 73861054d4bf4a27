/*
 * View contract that the place selector presenter fills with place rows and with the circle name
 * for the header.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.kokocore.mvp.MvpView;

import java.util.List;

public interface PlaceSelectorMvpView extends MvpView {
    void setPlacesUIData(List<PlaceCellUiModel> placesUIData);

    void setCircleName(String circleName);
}

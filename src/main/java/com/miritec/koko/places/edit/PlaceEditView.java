/*
 * Declares the screen operations a place-editing presenter can call: show a dialog or a confirm
 * prompt through callbacks, close the screen, or show an error.
 */
package com.miritec.koko.places.edit;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.functions.Consumer;

public interface PlaceEditView extends MvpView {
    void showKokoDialog(Consumer<KokoDialog> kokoDialogCallback);

    void showConfirmDialog(Consumer<KokoDialog> positiveClickCallback, Consumer<KokoDialog> negativeClickCallback, int message);

    void finishScreen();

    void showError();
}

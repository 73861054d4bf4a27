/*
 * Operations the controller performs on the search field: showing hints, setting pre-filled text,
 * and exposing Rx streams of text changes and editor actions.
 */
package com.miritec.koko.places.search_input;

import io.reactivex.Observable;

import com.miritec.kokocore.mvp.MvpView;

public interface SearchInputMvpView extends MvpView {
    void showHint(int iconId, int hintId);

    void showFormattedHint(int iconId, int hintId, String data);

    Observable<Integer> getEditorActionsObservable();

    Observable<CharSequence> getTextChangeObservable();

    void setPreFilledText(String text);
}

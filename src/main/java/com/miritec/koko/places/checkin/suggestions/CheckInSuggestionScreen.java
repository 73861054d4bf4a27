/*
 * Screen presenter that passes a CheckInSuggestionPresenter and the app component to the shared
 * list presenter base.
 */
package com.miritec.koko.places.checkin.suggestions;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class CheckInSuggestionScreen extends ListItemPresenter<CheckInSuggestionPresenter> {

    public CheckInSuggestionScreen(AppComponent parentComponent, CheckInSuggestionPresenter interactor) {
        super(parentComponent, interactor);
    }
}

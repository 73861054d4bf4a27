/*
 * Pairs the app component with a CircleNameSuggestionSection interactor and adds nothing to
 * ListItemPresenter beyond fixing that interactor type.
 */
package com.miritec.koko.circlecreate.suggestion;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class CircleNameSuggestionSectionItem extends ListItemPresenter<CircleNameSuggestionSection> {

    public CircleNameSuggestionSectionItem(AppComponent app, CircleNameSuggestionSection interactor) {
        super(app, interactor);
    }
}

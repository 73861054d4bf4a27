/*
 * Pairs a PlaceNameSuggestionPresenter with the app component by handing both to
 * ListItemPresenter, and adds no behaviour of its own.
 */
package com.miritec.koko.places.add.naming.suggestions;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class PlaceNameSuggestionItem extends ListItemPresenter<PlaceNameSuggestionPresenter>  {
    public PlaceNameSuggestionItem(AppComponent injector, PlaceNameSuggestionPresenter placeNameSuggestionPresenter) {
        super(injector, placeNameSuggestionPresenter);
    }
}

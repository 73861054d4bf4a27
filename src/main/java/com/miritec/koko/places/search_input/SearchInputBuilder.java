/*
 * Builds the search input feature. The constructor asks the app's root subcomponent for a
 * search-input component configured with the icon, hint and hint data. Injection then fills the
 * controller, router and interactor fields, and this must finish before createView runs.
 */
package com.miritec.koko.places.search_input;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;

public class SearchInputBuilder {
    SearchInputController<SearchInputMvpView> viewHolder;
    SearchInputRouter router;
    SearchInputInteractor<SearchInputRouter> interactor;

    public SearchInputInteractor<SearchInputRouter> getInteractor() {
        return interactor;
    }

    public SearchInputBuilder(AppComponent appComponent, int iconId, int hintId, String data) {
        appComponent
                .getRootSubcomponent()
                .createSearchInputComponent(iconId, hintId, data)
                .inject(this);
    }

    /**
     * Each call inflates a new view, and every such view is tied to the same injected controller.
     */
    public SearchInputMvpView createView(Context context) {
        return new SearchInputView(context, viewHolder, R.layout.search_cell);
    }
}

/*
 * Holds the OptionListInteractor for the option list; the constructor asks the app component's
 * option list component to fill viewModel.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.koko.di.AppComponent;

public class OptionListInjector {

    OptionListInteractor viewModel;

    public OptionListInteractor getViewModel() {
        return viewModel;
    }

    public OptionListInjector(AppComponent component) {
        component.getRootSubcomponent().getOptionListComponent().inject(this);
    }
}

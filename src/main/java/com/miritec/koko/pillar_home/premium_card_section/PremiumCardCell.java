/*
 * Presents a premium card list item built from the app component and its PremiumCardSection.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class PremiumCardCell extends ListItemPresenter {
    public PremiumCardCell(AppComponent appComponent, PremiumCardSection contentSection) {
        super(appComponent, contentSection);
    }
}

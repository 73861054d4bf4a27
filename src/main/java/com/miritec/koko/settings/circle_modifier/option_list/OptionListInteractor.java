/*
 * Holds the queue of per-section OptionListPresenters built by OptionListModule, details first and
 * then management, and hands it out through getPresenters.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class OptionListInteractor extends ListItemPresenter<OptionListPresenter> {

    private Queue<OptionListPresenter> presenters;

    public Queue<OptionListPresenter> getPresenters() {
        return this.presenters;
    }

    public OptionListInteractor(AppComponent appComponent,
                                Queue<OptionListPresenter> presenters) {
        super(appComponent, null);
        // Keeps the caller's queue reference itself, so polling it elsewhere changes what
        // getPresenters returns.
        this.presenters = presenters;
    }
}

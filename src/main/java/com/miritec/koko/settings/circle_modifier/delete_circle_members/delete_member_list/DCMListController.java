package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

/**
 * Holds the queue of member list sections that DCMScreenPresenter hands to DCMPresenter.
 */
public class DCMListController extends ListItemPresenter<DCMListPresenter> {

    private final Queue<DCMListPresenter> cellQueue;

    public Queue<DCMListPresenter> getCellQueue() {
        return cellQueue;
    }

    public DCMListController(AppComponent application, Queue<DCMListPresenter> cellQueue) {
        // The sections come from the queue, so no single interactor is given to super.
        super(application, null);
        this.cellQueue = cellQueue;
    }
}

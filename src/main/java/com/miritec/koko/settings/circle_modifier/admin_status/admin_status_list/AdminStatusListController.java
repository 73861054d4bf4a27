/*
 * A ListItemPresenter for the admin status list that carries the queue of list managers built by
 * the module and hands it out through getQueue.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class AdminStatusListController extends ListItemPresenter<AdminStatusListManager> {

    // Queue to generate managers
    private Queue<AdminStatusListManager> queue;

    public Queue<AdminStatusListManager> getQueue() {
        return queue;
    }

    public AdminStatusListController(AppComponent application,
                                     Queue<AdminStatusListManager> queue) {
        // The parent receives null as its second argument; the managers are held only in the queue
        // field.
        super(application, null);
        this.queue = queue;
    }
}

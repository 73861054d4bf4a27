/*
 * Router for the circle alert settings list. It owns the list item presenters and turns them into
 * the interactor queue the settings presenter consumes. It also opens the circle code invite
 * screen. The list holds one entry, the user alerts host's presenter, added on the first
 * createItemQueue call.
 */
package com.miritec.koko.settings.circle_alerts;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.circle_alerts.user.UserAlertsHost;
import com.miritec.kokocore.conductor.BaseActivity;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class CircleAlertSettingsRouter extends BaseListScreenPresenter {

    private final AppComponent application;
    private final CircleAlertSettingsViewPresenter viewPresenter;

    /**
     * Created by createItemQueue on its first call and reused afterwards.
     */
    private LinkedList<ListItemPresenter> items;
    /**
     * Set through addChild after construction.
     */
    private CircleAlertSettingsPresenter presenter;

    UserAlertsHost userItems;

    public CircleAlertSettingsRouter(Application application,
                                     CircleAlertSettingsViewPresenter viewPresenter) {
        super(viewPresenter);
        this.application = (AppComponent) application;
        this.viewPresenter = viewPresenter;
    }

    public void addChild(CircleAlertSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Queue<BaseListInteractor<? extends ViewHolderModel,
            ? extends ListItemWrapper>> createInteractorQueue() {
        // The queue is sized exactly to the item count, so every add fits. With the single
        // user-alerts item, the capacity is 1.
        Queue<ListItemPresenter> itemQueue = createItemQueue();
        Queue<BaseListInteractor<? extends ViewHolderModel, ? extends ListItemWrapper>>
                deviceInteractorQueue =
                new ArrayBlockingQueue<>(itemQueue.size());
        for (ListItemPresenter item : itemQueue) {
            deviceInteractorQueue.add(item.getInteractor2());
        }
        return deviceInteractorQueue;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        userItems = new UserAlertsHost(application);
        // Only the first call adds a presenter to the list; later calls return the same list
        // unchanged.
        if (items == null) {
            items = new LinkedList<>();
            items.add(userItems.getPresenter());
        }
        return items;
    }

    public void openCircleCodeInvite(Context context) {
        final CircleCodeInviteBuilder builder = new CircleCodeInviteBuilder(application);
        // The context must resolve to a BaseActivity, whose router receives the invite controller.
        // Nothing is pushed when the view presenter has no view.
        BaseActivity activity = (BaseActivity) ViewUtils.getActivity(context);
        viewPresenter.pushScreen(activity.getRouter(), builder.createController(false));
    }

}

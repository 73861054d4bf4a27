/*
 * Owns the crash detection list. It creates five cell injectors, collects their presenters into
 * one ordered and cached list, and derives the matching interactor queue from that list. It also
 * hands web pages and premium prompts to the list presenter. CrashDetectionModule first calls
 * createInteractorQueue, which triggers the one-time cell assembly, and then calls addChild with
 * the interactor built from that queue.
 */
package com.miritec.koko.safety.crash_detection;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.safety.crash_detection.di.CircleStatsInjector;
import com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjector;
import com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjector;
import com.miritec.koko.safety.crash_detection.user_story.UserStoryInjector;
import com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusInjector;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.koko.webview.WebViewComponent;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Builds the cells of the crash detection list and opens
 * the screens reached from it
 */
public class CrashDetectionRouter extends BaseListScreenPresenter {
    private final AppComponent app;

    private CrashDetectionListPresenter interactor;

    private StartTrialInjector startTrialCell;
    private LiveStatsInjector liveStatsCell;
    private UserStoryInjector userStoryCell;
    private UsersStatusInjector usersStatusListCell;
    private CircleStatsInjector headerCell;

    /**
     * Built lazily by createItemQueue and reused afterwards; null until the first call.
     */
    private LinkedList<ListItemPresenter> cells;

    public CrashDetectionRouter(Application app, CrashDetectionPresenter presenter) {
        super(presenter);
        // The constructor throws ClassCastException if the Application does not implement
        // AppComponent.
        this.app = (AppComponent) app;
        startTrialCell = new StartTrialInjector(this.app);
        userStoryCell = new UserStoryInjector(this.app);
        usersStatusListCell = new UsersStatusInjector(this.app);
        liveStatsCell = new LiveStatsInjector(this.app);
        headerCell = new CircleStatsInjector(this.app);
    }


    /**
     * Keeps the interactor reference and also registers it with the base screen presenter.
     */
    public void addChild(CrashDetectionListPresenter interactor) {
        this.interactor = interactor;
        super.addChild(interactor);
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> queue = createItemQueue();
        // Capacity equals the cell count, which is five with the current cells, so the queue is
        // exactly full after the loop and keeps the cells' order.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> res = new ArrayBlockingQueue<>(queue.size());
        for (ListItemPresenter cf : queue) {
            res.add(cf.getInteractor2());
        }

        return res;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Only the first call assembles and attaches the cells; later calls return the same list
        // without calling setScreen again.
        if (cells == null) {
            cells = new LinkedList<>();

            // This order is the queue order: start trial, circle stats header, users status, live
            // stats, user story. Each cell is also pointed at this screen.
            cells.add(startTrialCell.getRouter());
            startTrialCell.getRouter().setScreen(this);
            cells.add(headerCell.getPresenter());
            headerCell.getPresenter().setScreen(this);
            cells.add(usersStatusListCell.getRouter());
            usersStatusListCell.getRouter().setScreen(this);
            cells.add(liveStatsCell.getPresenter());
            liveStatsCell.getPresenter().setScreen(this);
            cells.add(userStoryCell.getRouter());
            userStoryCell.getRouter().setScreen(this);
        }
        return cells;
    }


    /**
     * Displays a web page on top of the list
     */
    public void showWebPage(String url) {
        // A new web component is created on each call, and its screen is rendered through the list
        // presenter.
        WebViewComponent webComponent = new WebViewComponent(app);
        webComponent.getInteractor().setUrl(url);
        this.getListPresenter().renderState(webComponent.createScreen());
    }

    public void showPremiumFeature(String feature) {
        // Always reports the crash detection premium feature and passes the caller's feature
        // string through.
        PremiumBenefitsHelper.showPremiumBenefits(app, CircleFeatures.PremiumFeature.CRASH_DETECTION, getListPresenter(), false, feature);
    }
}

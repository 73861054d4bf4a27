/*
 * Builds the post-purchase list from three child sections: benefits card, benefits list and
 * benefits summary. It also runs a single call action, attached as a child when started and
 * detached when stopped. createItemQueue builds the section list once and caches it;
 * createInteractorQueue maps it to each section's interactor for the presenter. The Application
 * passed in must implement AppComponent, because the constructor casts it and every child injector
 * is built from it.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerScreenController;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.PremiumCallerInteractor;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class PremiumPostPurchaseInteractor extends BaseListScreenPresenter {
    /**
     * Cached section list, null until createItemQueue first runs; later calls return these same
     * presenters.
     */
    private LinkedList<ListItemPresenter> items;

    private BenefitsCardInjector benefitsCardBuilder;
    private BenefitsListInjector benefitsListBuilder;
    private BenefitsInjector summaryBuilder;
    private CallerScreenController actionFactory;
    private PremiumPostPurchasePresenter presenter;
    private final AppComponent application;
    /**
     * Caller interactor of the running call, or null when no call is active.
     */
    private PremiumCallerInteractor activeAction;

    public void setPresenter(PremiumPostPurchasePresenter premiumPostPurchasePresenter) {
        presenter = premiumPostPurchasePresenter;
    }

    public PremiumPostPurchasePresenter getPresenter() {
        return presenter;
    }

    public PremiumPostPurchaseInteractor(Application application1, PremiumPostPurchaseScreen view) {
        super(view);
        // Throws ClassCastException if the Application does not implement AppComponent.
        application = (AppComponent) application1;
        // The child injectors are built eagerly so their routers and presenters exist before
        // createItemQueue asks for them.
        benefitsListBuilder = new BenefitsListInjector(application);
        benefitsCardBuilder = new BenefitsCardInjector(application);
        summaryBuilder = new BenefitsInjector(application);
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> items = createItemQueue();
        // Capacity equals the section count, three, so the loop fills the bounded queue exactly;
        // any extra item would make add throw IllegalStateException.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> queue = new ArrayBlockingQueue<>(items.size());
        for (ListItemPresenter item : items) {
            queue.add(item.getInteractor2());
        }
        return queue;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        if (items == null) {
            items = new LinkedList<>();
            // Sections are queued as card, benefits list, summary, and createInteractorQueue keeps
            // that order.
            items.add(benefitsCardBuilder.getRouter());
            // The card router and the summary presenter receive this interactor through setScreen;
            // the benefits list router does not.
            benefitsCardBuilder.getRouter().setScreen(this);
            items.add(benefitsListBuilder.getRouter());
            items.add(summaryBuilder.getPresenter());
            summaryBuilder.getPresenter().setScreen(this);
        }
        return items;

    }

    public void startAction(String callerId) {
        // A running call is stopped first, so at most one caller is active at a time.
        if (actionFactory != null) stopAction();
        actionFactory = new CallerInjector(application).getPresenter();
        // A fresh caller presenter is built on every start and added as a child only if it is not
        // one already.
        if (!getChildren().contains(actionFactory)) addChild(actionFactory);
        activeAction = actionFactory.getCallerInteractor();
        // The caller id must be set before onStart runs.
        activeAction.setCallerId(callerId);
        activeAction.onStart();
    }

    public void stopAction() {
        if (activeAction != null) {
            activeAction.onStop();
            activeAction = null;
        }
        // actionFactory stays set after removal, so a later startAction sees it non-null and calls
        // stopAction again before building a new caller.
        removeChild(actionFactory);
    }

    public void showDriveReportsUpsell() {
        PremiumBenefitsHelper.showPremiumBenefits(application, CircleFeatures.PremiumFeature.DRIVE_REPORTS, getListPresenter(), true, null);
    }
}

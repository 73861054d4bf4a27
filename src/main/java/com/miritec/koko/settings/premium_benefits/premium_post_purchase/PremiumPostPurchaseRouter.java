/*
 * Conductor controller that hosts the screen. On first view creation it builds the injector, which
 * wires the whole screen through Dagger. It then inflates the list view and gives it the screen
 * and an empty adapter. On destroy it resets the cached post-purchase subcomponent and its child
 * components on the root component cache.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class PremiumPostPurchaseRouter extends KokoBaseController {

    private PremiumPostPurchaseScreen screen;

    @Override
    protected void initialize(BaseActivity context) {
        final AppComponent application = (AppComponent) context.getApplication();
        // The injector's constructor performs injection, so the screen is ready as soon as it
        // returns.
        PremiumPostPurchaseInjector injector = new PremiumPostPurchaseInjector(application);
        screen = injector.getScreen();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity, or this cast throws.
        initializeOnce((BaseActivity) container.getContext());
        PremiumPostPurchaseView premiumPostPurchaseView =
                (PremiumPostPurchaseView) inflater.inflate(R.layout.premium_benefits_view, container, false);
        premiumPostPurchaseView.setPresenter(screen);
        // The adapter starts with a null item list, so the view is empty until sections are
        // supplied.
        premiumPostPurchaseView.setAdapter(new FlexibleAdapter<>(null));
        setListView(premiumPostPurchaseView);
        return premiumPostPurchaseView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // On destroy, this component and its child components are reset on the root cache.
        final AppComponent application = (AppComponent) getActivity().getApplication();
        ComponentCache rootSubcomponent = application.getRootSubcomponent();
        rootSubcomponent.setPremiumPostPurchaseComponent();
        rootSubcomponent.setPremiumBenefitsListComponent();
        rootSubcomponent.setPremiumPostPurchaseAComponent();
        rootSubcomponent.setBenefitsCardComponent();
        rootSubcomponent.setPremiumBenefitsComponent();
    }

}

/*
 * Hosts the pre-purchase view as a controller. The first time a view is created, it builds a
 * builder from the application's AppComponent to obtain the MVP presenter, inflates the offering
 * layout and hands that presenter to the view. On destroy it calls the setters on the root
 * component cache for this screen's component and the premium-benefits component.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.BaseActivity;

public class PremiumPrePurchaseController extends KokoBaseController {
    //region FIELDS
    private PrePurchasePresenter presenter;
    //endregion

    //region LIFECYCLE METHODS
    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        PremiumPrePurchaseBuilder builder = new PremiumPrePurchaseBuilder(appComponent);
        presenter = builder.getMvpPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The cast throws unless the container's context is a BaseActivity.
        initializeOnce((BaseActivity) container.getContext());
        PremiumPrePurchaseView view = (PremiumPrePurchaseView) inflater.inflate(R.layout.premium_offering_view, container, false);
        view.setPresenter(presenter);
        ViewUtils.hideKeyboard(container.getContext(), container.getWindowToken());
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ComponentCache componentCache = ((AppComponent) getActivity().getApplication()).getRootSubcomponent();
        // This runs after super.onDestroy and still needs getActivity to return the activity for
        // the cast.
        componentCache.setPremiumPrePurchaseComponent();
        componentCache.setPremiumBenefitsComponent();
    }
    //endregion
}

/*
 * Controller for the credit card checkout screen. When its view is created it builds a
 * CreditCardInjector from the application and keeps the presenter. It hands that presenter to the
 * inflated PremiumCreditCardView, and on destroy it releases the credit card subcomponent again.
 */
package com.miritec.koko.premium.credit_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class PremiumCreditCardFragment extends KokoBaseController {

    private CreditCardPresenter presenter;

    public PremiumCreditCardFragment() {
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity or this cast throws. Initialization runs
        // before inflation so that presenter is already set when it is handed to the view.
        initializeOnce((BaseActivity) container.getContext());
        PremiumCreditCardView view = (PremiumCreditCardView) inflater.inflate(R.layout.premium_credit_card_view, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application object must implement AppComponent for this cast to succeed.
        AppComponent component = (AppComponent) baseActivity.getApplication();
        CreditCardInjector injector = new CreditCardInjector(component);
        presenter = injector.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here pairs with the subcomponent that initialize reached through the injector.
        AppComponent component = (AppComponent) getActivity().getApplication();
        component.getRootSubcomponent().releaseCreditCardComponent();
    }
}

/*
 * Binds the PremiumCreditCardView's widget fields to views found by ID in a source view. It also
 * wires the submit button and the terms link to the view's click methods through debouncing
 * listeners. Every lookup is required, so a missing ID or a wrong view type fails during
 * construction. unbind reverses this by clearing the fields and both listeners, and a second call
 * throws IllegalStateException.
 */
package com.miritec.koko.premium.credit_card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;

public class PremiumCreditCardView_ViewBinding implements Unbinder {
    private PremiumCreditCardView target;

    private View tosLinkView;
    private View submitOrderButtonView;

    @UiThread
    public PremiumCreditCardView_ViewBinding(PremiumCreditCardView target) {
        // Uses the target view itself as the source to search.
        this(target, target);
    }

    @UiThread
    public PremiumCreditCardView_ViewBinding(final PremiumCreditCardView target, View source) {
        this.target = target;

        View view;
        target.titleView = Utils.findRequiredViewAsType(source, R.id.premium_checkout_title, "field 'titleView'", TextView.class);
        target.priceSwitcher = Utils.findRequiredViewAsType(source, R.id.price_switcher, "field 'priceSwitcher'", PremiumUpsellPriceSwitcher.class);
        target.disclaimerText = Utils.findRequiredViewAsType(source, R.id.disclaimerTextView, "field 'disclaimerText'", TextView.class);
        target.cardEdit = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardEdit'", EditText.class);
        target.nameEdit = Utils.findRequiredViewAsType(source, R.id.cc_name, "field 'nameEdit'", EditText.class);
        target.expireEdit = Utils.findRequiredViewAsType(source, R.id.expire, "field 'expireEdit'", EditText.class);
        target.checkoutDescription = Utils.findRequiredViewAsType(source, R.id.premium_checkout_description, "field 'checkoutDescription'", TextView.class);
        // The submit button is found once as a plain View for the listener, then cast to Button
        // for the field, and kept for unbind.
        view = Utils.findRequiredView(source, R.id.submit_order_btn, "field 'submitButton' and method 'onClickSubmit'");
        target.submitButton = Utils.castView(view, R.id.submit_order_btn, "field 'submitButton'", Button.class);
        submitOrderButtonView = view;
        // The debouncing listener ignores taps that follow a handled one too closely, so a quick
        // double tap submits only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickSubmit(clickedView);
            }
        });
        // The terms link has no field; only its view is kept, so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.tos_link, "method 'onClickTosLink'");
        tosLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTosLink(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PremiumCreditCardView target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.priceSwitcher = null;
        target.disclaimerText = null;
        target.cardEdit = null;
        target.nameEdit = null;
        target.expireEdit = null;
        target.checkoutDescription = null;
        target.submitButton = null;

        // Removing the listeners stops the views from keeping target reachable through them.
        submitOrderButtonView.setOnClickListener(null);
        submitOrderButtonView = null;
        tosLinkView.setOnClickListener(null);
        tosLinkView = null;
    }
}

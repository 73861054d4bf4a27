/*
 * Declares the premium injection entry points: building the credit card subcomponent from its
 * module, and injecting a PremiumRouterHost.
 */
package com.miritec.koko.premium.injection;

import com.miritec.koko.premium.credit_card.CreditCardInjectable;
import com.miritec.koko.premium.credit_card.PremiumCreditCardModule;

public interface PremiumComponent {
    CreditCardInjectable creditCardSubcomponent(PremiumCreditCardModule premiumCreditCardModule);

    void injectRouter(PremiumRouterHost premiumRouterHost);
}

/*
 * Declares a single inject method through which an implementing class receives a
 * CreditCardInjector.
 */
package com.miritec.koko.premium.credit_card;

public interface CreditCardInjectable {
    void inject(CreditCardInjector injector);
}

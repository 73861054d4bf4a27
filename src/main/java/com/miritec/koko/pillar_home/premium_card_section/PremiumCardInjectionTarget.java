/*
 * One method that fills a PremiumCardInjector's fields, which the injector calls on itself from
 * its constructor.
 */
package com.miritec.koko.pillar_home.premium_card_section;

public interface PremiumCardInjectionTarget {
    void injectMembers(PremiumCardInjector injector);
}

/*
 * Declares the single entry point that fills a CallerInjector's fields.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

public interface CallerInjectorComponent {
    void inject(CallerInjector injector);
}

/*
 * Declares the injection hook that fills a ManualAddContactInjector's fields for this screen.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

public interface ManualAddContactComponent {
    void inject(ManualAddContactInjector manualAddContactInjector);
}

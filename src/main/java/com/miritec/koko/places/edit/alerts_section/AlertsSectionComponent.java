/*
 * Dagger component interface that fills an AlertsSectionHolder's injected fields.
 */
package com.miritec.koko.places.edit.alerts_section;

public interface AlertsSectionComponent {
    void injectMembers(AlertsSectionHolder holder);
}

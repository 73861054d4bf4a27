/*
 * Declares the single call that fills an AddHomeFueComponent's injected fields.
 */
package com.miritec.koko.places.add_home_fue;

public interface AddHomeFueInjector {
    void inject(AddHomeFueComponent component);
}

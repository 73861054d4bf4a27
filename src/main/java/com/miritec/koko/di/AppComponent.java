/*
 * Declares a single accessor that returns a ComponentCache from the app-level component.
 */
package com.miritec.koko.di;

public interface AppComponent {
    ComponentCache getRootSubcomponent();
}

/*
 * Declares the hook a component uses to fill a DeletePlaceBuilder's fields.
 */
package com.miritec.koko.places.edit.delete;

public interface DeletePlaceBuilderInjector {
    void inject(DeletePlaceBuilder builder);
}

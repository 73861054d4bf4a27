/*
 * Fills an EditProfileModule's injectable fields from the dependency graph.
 */
package com.miritec.koko.edit_profile;

public interface EditProfileInjector {
    void injectMembers(EditProfileModule module);
}

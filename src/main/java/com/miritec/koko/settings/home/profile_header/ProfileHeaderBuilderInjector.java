/*
 * Declares the single call that fills a builder's injected fields.
 */
package com.miritec.koko.settings.home.profile_header;

public interface ProfileHeaderBuilderInjector {
    void injectMembers(ProfileHeaderBuilder instance);
}

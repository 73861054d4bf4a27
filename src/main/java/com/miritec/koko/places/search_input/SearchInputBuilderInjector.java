/*
 * Declares the single hook that fills a SearchInputBuilder's injected fields.
 */
package com.miritec.koko.places.search_input;

public interface SearchInputBuilderInjector {
    void inject(SearchInputBuilder builder);
}

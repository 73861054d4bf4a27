/*
 * Dagger component contract whose inject fills a MapCardBuilder's package-private fields.
 */
package com.miritec.koko.places.edit.map_card;

public interface MapCardBuilderComponent {
    void inject(MapCardBuilder cardBuilder);
}

/*
 * Declares the Dagger subcomponent for the edit-place screen: it injects an EditPlaceRouter and,
 * from each module passed in, creates a child component for the map card, place details, alerts
 * section or delete flow, which can also draw on this subcomponent's bindings.
 */
package com.miritec.koko.places.edit;

import com.miritec.koko.places.edit.alerts_section.AlertsSectionComponent;
import com.miritec.koko.places.edit.alerts_section.AlertsSectionModule;
import com.miritec.koko.places.edit.delete.DeletePlaceBuilderInjector;
import com.miritec.koko.places.edit.delete.DeletePlaceModule;
import com.miritec.koko.places.edit.map_card.MapCardBuilderComponent;
import com.miritec.koko.places.edit.map_card.MapCardModule;
import com.miritec.koko.places.edit.place_details.EditPlaceDetailsModule;
import com.miritec.koko.places.edit.place_details.PlaceDetailsComponent;

import dagger.Subcomponent;

@Subcomponent
public interface EditPlaceComponent {

    void inject(EditPlaceRouter router);

    MapCardBuilderComponent createMapCardComponent(MapCardModule module);

    PlaceDetailsComponent createPlaceDetailsComponent(EditPlaceDetailsModule module);

    AlertsSectionComponent createAlertsSectionComponent(AlertsSectionModule module);

    DeletePlaceBuilderInjector createDeletePlaceComponent(DeletePlaceModule module);
}

package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import com.google.android.gms.maps.model.Marker;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.driver_behavior.DriverBehavior;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Provides a {@link #cycleInfoWindow} method that cycles through the info windows of the driver
 * behavior event markers on a GoogleMap. It keeps track of which {@link Marker} has been selected.
 */
class InfoWindowCycler {
    /**
     * Sets that use this comparator treat two events with the same eventTime as equal, so only one
     * of them is kept.
     */
    private Comparator<Map.Entry<Marker, DrivesFromHistory.Drive.Event>> eventTimeComparator =
            (Map.Entry<Marker, DrivesFromHistory.Drive.Event> lhs,
                    Map.Entry<Marker, DrivesFromHistory.Drive.Event> rhs) ->
                    Long.compare(lhs.getValue().eventTime, rhs.getValue().eventTime);

    /**
     * Cycles through the driver behavior events, tracking the current position using the
     * selectedIndex.
     *
     * @param eventType the driver behavior event type.
     * @param eventsMap markers associated with their respective events.
     * @param eventsList list of cached markers, holding the events of a single type sorted by time.
     * @param selectedIndex the current position in the cycle (i.e. tracks which marker
     * has been shown).
     * @return the updated position in the cycle. It is zero when the cached list was rebuilt for
     * a new event type.
     */
    public int cycleInfoWindow(DriverBehavior.EventType eventType,
            Map<Marker, DrivesFromHistory.Drive.Event> eventsMap,
            ArrayList<Map.Entry<Marker, DrivesFromHistory.Drive.Event>> eventsList, int selectedIndex) {
        // The index is 0 whenever the list is rebuilt, so the earliest event's marker is shown
        // first.
        int newSelectedIndex = 0;

        // The caller must keep eventsList between calls. It is the cache, and it is changed in
        // place.
        boolean containsEventType = !eventsList.isEmpty();

        // Same event type as the cached list: advance to the next marker, wrapping around.
        if (containsEventType && eventsList.get(0).getValue().eventType == eventType) {
            // For example, a list of 3 with selectedIndex 2 wraps to 0. Markers added to eventsMap
            // are not seen until the event type changes.
            newSelectedIndex = (selectedIndex + 1) % eventsList.size();
        } else { // Rebuild the cached list with the events of this type, sorted by time.
            TreeSet<Map.Entry<Marker, DrivesFromHistory.Drive.Event>> ts =
                    new TreeSet<>(eventTimeComparator);
            for (Map.Entry<Marker, DrivesFromHistory.Drive.Event> entry : eventsMap.entrySet()) {
                if (entry.getValue().eventType == eventType) {
                    ts.add(entry);
                }
            }
            // When no events match the type, the list ends up empty, nothing is shown and 0 is
            // returned.
            eventsList.clear();
            eventsList.addAll(ts);
        }

        if (eventsList.size() > 0) {
            eventsList.get(newSelectedIndex).getKey().showInfoWindow();
        }

        return newSelectedIndex;
    }
}

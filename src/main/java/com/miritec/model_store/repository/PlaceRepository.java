/*
 * Wraps the model store for places and place alerts, adds static helpers for comparing place lists
 * and matching a location to a named place, and keeps per-circle place suggestions in the default
 * SharedPreferences. Suggestions are stored as the codes "0" to "4". getDefaultSuggestions creates
 * them, categorizePlaceName maps a place name to one, getSuggestionLabel maps one to its word, and
 * removeMatchingSuggestions drops codes already covered by existing places. Each circle's set
 * lives under suggestionKeyPrefix plus the circle id, the key shared by getSuggestions,
 * saveSuggestions, removeSuggestion and clearSuggestions.
 */
package com.miritec.model_store.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.preference.PreferenceManager;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.ResourceIds;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.StringUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaceRepository {

    public static String suggestionKeyPrefix = "placeSuggestions_"; // prefix for key of set in shared prefs for a circleId
    /**
     * Lower bound in meters for the match radius in isNearPlace, so small places still match
     * nearby points.
     */
    private static double minimumRadiusMeters = 55;
    private final ModelStore store;

    public PlaceRepository(ModelStore modelStore) {
        this.store = modelStore;
    }

    public Flowable<List<PlaceEntity>> getAllPlaces() {
        // The circle key here is the identifier's toString, passed to getAllWhere; switchMap drops
        // the old circle's places when the identifier changes.
        return store.getUserIdentifier()
                .toFlowable(BackpressureStrategy.LATEST)
                .map(Identifier::toString)
                .switchMap(circleId -> loadPlaces(circleId));
    }

    private Publisher loadPlaces(String circleId) throws Exception {
        return store.getAllWhere(PlaceEntity.class, circleId);
    }

    public Observable<com.miritec.model_store.base.results.Result<PlaceEntity>> addPlace(PlaceEntity placeEntity) {
        return store.createEntity(PlaceEntity.class, placeEntity);
    }

    public Observable<com.miritec.model_store.base.results.Result<PlaceEntity>> updatePlace(PlaceEntity placeEntity) {
        // Goes to the place store itself instead of the generic create; the cast throws
        // ClassCastException if the store registered for PlaceEntity is not the places
        // PlaceRepository.
        return ((com.miritec.model_store.places.PlaceRepository) store.getStore(PlaceEntity.class)).createPlaceSimple(placeEntity);
    }

    public Observable<com.miritec.model_store.base.results.Result<PlaceEntity>> editPlace(PlaceEntity placeEntity) {
        return store.updateEntity(PlaceEntity.class, placeEntity);
    }

    public Observable<com.miritec.model_store.base.results.Result<PlaceEntity>> deletePlace(String placeId) {
        // CompoundCircleId.parse turns the id string into the compound id before the delete.
        return store.deleteById(PlaceEntity.class, CompoundCircleId.parse(placeId));
    }

    public Flowable<Map<String, PlaceAlertEntity.AlertSetting>> getPlaceAlerts(String placeAlertId) {
        return store.getAllWhere(PlaceAlertEntity.class, placeAlertId).map(placeAlerts -> toAlertSettingsMap(placeAlerts));
    }

    private static Map toAlertSettingsMap(List<PlaceAlertEntity> placeAlerts) throws Exception {
        // Keyed by member id; if two alerts share a member id, the later one in the list wins. An
        // empty list gives an empty map.
        Map<String, PlaceAlertEntity.AlertSetting> alertsMap = new HashMap<>();
        for (PlaceAlertEntity placeAlertEntity : placeAlerts) {
            alertsMap.put(placeAlertEntity.getId().getMemberId(), new PlaceAlertEntity.AlertSetting(placeAlertEntity.isArrive(), placeAlertEntity.isLeave()));
        }
        return alertsMap;
    }

    public Maybe<PlaceEntity> getFirstPlace(String placeId) {
        // firstElement yields the first emitted place, or completes empty if the stream ends with
        // none.
        return this.store.getById(PlaceEntity.class, new Identifier(placeId)).firstElement();
    }

    public Observable<List<com.miritec.model_store.base.results.Result<PlaceAlertEntity>>> addPlaceAlerts(List<PlaceAlertEntity> placeAlerts) {
        return store.updateEntities(PlaceAlertEntity.class, placeAlerts);
    }

    public static boolean isPlaceListChanged(List<PlaceEntity> oldPlaceList, List<PlaceEntity> newPlaceList) {
        // Both lists are sorted in place by id string, so the caller's lists are reordered and
        // unmodifiable lists throw. With old [B, A] and new [A, B], both become [A, B], and the
        // method returns false when the entries are equal pairwise.
        Comparator placeIdComparator = new PlaceIdComparator();
        Collections.sort(oldPlaceList, placeIdComparator);
        Collections.sort(newPlaceList, placeIdComparator);
        return !oldPlaceList.equals(newPlaceList);
    }

    public Observable<Identifier<String>> getCircleIds() {
        return store.getUserIdentifier();
    }

    private static boolean isNearPlace(double lat, double lng, PlaceEntity place) {
        // The point must be strictly closer than the larger of 55 m and the place radius. Radius
        // 100 gives 100 m and radius 20 gives 55 m, and a point exactly 55 m from the latter does
        // not count.
        return distanceToPlace(lat, lng, place) < Math.max(minimumRadiusMeters, place.getRadius());
    }

    private static double distanceToPlace(double lat, double lng, PlaceEntity place) {
        // Location.distanceTo gives meters as a float; the provider names are only labels.
        Location deviceLocation = new Location("LocationMember");
        deviceLocation.setLatitude(lat);
        deviceLocation.setLongitude(lng);
        Location placeLocation = new Location("LocationPlace");
        placeLocation.setLatitude(place.getLatitude());
        placeLocation.setLongitude(place.getLongitude());
        return deviceLocation.distanceTo(placeLocation);
    }

    public static String findNearbyPlaceName(double lat, double lng, String temporaryPlaceName, List<PlaceEntity> allPlaces) {
        // An empty name and no match both give "". A match needs the exact, case-sensitive name
        // and a nearby position, and the first such place in list order wins.
        if (StringUtils.isEmpty(temporaryPlaceName)) {
            return "";
        }

        for (PlaceEntity place : allPlaces) {
            if (temporaryPlaceName.equals(place.getName()) && isNearPlace(lat, lng, place)) {
                return place.getName();
            }
        }
        return "";
    }

    public static List<String> getStringsFromIds(int[] resourceIds, Context context) {
        List<String> labels = new ArrayList<String>();
        // One label per id, in the same order as the ids.
        for (int resourceId : resourceIds) {
            labels.add(context.getString(resourceId));
        }
        return labels;
    }

    // This method returns the keyed list of place suggestions
    public List<String> getSuggestions(Context context, String circleId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sharedPreferenceSuggestionsKey = suggestionKeyPrefix + circleId;
        Set suggestionSet = preferences.getStringSet(sharedPreferenceSuggestionsKey, null);
        // A missing key means the circle never had suggestions, so the defaults are saved and
        // returned. An empty saved set, left after removing every suggestion, is not null and
        // stays empty.
        if (suggestionSet == null) {
            // default suggestions
            suggestionSet = getDefaultSuggestions();
            saveSuggestions(context, circleId, suggestionSet);
        }
        ArrayList<String> suggestionList = new ArrayList<String>(suggestionSet);
        // Sorted as strings, so the defaults come back as "0", "1", "2", "3", "4".
        Collections.sort(suggestionList);
        return suggestionList;
    }

    /**
     * Codes "0" to "4", matching the cases in getSuggestionLabel and the results of
     * categorizePlaceName.
     */
    public Set<String> getDefaultSuggestions() {
        Set<String> defaultSuggestions = new HashSet<String>();
        defaultSuggestions.add(String.valueOf(0));
        defaultSuggestions.add(String.valueOf(1));
        defaultSuggestions.add(String.valueOf(2));
        defaultSuggestions.add(String.valueOf(3));
        defaultSuggestions.add(String.valueOf(4));
        return defaultSuggestions;
    }

    public String getSuggestionLabel(String suggestion) {
        if (suggestion == null) {
            return "";
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric string; any number
        // outside 0 to 4 gives "".
        switch (Integer.valueOf(suggestion)) {
            case 0:
                return "home";
            case 1:
                return "school";
            case 2:
                return "work";
            case 3:
                return "gym";
            case 4:
                return "store";
            default:
                return "";

        }
    }

    private void saveSuggestions(Context context, String circleId, Set<String> suggestions) {
        if (suggestions == null) {
            return;
        }
        // save the suggestion set in shared prefs
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sharedPreferenceSuggestionsKey = suggestionKeyPrefix + circleId;
        // apply writes to disk in the background, but later reads from the same preferences see
        // the new set at once.
        preferences.edit().putStringSet(sharedPreferenceSuggestionsKey, suggestions).apply();
    }

    // This method removes the suggestion from the list in shared prefs
    public boolean removeSuggestion(Context context, String circleId, String suggestion) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sharedPreferenceSuggestionsKey = suggestionKeyPrefix + circleId;
        Set<String> storedSet = preferences.getStringSet(sharedPreferenceSuggestionsKey, null);
        // Returns true only when the suggestion was saved for this circle; otherwise nothing is
        // written.
        if (storedSet != null && storedSet.contains(suggestion)) {
            // the set returned by SharedPreferences must not be modified, so work on a copy
            Set<String> suggestionSet = new HashSet<String>(storedSet);
            suggestionSet.remove(suggestion);
            saveSuggestions(context, circleId, suggestionSet);
            return true;
        }
        return false;
    }

    // This method clears the list of suggestions by removing them from shared prefs
    public void clearSuggestions(Context context, String circleId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sharedPreferenceSuggestionsKey = suggestionKeyPrefix + circleId;
        // With the key gone, the next getSuggestions finds nothing and restores the defaults.
        preferences.edit().remove(sharedPreferenceSuggestionsKey).apply();
    }

    /**
     * Changes the given list and returns it. For each place name, its category code, if any, is
     * removed once; a place named "Home" removes "0" when its lowercased name contains a home
     * word.
     */
    public List<String> removeMatchingSuggestions(Context context, List<String> suggestions, List<String> placeNames) {
        // Remove the suggestions that match places already in the list
        if (placeNames != null) {
            for (String placeName : placeNames) {
                String placeSuggestion = categorizePlaceName(context.getResources(), placeName);
                if (placeSuggestion != null) {
                    suggestions.remove(placeSuggestion);
                }
            }
        }
        return suggestions;
    }

    public String getPlaceSuffix(String placeId) {
        // "a:b" gives "b", "a:b:c" also gives "b", and an id with no colon gives null.
        String[] numbers = placeId.split(":");
        if (numbers.length > 1) {
            return numbers[1];
        } else {
            return null;
        }
    }

    public String categorizePlaceName(Resources resources, String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // The name is lowercased with the default locale and matched by substring, so resource
        // words with capital letters never match. Categories are tried in the order home, school,
        // work, gym, store, and the first hit wins: a name holding both a home word and a work
        // word gives "0".
        String lowerCaseName = name.toLowerCase();
        // Look for home keywords. If it doesn't match, continue looping through the list of other suggestions
        String[] homeWords = resources.getStringArray(ResourceIds.Integers.places_home_words);
        for (String string : homeWords) {
            if (lowerCaseName.contains(string)) {
                return String.valueOf(0);
            }
        }

        // Look for school keywords
        String[] schoolWords = resources.getStringArray(ResourceIds.Integers.places_school_words);
        for (String string : schoolWords) {
            if (lowerCaseName.contains(string)) {
                return String.valueOf(1);
            }
        }

        // Look for work keywords
        String[] workWords = resources.getStringArray(ResourceIds.Integers.places_work_words);
        for (String string : workWords) {
            if (lowerCaseName.contains(string)) {
                return String.valueOf(2);
            }
        }

        // Look for exercise keywords
        String[] gymWords = resources.getStringArray(ResourceIds.Integers.places_play_words);
        for (String string : gymWords) {
            if (lowerCaseName.contains(string)) {
                return String.valueOf(3);
            }
        }

        // Look for shop keywords
        String[] storeWords = resources.getStringArray(ResourceIds.Integers.places_shop_words);
        for (String string : storeWords) {
            if (lowerCaseName.contains(string)) {
                return String.valueOf(4);
            }
        }
        // No String match, so return null
        return null;
    }

    /**
     * Orders places by their id strings, lexicographically; the raw Comparator casts its
     * arguments, so any non-PlaceEntity throws ClassCastException.
     */
    public static class PlaceIdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIds((PlaceEntity) o1, (PlaceEntity) o2);
        }

        public int compareIds(PlaceEntity place1, PlaceEntity place2) {
            return place1.getId().toString().compareTo(place2.getId().toString());
        }
    }
}

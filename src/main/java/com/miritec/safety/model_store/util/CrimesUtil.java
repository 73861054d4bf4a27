/*
 * Reads crime data from the shared ModelStore. Two lookups fetch one CrimesEntity keyed by a
 * bounding box, a date range, a time-zone offset and, optionally, a category. A third lookup
 * merges the crimes of every stored CrimesEntity into one list. The class constants give a
 * starting search radius in meters and a page size.
 */
package com.miritec.safety.model_store.util;

import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrimesUtil {

    private final ModelStore encompassingModelStore;
    /**
     * Half a mile, converted to meters by UnitConverter.
     */
    public static final double CRIME_INITIAL_SEARCH_RADIUS = UnitConverter.milesToMeters(0.5);
    public static int CRIMES_PAGE_SIZE = 50;

    public CrimesUtil(ModelStore modelStore) {
        encompassingModelStore = modelStore;
    }

    public Flowable<CrimesEntity> getCrimes(double swLatitude, double swLongitude, double neLatitude, double neLongitude, Date startDate, Date endDate, long timeZoneOffset) {
        return encompassingModelStore.getById(CrimesEntity.class, new CrimesEntity.CrimesIdentifier(swLatitude, swLongitude, neLatitude, neLongitude, startDate, endDate, timeZoneOffset));
    }

    public Flowable<CrimesEntity> getCrimes(double swLatitude, double swLongitude, double neLatitude, double neLongitude, Date startDate, Date endDate, long timeZoneOffset, int crimeCategory) {
        // Works like the overload above but also passes crimeCategory into the identifier.
        return encompassingModelStore.getById(CrimesEntity.class, new CrimesEntity.CrimesIdentifier(swLatitude, swLongitude, neLatitude, neLongitude, startDate, endDate, timeZoneOffset, crimeCategory));
    }

    public Flowable<List<CrimesEntity.CrimeEntity>> getAllCrimes() {
        return encompassingModelStore.getAll(CrimesEntity.class)
                .map(crimesEntities -> {
                    // The initial capacity is the number of entities, not the number of crimes.
                    // The list grows as each entity's crimes are appended in the order getAll
                    // emits the entities.
                    List<CrimesEntity.CrimeEntity> allCrimes = new ArrayList(crimesEntities.size());
                    for (CrimesEntity crimesEntity : crimesEntities) {
                        allCrimes.addAll(crimesEntity.getCrimes());
                    }
                    return allCrimes;
                });
    }

}

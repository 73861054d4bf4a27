/*
 * Display model for one crime, built from a CrimesEntity.CrimeEntity or used as one of two
 * placeholder cells, EMPTY and LOADING. The constructor resolves the pin and oval drawables once,
 * from cellType and crimeType. The title and the days-ago text are resolved on each call through
 * the stored Context. Equality compares id, cell type, timestamp milliseconds and crime type,
 * while the hash uses only the id, so equal objects always hash alike.
 */
package com.miritec.safety.items;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.safety.R2;
import com.miritec.safety.model_store.crimes.CrimesEntity;

import java.util.Date;

public class CrimeViewModel {

    /**
     * Placeholder with cell type 0 and id "0". It has no context and no timestamp, so only its id,
     * cell type and zero image ids are meaningful.
     */
    @SuppressLint("StaticFieldLeak")
    public static final CrimeViewModel EMPTY = new CrimeViewModel(
            null,
            Integer.toString(0),
            0,
            0,
            null,
            0,
            0
    );
    /**
     * Placeholder with cell type 2 and id "2". Its crime type 0 falls to the default branches, so
     * it gets the "other" pin and oval.
     */
    @SuppressLint("StaticFieldLeak")
    public static final CrimeViewModel LOADING = new CrimeViewModel(
            null,
            Integer.toString(2),
            2,
            0,
            null,
            0,
            0
    );
    @NonNull
    private final Context context;
    @NonNull
    private final String id;
    private final int smallImageId;
    private final int largeImageId;
    private final int cellType;
    private final int crimeType;
    private final Date timeStamp;
    private final double latitude, longitude;

    /**
     * Entries from real data always use cell type 1 and take their id, type, time and position
     * from the entity.
     */
    public CrimeViewModel(@NonNull Context context, @NonNull CrimesEntity.CrimeEntity crimeEntity) {
        this(
                context,
                crimeEntity.getId().getValue(),
                1,
                crimeEntity.getType(),
                crimeEntity.getTimeStamp(),
                crimeEntity.getLat(),
                crimeEntity.getLon()
        );
    }

    /**
     * cellType must be assigned before the image lookups, because both switch on the cellType
     * field, not on their parameter.
     */
    private CrimeViewModel(@NonNull Context context, @NonNull String id, int cellType, int crimeType, Date timeStamp, double lat, double lon) {
        this.context = context;
        this.id = id;
        this.cellType = cellType;
        this.crimeType = crimeType;
        this.timeStamp = timeStamp;
        smallImageId = getSmallImageRes(crimeType);
        largeImageId = getLargeImageRes(crimeType);
        latitude = lat;
        longitude = lon;
    }

    @Override
    @NonNull
    public String toString() {
        return "CrimeViewModel{ context=" + context + ", id='" + id + '\'' + ", smallImageId=" +
                smallImageId + ", largeImageId=" + largeImageId + ", cellType=" + cellType +
                ", crimeType=" + crimeType + ", timeStamp=" + timeStamp + '}';
    }

    /**
     * Cell type 0 gives no image (0). Any other cell type maps crime types 1 to 8 to their own
     * pins and every other value to the "other" pin; for example, crime type 7 gives
     * map_pin_shooting.
     */
    private int getSmallImageRes(int crimeType) {
        switch (cellType) {
            case 0:
                return 0;
            case 2:
            case 1:
            default:
                switch (crimeType) {
                    case 1:
                        return R2.drawable.map_pin_assault;
                    case 2:
                        return R2.drawable.map_pin_thief;
                    case 3:
                        return R2.drawable.map_pin_handcuffs;
                    case 4:
                        return R2.drawable.map_pin_spray;
                    case 5:
                        return R2.drawable.map_pin_money_bag;
                    case 6:
                        return R2.drawable.map_pin_robbery;
                    case 7:
                        return R2.drawable.map_pin_shooting;
                    case 8:
                        return R2.drawable.map_pin_lighter;
                    default:
                        return R2.drawable.map_pin_other;
                }
        }
    }

    /**
     * Same scheme as the small image but with oval drawables; for example, crime type 3 gives
     * crime_oval_arrest.
     */
    private int getLargeImageRes(int crimeType) {
        switch (cellType) {
            case 0:
                return 0;
            case 2:
            case 1:
            default:
                switch (crimeType) {
                    case 1:
                        return R2.drawable.crime_oval_assault;
                    case 2:
                        return R2.drawable.crime_oval_theft;
                    case 3:
                        return R2.drawable.crime_oval_arrest;
                    case 4:
                        return R2.drawable.crime_oval_vandalism;
                    case 5:
                        return R2.drawable.crime_oval_burglary;
                    case 6:
                        return R2.drawable.crime_oval_robbery;
                    case 7:
                        return R2.drawable.crime_oval_shooting;
                    case 8:
                        return R2.drawable.crime_oval_arson;
                    default:
                        return R2.drawable.crime_oval_other;
                }
        }
    }

    /**
     * Depends only on crime type, not cell type. Unknown values, including 0, give crime_other.
     */
    private int getTitleRes(int crimeType) {
        switch (crimeType) {
            case 1:
                return R2.string.crime_assault;
            case 2:
                return R2.string.crime_theft;
            case 3:
                return R2.string.crime_arrest;
            case 4:
                return R2.string.crime_vandalism;
            case 5:
                return R2.string.crime_burglary;
            case 6:
                return R2.string.crime_robbery;
            case 7:
                return R2.string.crime_shooting;
            case 8:
                return R2.string.crime_arson;
            default:
                return R2.string.crime_other;
        }
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getSmallImageId() {
        return smallImageId;
    }

    public int getLargeImageId() {
        return largeImageId;
    }

    @NonNull
    public String getTitle() {
        // Resolved on every call, so the text follows the context's current configuration.
        return context.getString(getTitleRes(crimeType));
    }

    @NonNull
    public String getTimeText() {
        // Needs a non-null timestamp; the days-ago wording comes from TimeFormatter.
        return TimeFormatter.formatDaysAgo(context, timeStamp.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null, so null never equals a model.
        if (!(obj instanceof CrimeViewModel)) {
            return false;
        }
        CrimeViewModel vm = (CrimeViewModel) obj;

        // A null timestamp counts as 0 ms, so two null timestamps match, and a null one also
        // matches a Date at the epoch. Latitude and longitude are not compared.
        return this.id.equals((vm.getId()))
                && (this.cellType == vm.getCellType())
                && ((timeStamp != null ? timeStamp.getTime() : 0) == (vm.getTimeStamp() != null ? vm.getTimeStamp().getTime() : 0))
                && this.crimeType == vm.getCrimeType();
    }

    @Override
    public int hashCode() {
        // Uses the id alone, which stays consistent with equals because equal models always share
        // an id.
        return id.hashCode();
    }

    public int getCellType() {
        return cellType;
    }

    public int getCrimeType() {
        return crimeType;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

/*
 * Turns one crime record into the image and texts a detail screen reads through DetailViewModel.
 * The public constructor unpacks the entity, and the private one resolves the oval image from the
 * numeric crime type once. The title and subtitle are built on each call from the held Context, so
 * the resource strings resolve at call time. Unknown type numbers fall back to the generic "other"
 * image and title.
 */
package com.miritec.safety.viewmodel;

import android.content.Context;
import android.text.format.DateFormat;

import com.miritec.android.shared.TimeFormats;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.safety.R;
import com.miritec.safety.model_store.crimes.CrimesEntity;

import java.util.Date;

public class CrimeDetailViewModel implements DetailViewModel {

    /**
     * Kept past construction because getTitle and getSubtitle resolve their strings through it
     * each time they run.
     */
    private Context context;

    private final int imageId, crimeType;
    private final Date timeStamp;
    private final String description, address;

    public CrimeDetailViewModel(Context context, CrimesEntity.CrimeEntity ce) {
        this(context, ce.getType(), ce.getTimeStamp(), ce.getDescription(), ce.getAddress());
    }

    private CrimeDetailViewModel(Context context, int crimeType, Date timeStamp, String description, String address) {
        this.context = context;
        this.crimeType = crimeType;
        // The image id is resolved once here, while the title id is looked up again on every
        // getTitle call.
        this.imageId = getOvalImageId(crimeType);
        this.timeStamp = timeStamp;
        this.description = description;
        this.address = address;
    }

    @Override
    public String toString() {
        return "CrimeDetailViewModel{" +
                " context=" + context +
                ", imageId=" + imageId +
                ", crimeType=" + crimeType +
                ", timeStamp=" + timeStamp +
                ", description='" + description + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    /**
     * Maps type codes 1 to 8 to their ovals. Any other value, such as 0 or 9, gets the "other"
     * oval.
     */
    private int getOvalImageId(int crimeType) {
        switch (crimeType) {
            case 1:
                return R.drawable.crime_oval_assault;
            case 2:
                return R.drawable.crime_oval_theft;
            case 3:
                return R.drawable.crime_oval_arrest;
            case 4:
                return R.drawable.crime_oval_vandalism;
            case 5:
                return R.drawable.crime_oval_burglary;
            case 6:
                return R.drawable.crime_oval_robbery;
            case 7:
                return R.drawable.crime_oval_shooting;
            case 8:
                return R.drawable.crime_oval_arson;
            default:
                return R.drawable.crime_oval_other;
        }
    }

    /**
     * Uses the same codes as getOvalImageId, so image and title match. For example, type 6 gives
     * both the robbery oval and the robbery title.
     */
    private int getCrimeTitleId(int crimeType) {
        switch (crimeType) {
            case 1:
                return R.string.crime_assault;
            case 2:
                return R.string.crime_theft;
            case 3:
                return R.string.crime_arrest;
            case 4:
                return R.string.crime_vandalism;
            case 5:
                return R.string.crime_burglary;
            case 6:
                return R.string.crime_robbery;
            case 7:
                return R.string.crime_shooting;
            case 8:
                return R.string.crime_arson;
            default:
                return R.string.crime_other;
        }
    }

    @Override
    public int getImageId() {
        return imageId;
    }
    @Override
    public String getTitle() {
        // Upper-cases with the default locale, so the result can differ between devices; in
        // Turkish, for instance, i becomes a dotted capital.
        return context.getString(getCrimeTitleId(crimeType)).toUpperCase();
    }

    @Override
    public String getSubtitle() {
        // Fills three format slots: days ago, the lowercased time of day, and the address. A null
        // timestamp or address leaves its slots empty instead of throwing.
        return context.getString(R.string.crime_detail_subtitle,
                (timeStamp != null) ? TimeFormatter.formatDaysAgo(context, timeStamp.getTime()) : "",
                (timeStamp != null) ? DateFormat.format(TimeFormats.timeFormat, timeStamp).toString().toLowerCase() : "",
                (address != null) ? address : "");
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getPhotoUrl() {
        // Crimes carry no photo, so this is always null.
        return null;
    }
}

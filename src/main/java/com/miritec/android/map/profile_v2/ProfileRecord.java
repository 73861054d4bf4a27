/*
 * Groups location history records into timeline entries: profiles built from in-transit records,
 * profiles built from stationary stops, and day-label entries placed between days. buildProfiles
 * walks the records once and closes each profile through attachDrive, which links a scored drive
 * from the map, and appendProfile, which drops noise and inserts day labels. mergeProfiles later
 * joins a newer batch onto an existing list using the same append step. Both finish with
 * normalizeTypes, which hides some entries next to labels. Each profile keeps a dirty flag that
 * flushChanges turns into one event on its change stream, and it can be passed through a Parcel.
 */
package com.miritec.android.map.profile_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.TimeFormatter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ProfileRecord implements Parcelable
{
    /**
     * One of the RecordType constants. It starts at 0 (TYPE_INVALID) for a bare constructor, and
     * addRecord, setLabel, applyDrive and renameLastRecord change it as records and drives are
     * attached.
     */
    private int type;
    private String label;
    /**
     * Newest record first: buildProfiles reads its input newest first, and getTimestamp and
     * getEndTime rely on that order. setLabel sets the list to null, so every reader here checks
     * for null before use.
     */
    private List<HistoryRecord> records;
    /**
     * Zero means unset. getTimestamp then derives the value from the first record.
     */
    private long timestamp;
    /**
     * Both constructors set this to -1. Only the getter and setter use it, and it is not written
     * to the parcel.
     */
    private int index;
    private DrivesFromHistory.Drive drive;
    private Bitmap bitmap;

    /**
     * Changed only through setVisible, which normalizeTypes calls. It is not parcelled, so a
     * record read from a parcel is visible again.
     */
    private boolean visible = true;

    public boolean isVisible()
    {
        return this.visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Plain int codes stored in type. Code elsewhere compares type against these values directly,
     * so changing a value changes how every such check routes a profile.
     */
    public static final class RecordType
    {
        public static final int TYPE_INVALID = 0;

        public static final int TYPE_INTRANSIT = 1;

        public static final int TYPE_PLACES = 2;

        public static final int TYPE_UNKNOWN = 3;

        public static final int TYPE_DRIVE = 4;

        public static final int TYPE_LABEL = 5;

        public static final int TYPE_PRE_DRIVE_FEATURE = 9;
    }

    /**
     * Set by setLabel, setTimestamp, applyDrive, renameLastRecord and setUserMode. addRecord does
     * not set it, so adding records alone emits nothing on flushChanges.
     */
    private boolean dirty;
    private PublishSubject<Boolean> changeSubject;

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Starts with an empty, non-null record list. addRecords and appendProfile's single-record
     * handling depend on that list being present.
     */
    public ProfileRecord()
    {
        this.records = new ArrayList<HistoryRecord>();
        this.index = -1;
        this.changeSubject = PublishSubject.create();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: bitmap, type, label, records,
     * timestamp, drive. Reordering either side corrupts every later field. dirty and visible are
     * not carried over, and a fresh subject means old subscribers are not attached.
     */
    protected ProfileRecord(Parcel in)
    {
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.type = in.readInt();
        this.label = in.readString();
        this.records = in.createTypedArrayList(HistoryRecord.CREATOR);
        this.timestamp = in.readLong();
        this.drive = in.readParcelable(DrivesFromHistory.Drive.class.getClassLoader());
        this.index = -1;
        this.changeSubject = PublishSubject.create();
    }

    public ProfileRecord(int type)
    {
        this();
        setType(type);
    }

    /**
     * hide() returns the stream without the subject's producer methods, so only flushChanges can
     * emit on it.
     */
    public Observable<Boolean> getChangeStream()
    {
        return this.changeSubject.hide();
    }

    /**
     * Emits at most one event per batch of changes, however many setters ran since the last flush,
     * then clears the flag so a repeated flush emits nothing.
     */
    public void flushChanges()
    {
        if ( this.dirty ) {
            this.changeSubject.onNext(true);
            this.dirty = false;
        }
    }

    /**
     * The type follows the most recently added record. A stop always overrides the current type,
     * even a drive: UNKNOWN without a name, PLACES with one. An in-transit record upgrades any
     * other type to INTRANSIT but leaves INTRANSIT and DRIVE as they are.
     */
    public void addRecord(HistoryRecord record)
    {
        this.records.add(record);

        // an in-transit record keeps an existing in-transit or drive type
        if ( record.isInTransit() ) {
            if ( this.type == RecordType.TYPE_INTRANSIT ) {
                return;
            }
            if ( this.type == RecordType.TYPE_DRIVE ) {
                return;
            }
            this.type = RecordType.TYPE_INTRANSIT;
        }
        else {
            this.type = TextUtils.isEmpty(record.name) ? RecordType.TYPE_UNKNOWN : RecordType.TYPE_PLACES;
        }
    }

    public HistoryRecord getLastRecord()
    {
        // Returns null both for a label, whose list is null, and for an empty profile.
        return (this.records != null && !this.records.isEmpty()) ? this.records.get(this.records.size() - 1) : null;
    }

    public HistoryRecord getFirstRecord()
    {
        return (this.records != null && !this.records.isEmpty()) ? this.records.get(0) : null;
    }

    /**
     * Turns this entry into a day label and drops its record list. Afterwards getRecordCount
     * returns 0 and getFirstRecord and getLastRecord return null. mergeProfiles relies on that
     * null to strip trailing labels.
     */
    public void setLabel(String label)
    {
        this.label = label;
        this.type = RecordType.TYPE_LABEL;
        assert (this.records == null || this.records.isEmpty());
        this.records = null;
        this.dirty = true;
    }

    public String getLabel()
    {
        return this.label;
    }

    /**
     * An explicitly set positive timestamp wins. Otherwise the first, newest record is used:
     * normally its end time, but its start time when a drive-like profile begins with a stop. That
     * happens when buildProfiles seeds a drive profile with the preceding stop.
     */
    public long getTimestamp()
    {
        if ( this.timestamp > 0 ) {
            return this.timestamp;
        }

        HistoryRecord record = getFirstRecord();
        if ( record != null ) {
            if ( (RecordType.TYPE_INTRANSIT == this.type || RecordType.TYPE_DRIVE == this.type
                    || RecordType.TYPE_PRE_DRIVE_FEATURE == this.type) && !record.isInTransit() ) {
                return record.getStartTime();
            }
            return record.getEndTime();
        }
        return 0;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        this.dirty = true;
    }

    /**
     * Takes the start time of the last, oldest record, so getTimestamp minus getEndTime is the
     * profile's span in milliseconds.
     */
    public long getEndTime()
    {
        HistoryRecord record = getLastRecord();
        return record != null ? record.getStartTime() : 0;
    }

    /**
     * Prefers the record's name and falls back to its address when the name is null or empty.
     * Returns null when there are no records.
     */
    public String getFirstTitle()
    {
        HistoryRecord record = getFirstRecord();
        return record != null ? TextUtils.isEmpty(record.name) ? record.getAddress() : record.name : null;
    }

    public String getLastTitle()
    {
        HistoryRecord record = getLastRecord();
        return record != null ? TextUtils.isEmpty(record.name) ? record.getAddress() : record.name : null;
    }

    public String getLastAddress1()
    {
        HistoryRecord record = getLastRecord();
        return record != null ? record.getAddress1() : null;
    }

    public String getLastAddress2()
    {
        HistoryRecord record = getLastRecord();
        return record != null ? record.getAddress2() : null;
    }

    public String getLastName()
    {
        HistoryRecord record = getLastRecord();
        return record != null ? record.name : null;
    }

    public int getRecordCount()
    {
        return this.records != null ? this.records.size() : 0;
    }

    /**
     * Returns the number of records left afterwards. It is 0 both when the list was already empty
     * and when it is null.
     */
    public int removeFirstRecord()
    {
        if ( this.records != null && !this.records.isEmpty() ) {
            this.records.remove(0);
        }
        return this.records != null ? this.records.size() : 0;
    }

    public List<HistoryRecord> getRecords()
    {
        return this.records;
    }

    /**
     * Requires a non-null record list on both this profile and the argument, so neither may be a
     * label. Records are appended after this profile's own, keeping the newest-first order when
     * the argument is older.
     */
    public void addRecords(ProfileRecord record)
    {
        this.records.addAll(record.getRecords());
    }

    @Override
    public String toString()
    {
        // Prints the numeric type and then each record on its own line. mergeProfiles builds
        // strings from this output.
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("Type ");
        builder.append(this.type);
        builder.append("\n");

        if ( this.records != null ) {
            for ( HistoryRecord record : this.records ) {
                builder.append(record.toString());
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * A null drive clears the stored drive but leaves the type unchanged. With the trip-tag
     * feature on, a drive whose tripType is set and is not DRIVE gets TYPE_PRE_DRIVE_FEATURE;
     * every other non-null drive gets TYPE_DRIVE. The profile is marked dirty in all cases.
     */
    public void applyDrive(Context context, DrivesFromHistory.Drive drive)
    {
        this.drive = drive;
        if ( this.drive != null ) {
            if ( Features.isEnabledForActiveCircle(context, "dvb-trip-tag") ) {
                if ( this.drive.tripType != null && this.drive.tripType != DriverBehavior.TripType.DRIVE ) {
                    type = RecordType.TYPE_PRE_DRIVE_FEATURE;
                }
                else {
                    type = RecordType.TYPE_DRIVE;
                }
            }
            else {
                type = RecordType.TYPE_DRIVE;
            }
        }
        this.dirty = true;
    }

    public DrivesFromHistory.Drive getDrive()
    {
        return this.drive;
    }

    /**
     * Requires at least one record, since getLastRecord returns null on an empty or label profile.
     * Forces the type to PLACES whatever it was before.
     */
    public void renameLastRecord(String newName)
    {
        getLastRecord().name = newName;
        setType(RecordType.TYPE_PLACES);
        this.dirty = true;
    }

    /**
     * Requires a non-null drive. applyDrive is the path that sets these two types together with a
     * drive, but setType can also set them without one.
     */
    public void setUserMode(DriverBehavior.UserMode userTag)
    {
        if ( this.type != RecordType.TYPE_DRIVE && this.type != RecordType.TYPE_PRE_DRIVE_FEATURE ) {
            throw new IllegalStateException("record type is invalid");
        }
        this.drive.userTag = userTag;
        this.dirty = true;
    }

    public DriverBehavior.UserMode getUserMode()
    {
        if ( this.type != RecordType.TYPE_DRIVE && this.type != RecordType.TYPE_PRE_DRIVE_FEATURE ) {
            throw new IllegalStateException("record type is invalid");
        }
        return this.drive.userTag;
    }

    /**
     * Walks from the oldest record toward the newest and returns the first one found with a
     * non-empty trip id, or null if none has one.
     */
    private HistoryRecord findLastPlacedRecord()
    {
        if ( this.records != null && !this.records.isEmpty() ) {
            int i = this.records.size() - 1;
            while ( i >= 0 ) {
                HistoryRecord thisRecord = this.records.get(i);
                if ( !TextUtils.isEmpty(thisRecord.getTripId()) ) {
                    return thisRecord;
                }
                i--;
            }
        }
        return null;
    }

    /**
     * Converts the profile record into a JSON string via the gson library.
     */
    public String toJson()
    {
        return new Gson().toJson(this, ProfileRecord.class);
    }

    /**
     * Noise profiles are dropped entirely. Labels and the first entry of an empty list are
     * appended as-is, without a day label. For other cases, a lone in-transit record is turned
     * into a stop and re-added so addRecord recomputes the type as PLACES or UNKNOWN.
     */
    public static void appendProfile(List<ProfileRecord> destination, ProfileRecord profile, Context context)
    {
        if ( isNoise(profile) ) {
            return;
        }

        if ( profile.getType() != RecordType.TYPE_LABEL && !destination.isEmpty() ) {
            if ( !Features.isEnabledForAnyCircle(context, "dvbFixOneRecordTrips") &&
                 profile.getRecordCount() == 1 ) {
                HistoryRecord singleRecord = profile.getFirstRecord();
                if ( singleRecord.isInTransit() ) {
                    // a single in-transit history record belongs to a stop
                    singleRecord.setInTransit(false);
                    profile.removeFirstRecord();
                    profile.addRecord(singleRecord);
                }
            }

            Calendar calendar = Calendar.getInstance();

            // Day keys are year times 1000 plus day of year, so day D of year Y becomes Y*1000+D.
            // Days of the year never exceed 366, so keys from different years never collide.
            calendar.setTimeInMillis(destination.get(destination.size() - 1).getTimestamp());
            int lastDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(profile.getTimestamp());
            int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

            ProfileRecord bufferRecord;
            // Today's date. When only one entry exists and the profile falls on today, a
            // label is still inserted.
            Calendar today = Calendar.getInstance();
            int currentDate = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
            // Always built, but added to the list only in the two cases below.
            bufferRecord = ProfileRecord.createAt(context, profile.getTimestamp());

            if ( destination.size() == 1 && currentDate == currentDay ) {
                // just append a label
                destination.add(bufferRecord);
            }
            else if ( lastDay != currentDay ) {
                // the day changed, so a day label goes first
                destination.add(bufferRecord);
            }
        }

        destination.add(profile);
    }

    protected static boolean isNoise(ProfileRecord record)
    {
        // very short in-transit profiles, and short ones faster than about 100 mph, are noise
        if ( RecordType.TYPE_INTRANSIT == record.getType() ) {
            // Span of the profile. For example, a 4 minute span is 240 s; covering 12000 m in that
            // time is 50 m/s. That is above 44.7 m/s, so the profile is noise. A 30 second span is
            // noise whatever the distance.
            long timeDeltaMsec = record.getTimestamp() - record.getEndTime();
            if ( timeDeltaMsec < 60 * 1000 ) {
                return true;
            }

            int distanceMtrs = HistoryRecord.computeDistance(record.getRecords());
            if ( timeDeltaMsec < 5 * 60 * 1000 && distanceMtrs / (timeDeltaMsec / 1000.0) > 44.70388888888889 ) {
                return true;
            }
        }

        return false;
    }

    /**
     * The label text comes from TimeFormatter for the given time, and setLabel marks the new
     * record dirty.
     */
    public static ProfileRecord createAt(Context context, long timestamp)
    {
        // creates a day label record
        ProfileRecord label = new ProfileRecord();
        label.setLabel(TimeFormatter.formatDayLabelUpper(context, timestamp));
        return label;
    }

    /**
     * The gap checks subtract the current record's end time from the previous record's start time,
     * so the input is read as newest first. Consecutive in-transit records are stitched into one
     * profile unless a gap or drive-id rule splits them. A stop either continues a same-place
     * profile or starts a new one. Each closed profile goes through attachDrive and appendProfile.
     */
    public static List<ProfileRecord> buildProfiles(Context context, List<HistoryRecord> records, Map<String, DrivesFromHistory.Drive> driveMap)
    {
        ArrayList<ProfileRecord> destination = new ArrayList<ProfileRecord>();
        ProfileRecord currentProfile = new ProfileRecord();
        HistoryRecord previousRecord = null;
        // previousRecordDriveId is the drive id carried along the current run of in-transit
        // records. currentProfileDriveId is the id of the record that opened the current profile
        // after a split.
        String previousRecordDriveId = null;
        String currentProfileDriveId = null;
        for ( HistoryRecord record : records ) {
            record.toString();

            if ( record.isInTransit() ) {
                boolean createNewProfile = false;
                long stitchingWindowDeviationAccommodationMsec = 10 * 60L * 1000L;
                // Fixed at 20 minutes here, before the adjustment further down. That adjustment
                // therefore changes only the deviation and id-gap values, not this window.
                long stitchingWindow = stitchingWindowDeviationAccommodationMsec * 2L;
                long driveIdGapWindow = 10 * 60L * 1000L;
                String currentRecordDriveId = null;

                if ( previousRecord == null ) {
                    currentRecordDriveId = record.getTripId();
                }
                else if ( previousRecord.isInTransit() ) {
                    // For example, if the previous record starts 50 minutes after this one ends,
                    // the delta is 50 minutes, which exceeds 20 minutes and splits the profile.
                    long previousStartTimeToRecordEndTimeDeltaMsec = previousRecord.getStartTime() - record.getEndTime();
                    if ( previousStartTimeToRecordEndTimeDeltaMsec > stitchingWindow ) {
                        createNewProfile = true;
                    }

                    boolean hasPreviousRecordDriveId = !TextUtils.isEmpty(previousRecordDriveId);
                    currentRecordDriveId = record.getTripId();
                    boolean hasCurrentRecordDriveId = !TextUtils.isEmpty(currentRecordDriveId);
                    List<HistoryRecord> nonDriveRecords = new ArrayList<HistoryRecord>();
                    // For a mapped drive whose isArity() returns true, and with the killswitch
                    // flag off, any id gap counts and the start-time deviation allowed below
                    // shrinks from 10 to 5 minutes.
                    if ( hasCurrentRecordDriveId && driveMap != null && driveMap.containsKey(currentRecordDriveId) &&
                            driveMap.get(currentRecordDriveId).isArity() &&
                            !Features.isEnabledForAnyCircle(context, "dvbArityAdjustStitchingWindowKillswitch") ) {
                        driveIdGapWindow = 0L;
                        stitchingWindowDeviationAccommodationMsec = 5 * 60L * 1000L;
                    }
                    if ( createNewProfile ) {
                        // If the record IDs are the same, still stitch the trips together
                        if ( hasPreviousRecordDriveId && hasCurrentRecordDriveId && previousRecordDriveId.equals(currentRecordDriveId) ) {
                            createNewProfile = false;
                        }
                    }
                    else if ( hasPreviousRecordDriveId && hasCurrentRecordDriveId && !previousRecordDriveId.equals(currentRecordDriveId) ) {
                        createNewProfile = true;
                    }
                    else if ( hasPreviousRecordDriveId ^ hasCurrentRecordDriveId ) {
                        if ( hasCurrentRecordDriveId ) {
                            // The id appears on this record. The split needs the gap from the
                            // profile's timestamp to exceed driveIdGapWindow. With the merge flag
                            // off, the id must also differ from the one the profile opened with;
                            // with it on, the gap alone decides.
                            if ( currentProfile.getTimestamp() - record.getEndTime() > driveIdGapWindow ) {
                                if ( Features.isEnabledForAnyCircle(context, "dvbMergeSameDriveIds")
                                        || !currentRecordDriveId.equals(currentProfileDriveId) ) {
                                    createNewProfile = true;
                                }
                            }
                        }
                        else {
                            // The id disappears on this record. The split needs the newest record
                            // with an id to start more than the allowed deviation after this
                            // record starts. The id-less records at the tail of the profile are
                            // then moved to the new profile.
                            HistoryRecord previousRecordWithDriveId = currentProfile.findLastPlacedRecord();
                            if ( previousRecordWithDriveId != null ) {
                                if ( previousRecordWithDriveId.getStartTime() - record.getStartTime() > stitchingWindowDeviationAccommodationMsec ) {
                                    createNewProfile = true;
                                }
                            }
                            if ( createNewProfile ) {
                                // trailing records without a drive id move to the new profile
                                List<HistoryRecord> historyRecords = currentProfile.getRecords();
                                int i = historyRecords.size() - 1;
                                while ( i >= 0 ) {
                                    if ( !TextUtils.isEmpty(historyRecords.get(i).getTripId()) ) {
                                        break;
                                    }
                                    // Inserting at index 0 while walking backwards keeps the moved
                                    // records in their original order.
                                    nonDriveRecords.add(0, historyRecords.remove(i));
                                    i--;
                                }
                            }
                        }
                    }
                    // The closed profile gets its drive before appendProfile, because
                    // appendProfile checks the type for noise. Nulling currentRecordDriveId clears
                    // previousRecordDriveId, so the next record is compared as if the previous one
                    // had no id.
                    if ( createNewProfile ) {
                        attachDrive(context, currentProfile, driveMap);
                        appendProfile(destination, currentProfile, context);
                        currentProfile = new ProfileRecord();
                        for ( HistoryRecord nonDriveRecord : nonDriveRecords ) {
                            currentProfile.addRecord(nonDriveRecord);
                        }
                        currentProfileDriveId = currentRecordDriveId;
                        currentRecordDriveId = null;
                    }

                    else if ( TextUtils.isEmpty(currentRecordDriveId) ) {
                        // keep the drive id across records that have none
                        currentRecordDriveId = previousRecordDriveId;
                    }
                } else {
                    // The previous record was a stop. The profile holding that stop is closed and
                    // a new one is started.
                    currentRecordDriveId = record.getTripId();
                    appendProfile(destination, currentProfile, context);
                    currentProfile = new ProfileRecord();

                    if ( previousRecord.getStartTime() <=
                            record.getEndTime() + 20 * 60L * 1000L ) {
                        // the preceding stop is close enough to join this profile
                        currentProfile.addRecord(previousRecord);
                    }
                }
                currentProfile.addRecord(record);
                previousRecordDriveId = currentRecordDriveId;
            }
            else {
                HistoryRecord lastProfileRecord = currentProfile.getLastRecord();
                if ( lastProfileRecord != null ) {
                    boolean isUnknownLocation = false;
                    if ( currentProfile.getType() == RecordType.TYPE_INTRANSIT ) {
                        // an in-transit profile always ends at a stop
                        isUnknownLocation = true;
                        // Within six hours, the profile is closed with an in-transit record built
                        // from this stop and the times lastProfileRecord.getStartTime() and one
                        // millisecond later. That gives the drive an end point at this stop.
                        if ( lastProfileRecord.getStartTime() <= record.getEndTime() + 6 * 60 * 60L * 1000L ) {
                            HistoryRecord splitRecord = new HistoryRecord(
                                    record,
                                    lastProfileRecord.getStartTime(),
                                    lastProfileRecord.getStartTime() + 1);
                            splitRecord.setInTransit(true);
                            currentProfile.addRecord(splitRecord);
                        }
                        // Attached here before the split below closes the profile, since the close
                        // path in the stop branch does not call attachDrive itself.
                        attachDrive(context, currentProfile, driveMap);
                    }
                    else {
                        // a stop joins the current profile only with the same name, nearby and within three hours
                        String lastRecordName = lastProfileRecord.name;
                        String thisRecordName = record.name;
                        float distance = record.distanceTo(lastProfileRecord);

                        if ( (TextUtils.isEmpty(lastRecordName) || !lastRecordName.equals(thisRecordName)) || distance >= 250 ) {
                            isUnknownLocation = true;
                        }
                        if ( lastProfileRecord.getStartTime() >
                                record.getEndTime() + 180 * 60L * 1000L ) {
                            // pause 3 hours or more
                            isUnknownLocation = true;
                        }
                    }

                    if ( isUnknownLocation ) {
                        appendProfile(destination, currentProfile, context);
                        currentProfile = new ProfileRecord();
                        // The new profile starts from a stop, so no drive id carries over to the
                        // next in-transit record.
                        previousRecordDriveId = null;
                    }
                }

                // Sets the timestamp even when the stop joined an existing profile, and
                // getTimestamp returns this value from then on.
                if ( previousRecord != null &&
                        previousRecord.isInTransit() &&
                        previousRecord.getStartTime() <=
                            record.getEndTime() + 6 * 60 * 60L * 1000L ) {
                    // drive start time is the start time of last in transit record
                    currentProfile.setTimestamp(previousRecord.getStartTime());
                }

                currentProfile.addRecord(record);
            }
            previousRecord = record;
        }

        // A profile that never received a record is not appended.
        HistoryRecord lastRecord = currentProfile.getLastRecord();
        if ( lastRecord != null ) {
            attachDrive(context, currentProfile, driveMap);
            appendProfile(destination, currentProfile, context);
        }

        normalizeTypes(destination);

        return destination;
    }

    private static void attachDrive(Context context, ProfileRecord profile, Map<String, DrivesFromHistory.Drive> driveMap)
    {
        // Uses the first non-empty trip id in record order, newest first. Only a drive with a
        // positive score is applied; a mapped drive with a zero or negative score is reported as a
        // metric event. Profiles that are not INTRANSIT, or a null map, are left untouched.
        if ( profile.getType() == RecordType.TYPE_INTRANSIT && driveMap != null ) {
            String traceId = null;
            for ( HistoryRecord record : profile.getRecords() ) {
                traceId = record.getTripId();
                if ( !TextUtils.isEmpty(traceId) ) {
                    break;
                }
            }

            if ( !TextUtils.isEmpty(traceId) && driveMap.containsKey(traceId) ) {
                DrivesFromHistory.Drive drive = driveMap.get(traceId);
                if ( drive != null && drive.score > 0 ) {
                    profile.applyDrive(context, drive);
                }
                else if ( drive != null ) {
                    MetricsApi.trackAnswersEvent(context, "drive-with-invalid-score", new String[0]);
                }
            }
        }
    }

    /**
     * Merges a newer batch of profile records into the existing profile records.
     *
     * @param destination  Existing profile records
     * @param lastBatch    Batch of profile records to merge in
     * @param context      App context
     */
    public static void mergeProfiles(List<ProfileRecord> destination, List<ProfileRecord> lastBatch, Context context)
    {
        // A null or empty input leaves the destination unchanged.
        if ( destination == null || lastBatch == null || lastBatch.isEmpty() ) {
            return;
        }
        // Strips trailing entries without records, such as day labels. The merge compares actual
        // history records, and the batch can bring its own label.
        while ( !destination.isEmpty() && destination.get(destination.size() - 1).getLastRecord() == null ) {
            destination.remove(destination.size() - 1);
        }

        if ( destination.isEmpty() ) {
            // first time, just add them
            destination.addAll(lastBatch);
        }
        else {
            ProfileRecord lastCurrentProfile = destination.get(destination.size() - 1);
            HistoryRecord lastCurrentHistoryRecord = lastCurrentProfile.getLastRecord();
            ProfileRecord firstNewProfile = lastBatch.get(0);
            HistoryRecord firstNewHistoryRecord = firstNewProfile.getFirstRecord();
            String record_1 = "Current last profile record\n" + lastCurrentProfile.toString();
            String record_2 = "New first profile record\n" + firstNewProfile.toString();
            String record_3 = "New first record\n" + firstNewHistoryRecord.toString();

            // The batch may start with the record that ended the previous list. If so, the
            // duplicate is removed before the two lists are compared.
            boolean isRemoveFirstRecord = lastCurrentHistoryRecord.equals(firstNewHistoryRecord);
            if ( isRemoveFirstRecord ) {
                String record_4 = "Current last record\n" + lastCurrentHistoryRecord.toString();
                if ( firstNewProfile.getType() != RecordType.TYPE_INTRANSIT ) {
                    // drop the duplicated first profile of the batch
                    lastBatch.remove(0);
                    if ( !lastBatch.isEmpty() ) {
                        firstNewProfile = lastBatch.get(0);
                        if ( firstNewProfile.getType() == RecordType.TYPE_LABEL && lastBatch.size() > 1 ) {
                            // skip a leading day label
                            firstNewProfile = lastBatch.get(1);
                        }
                        firstNewHistoryRecord = firstNewProfile.getFirstRecord();
                    }
                    else {
                        firstNewHistoryRecord = null;
                    }
                }
                else {
                    firstNewProfile.removeFirstRecord();
                    firstNewHistoryRecord = firstNewProfile.getFirstRecord();
                }
            }

            if ( firstNewHistoryRecord != null ) {
                if ( lastCurrentHistoryRecord.isInTransit() ) {
                    if ( firstNewHistoryRecord.isInTransit() ) {
                        String lastDriveId = lastCurrentHistoryRecord.getTripId();
                        String newProfileDriveId = firstNewHistoryRecord.getTripId();

                        boolean shouldMerge = false;
                        // Two in-transit ends merge when they share a non-empty drive id, or when
                        // neither has an id and the gap is under 20 minutes. Otherwise a metric
                        // records why they stayed apart.
                        if ( !TextUtils.isEmpty(lastDriveId) && lastDriveId.equals(newProfileDriveId) ) {
                            shouldMerge = true;
                        }
                        else if ( TextUtils.isEmpty(lastDriveId) && TextUtils.isEmpty(newProfileDriveId) && lastCurrentHistoryRecord.getStartTime() - firstNewHistoryRecord.getEndTime() < 20 * 60 * 1000 ) {
                            shouldMerge = true;
                        }

                        if ( shouldMerge ) {
                            lastCurrentProfile.addRecords(firstNewProfile);
                            lastBatch.remove(firstNewProfile);
                        }
                        else {
                            String reason;
                            if ( !TextUtils.isEmpty(lastDriveId) && !TextUtils.isEmpty(newProfileDriveId) && !lastDriveId.equals(newProfileDriveId) ) {
                                reason = "drives-different";
                            }
                            else if ( !(TextUtils.isEmpty(lastDriveId) ^ TextUtils.isEmpty(newProfileDriveId))) {
                                reason = "more-gap";
                            }
                            else {
                                reason = "drive-non-drive";
                            }
                            MetricsApi.trackAnswersEvent(context, "profile-new-batch-not-merged", new String[]{"reason", reason});
                        }
                    }
                }
                else {
                    // a stop followed closely by a drive becomes the drive's first record
                    if ( firstNewHistoryRecord.isInTransit() &&
                            lastCurrentHistoryRecord.getStartTime() <=
                                firstNewHistoryRecord.getEndTime() + 20 * 60 * 1000 )
                    {
                        // The stop also stays in the existing last profile.
                        firstNewProfile.records.add(0, lastCurrentHistoryRecord);
                    }
                }

                // Only the first remaining batch entry goes through appendProfile, which adds
                // noise filtering and a possible day label. The rest are appended directly below.
                if ( !lastBatch.isEmpty() ) {
                    ProfileRecord profileRecord = lastBatch.remove(0);
                    appendProfile(destination, profileRecord, context);
                }
            }

            destination.addAll(lastBatch);
            normalizeTypes(destination);
        }
    }

    /**
     * Hides the entry just before each label and every entry of type 0. An entry of type 10 is
     * hidden together with the entry before it. For example, [A, label, B] hides A. The first
     * entry is hidden only through the entry after it, never by its own type.
     */
    private static void normalizeTypes(List<ProfileRecord> destination) {
        ProfileRecord previousLastRecord = null;
        for ( int i = 0; i < destination.size(); i++ ) {
            if ( i == 0 ) {
                previousLastRecord = destination.get(i);
                continue;
            }
            ProfileRecord currentRecord = destination.get(i);
            if ( currentRecord.type == RecordType.TYPE_LABEL ) {
                previousLastRecord.setVisible(false);
            }
            else if ( currentRecord.type == 10 ) {
                previousLastRecord.setVisible(false);
                currentRecord.setVisible(false);
            }
            else if ( currentRecord.type == 0 ) {
                currentRecord.setVisible(false);
            }
            previousLastRecord = currentRecord;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must stay in the same order as the reads in the parcel constructor.
        dest.writeParcelable(this.bitmap, flags);
        dest.writeInt(this.type);
        dest.writeString(this.label);
        dest.writeTypedList(this.records);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.drive, flags);
    }

    public static final Creator<ProfileRecord> CREATOR = new Creator<ProfileRecord>()
    {
        @Override
        public ProfileRecord createFromParcel(Parcel in)
        {
            return new ProfileRecord(in);
        }

        @Override
        public ProfileRecord[] newArray(int size)
        {
            return new ProfileRecord[size];
        }
    };
}

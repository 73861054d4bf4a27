/*
 * Backs the screen that lists one member's drives for a single event type over a time window.
 * Launch parameters travel as intent extras written by putReportExtras and read back by
 * fromIntent; construction starts a member-cache subscription and publishes the type. loadEvents
 * fetches drives, builds a list of an overview total, date dividers and drive rows, keeps it in
 * driveEvents and pushes it through eventsSubject. When the opened detail screen reports trips
 * tagged as passenger, onActivityResult removes them from a distracted-type list, lowers the
 * total, and returns the collected trip ids for the caller's own result.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.network.Life360Api;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.map.profile_v2.TripMapHelper;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.cache.ReactiveCache;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

public class DriveEventListViewModel
        implements DriveEventClickListener
{
    private final Activity activity;
    private final String memberId;
    private final String circleId;
    private final long startTime;
    private final long endTime;
    private final DriveEventType eventType;


    /**
     * Trip ids tagged as passenger across every result handled so far; each response carries this
     * whole list, not just the latest ids.
     */
    private List<String> passengerTripIds;
    private Life360Api apiClient;
    /**
     * The list last published by loadEvents; it stays null until a load succeeds, and
     * addPassengerTrip edits it in place.
     */
    private List<DriveEventViewModel> driveEvents;


    /**
     * Behavior subjects replay their latest value, so views that subscribe after data arrived
     * still receive it.
     */
    private io.reactivex.subjects.BehaviorSubject<String> firstNameSubject = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<FamilyMember> memberSubject = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<DriveEventType> eventTypeSubject = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<Boolean> loadingSubject = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<List<DriveEventViewModel>> eventsSubject = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * Keys written here must match those read in fromIntent; the type is stored as a Serializable
     * and the times are stored unchanged.
     */
    public static void putReportExtras(@NonNull Intent intent, @NonNull String memberId, @NonNull String circleId,
                                       long startTime, long endTime, @NonNull DriveEventType eventType)
    {
        if (intent == null)
        {
            throw new NullPointerException("intent");
        }
        if (memberId == null)
        {
            throw new NullPointerException("memberId");
        }
        if (circleId == null)
        {
            throw new NullPointerException("circleId");
        }
        if (eventType == null)
        {
            throw new NullPointerException("eventType");
        }
        intent.putExtra("EXTRA_REPORT_MEMBER_ID", memberId);
        intent.putExtra("EXTRA_REPORT_CIRCLE_ID", circleId);
        intent.putExtra("EXTRA_EVENT_TYPE", eventType);
        intent.putExtra("EXTRA_START_TIME", startTime);
        intent.putExtra("EXTRA_END_TIME", endTime);
    }

    /**
     * Rebuilds the view model from extras written by putReportExtras. Missing times read as 0; a
     * missing id or type makes the constructor throw NullPointerException.
     */
    @NonNull
    public static DriveEventListViewModel fromIntent(@NonNull Activity activity, @NonNull Intent intent,
                                                     @NonNull io.reactivex.disposables.CompositeDisposable disposables)
    {
        if (activity == null)
        {
            throw new NullPointerException("context");
        }
        if (intent == null)
        {
            throw new NullPointerException("intent");
        }
        if (disposables == null)
        {
            throw new NullPointerException("disposables");
        }
        Preconditions.checkNotNull(intent);

        Bundle params = intent.getExtras();

        Preconditions.checkNotNull(params);

        String memberId = params.getString("EXTRA_REPORT_MEMBER_ID");
        String circleId = params.getString("EXTRA_REPORT_CIRCLE_ID");
        DriveEventType eventType = (DriveEventType)params.getSerializable("EXTRA_EVENT_TYPE");
        long startTime = params.getLong("EXTRA_START_TIME");
        long endTime = params.getLong("EXTRA_END_TIME");

        return new DriveEventListViewModel(activity, Life360Platform.getInterface(activity),
                memberId, circleId, startTime, endTime, eventType, disposables);
    }

    public DriveEventListViewModel(@NonNull Activity activity, @NonNull Life360Api apiClient,
                                   @NonNull String memberId, @NonNull String circleId, long startTime, long endTime,
                                   @NonNull DriveEventType type, io.reactivex.disposables.CompositeDisposable disposables)
    {
        if (activity == null)
        {
            throw new NullPointerException("activity");
        }
        if (apiClient == null)
        {
            throw new NullPointerException("apiClient");
        }
        if (memberId == null)
        {
            throw new NullPointerException("memberId");
        }
        if (circleId == null)
        {
            throw new NullPointerException("circleId");
        }
        if (type == null)
        {
            throw new NullPointerException("type");
        }
        this.activity = activity;
        this.apiClient = apiClient;
        this.memberId = memberId;
        this.circleId = circleId;
        // Both bounds are divided by 1000 before any request, so getUserDrivesForType receives
        // values 1000 times smaller than those passed in; e.g. 1,700,000,000,000 becomes
        // 1,700,000,000.
        this.startTime = startTime / 1000L;
        this.endTime = endTime / 1000L;
        this.eventType = type;

        passengerTripIds = new ArrayList();

        // The subscription is added to the caller's disposables, so clearing them ends member
        // updates.
        loadMemberData(disposables);
    }

    /**
     * Opens the event list with request code 100, the only code onActivityResult answers, and logs
     * the type under its metric name.
     */
    public static void start(Activity activity, String memberId, String circleId,
                             DriveEventType eventType, long startTime, long endTime)
    {
        Intent startIntent = new Intent(activity, DriveReportEventListActivity.class);
        putReportExtras(startIntent, memberId, circleId, startTime, endTime, eventType);

        Metrics.logEvent("report-events", new Object[] { "type", eventTypeMetricName(eventType) });

        activity.startActivityForResult(startIntent, 100);
    }

    /**
     * Maps each type to the name sent with the "report-events" metric; distracted becomes
     * "phone-usage", and a type outside the four cases yields an empty string.
     */
    private static String eventTypeMetricName(DriveEventType eventType)
    {
        String typeString = "";
        switch (eventType)
        {
            case HARD_BRAKING:
                typeString = "hard-braking";
                break;
            case SPEEDING:
                typeString = "speeding";
                break;
            case RAPID_ACCELERATION:
                typeString = "rapid-acceleration";
                break;
            case DISTRACTED:
                typeString = "phone-usage";
                break;
        }
        return typeString;
    }

    private void loadMemberData(io.reactivex.disposables.CompositeDisposable disposables)
    {
        // Watches the cached entry for this circle and member, asking for the first name and
        // avatar; every change pushes the new first name and then the member itself.
        disposables.add(FamilyMemberCache.getInstance(activity).edit2()
                .setKeys(new String[] { "firstName", "avatar" })
                .setValue(null)
                .setKey(FamilyMemberCache.makeKey(circleId, memberId))
                .execute()
                .subscribe(new Consumer()
                {
                    public void accept(Object object)
                            throws Exception
                    {
                        onChange((ReactiveCache.Change)object);
                    }

                    public void onChange(ReactiveCache.Change<FamilyMember> memberChange)
                            throws Exception
                    {
                        firstNameSubject.onNext(memberChange.getNewValue().getFirstName());
                        memberSubject.onNext(memberChange.getNewValue());
                    }
                }));

        // The type never changes, so it is published once here.
        eventTypeSubject.onNext(eventType);
    }

    /**
     * Each stream is one of the subjects seen as an Observable, so subscribers get the latest
     * value first.
     */
    public Observable<FamilyMember> getMemberStream()
    {
        return memberSubject;
    }

    public Observable<String> getFirstNameStream()
    {
        return firstNameSubject;
    }

    public Observable<DriveEventType> getEventTypeStream()
    {
        return eventTypeSubject;
    }

    public Observable<List<DriveEventViewModel>> getEventsStream()
    {
        return eventsSubject;
    }

    public Observable<Boolean> getLoadingStream()
    {
        return loadingSubject;
    }


    /**
     * A second call while a load is running returns Single.never(), which neither emits nor fails.
     * The loading flag turns true as soon as this method runs, not on subscription, and only the
     * returned Single's doFinally turns it back to false, so callers must subscribe to what they
     * get.
     */
    public Single<List<DriveEventViewModel>> loadEvents()
    {
        if ((loadingSubject.hasValue()) && (loadingSubject.getValue().booleanValue()))
        {
            return Single.never();
        }
        loadingSubject.onNext(Boolean.valueOf(true));

        // The request runs on the io scheduler; results become list items and are stored and
        // published before the caller sees them, while errors are logged and still passed on to
        // the caller.
        return apiClient.getUserDrivesForType(circleId, memberId, startTime, endTime, eventType
                .name()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function()
                {

                    public List<DriveEventViewModel> toEventItems(DrivesFromHistory drivesFromHistory)
                            throws Exception
                    {
                        return buildEventItems(drivesFromHistory.drives);
                    }

                    public Object apply(Object object)
                            throws Exception
                    {
                        return toEventItems((DrivesFromHistory)object);
                    }
                }).doOnSuccess(new Consumer()
                {
                    public void storeEvents(List<DriveEventViewModel> eventItems)
                            throws Exception
                    {
                        driveEvents = eventItems;
                        eventsSubject.onNext(eventItems);
                    }

                    public void accept(Object object)
                            throws Exception
                    {
                        storeEvents((List)object);
                    }
                }).doOnError(new Consumer()
                {
                    public void logLoadError(Throwable throwable)
                            throws Exception
                    {
                        // Wrapping makes getMessage() return the cause's toString(), so the log
                        // gets text even when the throwable has no message of its own.
                        Exception ex = new Exception(throwable);

                        L360Log.logError("DriveEventListViewModel", ex.getMessage(), ex);
                    }

                    public void accept(Object object)
                            throws Exception
                    {
                        logLoadError((Throwable)object);
                    }
                })
                .doFinally(new Action()
                {
                    public void run()
                            throws Exception
                    {
                        loadingSubject.onNext(Boolean.valueOf(false));
                    }
                });
    }


    /**
     * The tapped item's title is passed on as the trip id to open its detail; addPassengerTrip
     * matches ids against the same title.
     */
    @Override
    public void onEventClick(@NonNull DriveEventViewModel eventViewModel)
    {
        if (eventViewModel == null)
        {
            throw new NullPointerException("eventViewModel");
        }
        Metrics.logEvent("report-details", new Object[0]);

        TripMapHelper.openTransitDetailByIds(activity, eventViewModel.getTitle(), circleId, memberId);
    }

    /**
     * Shows a one-button dialog whose title, text and metric name depend on the event type. For
     * speeding, 80.0 is formatted by UnitConverter.formatSpeedTruncated and the result fills both
     * placeholders of the message.
     */
    public void showExplanationDialog()
    {
        int titleId = 0;
        String messageText = "";
        String eventName = "";
        switch (eventType)
        {
            case HARD_BRAKING:
                messageText = activity.getString(R.string.rapid_braking_explanation);
                titleId = R.string.hard_braking;
                eventName = "hard_brake";
                break;
            case SPEEDING:
                String formatTruncated = UnitConverter
                        .formatSpeedTruncated(activity, 80.0D);
                messageText = String
                        .format(activity.getString(R.string.high_speed_explanation), new Object[] { formatTruncated, formatTruncated });

                titleId = R.string.high_speed;
                eventName = "high_speed";
                break;
            case RAPID_ACCELERATION:
                messageText = activity.getString(R.string.rappid_acceleration_explanation);
                titleId = R.string.rapid_accel;
                eventName = "rapid_accel";
                break;
            case DISTRACTED:
                messageText = activity.getString(R.string.phone_usage_explanation);
                titleId = R.string.phone_usage;
                eventName = "phone_usage";
        }
        Metrics.logEvent("drive-event-info", new Object[] { "type", eventName });

        new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageText)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sorts the drives in place by ascending start time, then builds the display list: the
     * overview total at index 0, a date divider before the first drive of each day, and one row
     * per drive. With drives at Monday 09:00, Monday 17:00 and Tuesday 08:00 the result is
     * overview, Monday divider, drive, drive, Tuesday divider, drive, and the overview's total is
     * the sum of the three rows' getOrder(). A null list gives an empty list with no overview.
     */
    private List<DriveEventViewModel> buildEventItems(List<DrivesFromHistory.Drive> drives)
    {
        if (drives == null)
        {
            return new ArrayList();
        }
        Collections.sort(drives, new Comparator()
        {
            public int compareStartTimes(DrivesFromHistory.Drive d1, DrivesFromHistory.Drive d2)
            {
                return Long.compare(d1.getStartTime(), d2.getStartTime());
            }

            public int compare(Object o1, Object o2)
            {
                return compareStartTimes((DrivesFromHistory.Drive)o1, (DrivesFromHistory.Drive)o2);
            }
        });
        // Starting at epoch time makes the first drive, in any year after 1970, compare as later,
        // so the list opens with a divider.
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(0L);

        Calendar driveCal = Calendar.getInstance();

        List<DriveEventViewModel> eventItems = new ArrayList();

        int totalEventCount = 0;
        for (DrivesFromHistory.Drive drive : drives)
        {
            // Passenger drives are left out only from the distracted list; the other types still
            // show them.
            if ((drive.getUserTag() == DriverBehavior.UserMode.PASSENGER) && (this.eventType == DriveEventType.DISTRACTED))
                continue;
            driveCal.setTimeInMillis(drive.getStartTime());
            // A drive on a later day of the year, or in a later year, starts a new divider; drives
            // on the same day share one.
            if ((driveCal.get(Calendar.DAY_OF_YEAR) > lastCal.get(Calendar.DAY_OF_YEAR)) || (driveCal.get(Calendar.YEAR) > lastCal.get(Calendar.YEAR)))
            {
                eventItems.add(new DriveEventViewModel(driveCal.getTime()));
            }
            lastCal.setTime(driveCal.getTime());

            DriveEventViewModel eventItem = toViewModel(drive);
            eventItems.add(eventItem);

            totalEventCount += eventItem.getOrder();
        }
        // Inserted last at index 0 so it sits ahead of every divider; addPassengerTrip and
        // subtractFromTotal rely on this position.
        eventItems.add(0, new DriveEventViewModel(totalEventCount, this.eventType));

        return eventItems;
    }

    /**
     * Picks the drive's count field matching the event type; start and end times go straight into
     * Date as milliseconds, and the trip id goes in alongside the count.
     */
    @NonNull
    private DriveEventViewModel toViewModel(DrivesFromHistory.Drive drive)
    {
        int eventCount = 0;
        switch (eventType)
        {
            case HARD_BRAKING:
                eventCount = drive.hardBrakingCount;
                break;
            case SPEEDING:
                eventCount = drive.speedingCount;
                break;
            case RAPID_ACCELERATION:
                eventCount = drive.rapidAccelerationCount;
                break;
            case DISTRACTED:
                eventCount = drive.distractedCount;
        }
        return new DriveEventViewModel(activity, eventType,
                new Date(drive.getStartTime()),
                new Date(drive.getEndTime()),
                drive.distance,
                drive.tripId,
                eventCount);
    }

    /**
     * Only request code 100 is handled; any other gives null. For that code the result is always a
     * fresh Intent, filled only when the detail screen returned RESULT_OK with a passenger tag, in
     * which case each returned trip id goes through addPassengerTrip.
     */
    public Intent onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Intent intent = null;
        if (requestCode == 100)
        {
            Intent responseData = new Intent();
            if (resultCode == Activity.RESULT_OK)
            {
                if ((data != null) && (((TransitDetailViewModel.UserTagMode)data
                        .getSerializableExtra("DATA_TAG_MODE")).equals(TransitDetailViewModel.UserTagMode.PASSENGER)))
                {
                    String[] tripIds = data.getStringArrayExtra("DATA_TRIP_IDS");
                    for (String tripId : tripIds)
                    {
                        addPassengerTrip(responseData, tripId);
                    }
                }
            }
            intent = responseData;
        }
        return intent;
    }

    /**
     * Finds the row whose title equals tripId, remembering the last divider seen before it, then
     * counts the rows under that divider up to the next one. The id is kept only if a row matched;
     * for the distracted type that row is also removed, along with its divider when it was the
     * day's only drive, and the overview total is lowered.
     */
    private void addPassengerTrip(Intent responseData, String tripId)
    {
        int dateIndex = -1;
        int eventIndex = -1;
        boolean isOnlyTripForDay = true;

        if ((driveEvents != null) && (tripId != null))
        {
            int i;
            for (i = 0; i < driveEvents.size(); i++)
            {
                DriveEventViewModel event = driveEvents.get(i);
                if (event.getType().equals(DriveEventViewModel.Type.DATE_DIVIDER))
                {
                    dateIndex = i;
                }
                else if (tripId.equals(event.getTitle()))
                {
                    eventIndex = i;
                    break;
                }
            }
            // Tracing the loop: with one drive under the divider, count goes from 1 to 2 and the
            // flag stays true; a second drive reaches the check with count 2 and clears it.
            int count = 1;

            // Count the items under the same date divider to see whether the divider can go as well
            i = dateIndex+1;
            while((i < driveEvents.size()) && (driveEvents.get(i).getType() != DriveEventViewModel.Type.DATE_DIVIDER))
            {
                if (count > 1) isOnlyTripForDay = false;
                i++;
                count++;
            }
        }
        if (eventIndex != -1 )
        {
            if (eventType == DriveEventType.DISTRACTED)
            {
                // The drive comes out before its divider; since the divider has the lower index,
                // dateIndex still points at it afterwards.
                DriveEventViewModel removedItem = driveEvents.remove(eventIndex);
                if ((isOnlyTripForDay) && (dateIndex != -1))
                {
                    driveEvents.remove(dateIndex);
                }
                subtractFromTotal(removedItem);
                // The same list instance, now edited, is published again.
                eventsSubject.onNext(driveEvents);
            }
            passengerTripIds.add(tripId);
        }
        // Every call writes all ids collected so far, so the last call's response holds the
        // complete set.
        if (!passengerTripIds.isEmpty())
        {
            responseData.putExtra("DATA_TAG_MODE", TransitDetailViewModel.UserTagMode.PASSENGER);
            String[] tripIds = passengerTripIds.toArray(new String[passengerTripIds.size()]);
            responseData.putExtra("DATA_TRIP_IDS", tripIds);
        }
    }

    /**
     * Replaces the overview at index 0 with one whose total is lowered by the removed row's
     * getOrder(); e.g. a total of 7 and a row of 3 leave 4.
     */
    private void subtractFromTotal(DriveEventViewModel item)
    {
        DriveEventViewModel totalItem = driveEvents.remove(0);
        driveEvents.add(0, new DriveEventViewModel(totalItem.getOrder() - item.getOrder(), totalItem.getEventType()));
    }
}

/*
 * Holds the state behind the weekly drive report: the member and circle ids, the week shown, and
 * RxJava subjects. The subjects carry the week selector, week stats, totals, per-type chart data,
 * the loading flag, errors and the member. Construction looks up the member and publishes the
 * current week's selector. loadWeek then fetches stats for a week index on the io scheduler,
 * converts them to DriveReportData and pushes the parts into the subjects. Index 0 is the current
 * week and larger indices go further back. Static helpers launch the report screen with request
 * code 100, which handleActivityResult later matches to reload the week.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.models.gson.DriveReportStats;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.network.Life360Api;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.cache.ReactiveCache;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.BehaviorSubject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DriveReportViewModel implements Parcelable, DriveReportWeekSource {

    public static final Parcelable.Creator<DriveReportViewModel> CREATOR = new Parcelable.Creator<DriveReportViewModel>() {
        @Override
        public DriveReportViewModel createFromParcel(Parcel source) {
            return new DriveReportViewModel(source);
        }

        @Override
        public DriveReportViewModel[] newArray(int size) {
            return new DriveReportViewModel[size];
        }
    };
    private final String memberId;
    private final String circleId;

    /**
     * Stays -1 until a week is chosen; the public constructor sets it to 0 and each successful
     * load stores the loaded index.
     */
    private int weekIndex = -1;

    private final BehaviorSubject<DriveReportWeekSelectorInfo> weekInfoSubject = BehaviorSubject.create();
    private final BehaviorSubject<WeekDriveStats> reportSubject = BehaviorSubject.create();
    private final BehaviorSubject<DriveReportTotals> summarySubject = BehaviorSubject.create();
    private final BehaviorSubject<DriveEventChartData> eventItemsSubject = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create();
    /**
     * A PublishSubject, so a subscriber gets only messages emitted after it subscribes, plus
     * memberError when getErrors puts it first.
     */
    private PublishSubject<String> errorSubject = PublishSubject.create();
    private String memberError;
    private BehaviorSubject<FamilyMember> memberSubject = BehaviorSubject.create();

    private Life360Api api;

    private Context context;
    private long startTime;
    private long endTime;

    /**
     * Starts the Drive Report screen.
     */
    public static void start(final Activity activity, String memberId, String circleId) {
        final Intent intent = new Intent(activity, DriveReportActivity.class);
        putExtras(intent, memberId, circleId);

        Metrics.logEvent("report-open");

        // Request code 100 is the one handleActivityResult accepts.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Starts the Drive Report screen from a URI.
     */
    public static void startFromUri(final Activity activity, Uri uri) {
        // getQueryParameter gives null for a missing key, so a URI without these parameters starts
        // the screen with null ids.
        String memberId = uri.getQueryParameter("uuid");
        String circleId = uri.getQueryParameter("circle");
        final Intent intent = new Intent(activity, DriveReportActivity.class);
        putExtras(intent, memberId, circleId);

        Metrics.logEvent("report-open");

        MainMapActivity.startActivityWithFlags(activity, intent);
    }

    public static void putExtras(Intent intent, String memberId, String circleId) {
        intent.putExtra("EXTRA_REPORT_MEMBER_ID", memberId);
        intent.putExtra("EXTRA_REPORT_CIRCLE_ID", circleId);
    }

    public DriveReportViewModel(Context context, String memberId, String circleId,
        Life360Api platformInterface) {
        this.memberId = memberId;
        this.circleId = circleId;
        this.api = platformInterface;
        this.context = context;

        // Runs before emitCurrentWeek, so the member or memberError is settled before the week
        // selector is first published.
        loadMember(context);
        emitCurrentWeek(context);
    }

    /**
     * Restores only the two ids and the week index, read in the order writeToParcel writes them;
     * the subjects start empty, and context and api are not set here.
     */
    protected DriveReportViewModel(Parcel in) {
        this.memberId = in.readString();
        this.circleId = in.readString();
        this.weekIndex = in.readInt();
    }

    public static DriveReportViewModel fromIntent(Context context, Intent intent) {
        Preconditions.checkNotNull(intent);
        Bundle extras = intent.getExtras();
        Preconditions.checkNotNull(extras);
        String memberId = extras.getString("EXTRA_REPORT_MEMBER_ID");
        String circleId = extras.getString("EXTRA_REPORT_CIRCLE_ID");

        return new DriveReportViewModel(context, memberId, circleId,
            Life360Platform.getInterface(context));
    }

    private void loadMember(Context context) {
        FamilyMember member = CirclesManager.getInstance(context).getFamilyMember(circleId, memberId);
        if (member != null) {
            // The member is written to the shared cache, and the cache's new value, not the
            // looked-up object, is fed into memberSubject.
            FamilyMemberCache.getInstance(context).edit2().setObject(member).execute()
                .map(ReactiveCache.Change::getNewValue)
                .subscribe(memberSubject);
        } else {
            // With no member found, this message is later put first by getErrors.
            memberError = context.getString(R.string.plus_generic_error);
        }
    }

    private void emitCurrentWeek(Context context) {
        weekIndex = 0;
        // Titled with the this-week string, forward disabled and back enabled, which matches what
        // buildWeekInfo gives for index 0.
        DriveReportWeekSelectorInfo weekInfo = new DriveReportWeekSelectorInfo(context.getString(R.string.this_week),
            false, true);
        weekInfoSubject.onNext(weekInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberId);
        dest.writeString(this.circleId);
        dest.writeInt(this.weekIndex);
    }

    @Override
    public Single<DriveReportData> loadWeek(DriveReportWeekSelectorDirection direction) {
        // FORWARD subtracts one and BACKWARD adds one; for example, index 2 moved FORWARD requests
        // week 1.
        int newWeekIndex = weekIndex + direction.getOffset();
        Metrics.logEvent("report-week-back");
        return loadWeek(newWeekIndex);
    }

    public Single<DriveReportData> loadWeek(int weekIndex) {
        // Do not do anything if a request is already in progress
        if (loadingSubject.hasValue() && loadingSubject.getValue()) {
            // While a load is in flight the caller gets a Single that never emits, so repeated
            // presses start only one request.
            return Single.never();
        }

        // Set before the request so the guard above blocks overlapping calls; the success and
        // error paths both reset it to false.
        loadingSubject.onNext(true);

        return api.getDrivingStats(circleId, memberId, weekIndex)
            // Process the reports
            .subscribeOn(Schedulers.io())
            .map((DriveReportStats stats) -> new DriveReportData(context, stats))
            // Transfer the report content into subjects
            .doOnSuccess(data -> {
                // Cleared first so that loading ends even when the label check below returns
                // early.
                loadingSubject.onNext(false);
                // With a non-null label nothing is published, and weekIndex, startTime and endTime
                // keep their previous values.
                if (data.getLabel() != null) {
                    return;
                }

                reportSubject.onNext(data.getWeekStats());
                summarySubject.onNext(data.getSummary());
                // Each chart item is pushed on its own, so subscribers get one emission per entry.
                for (DriveEventChartData eventChartData: data.getEventStats()) {
                    eventItemsSubject.onNext(eventChartData);
                }

                weekInfoSubject.onNext(buildWeekInfo(data, weekIndex));
                // The index and date range are set only after publishing, so openEventList uses
                // the range of the last week shown.
                this.weekIndex = weekIndex;
                this.startTime = data.getStartDate().getTime();
                this.endTime = data.getEndDate().getTime();
            })
            // Log exceptions
            .doOnError(throwable -> {
                // Wrapping keeps the original throwable as the cause of the logged exception.
                Exception exception = new Exception(throwable);
                L360Log.logError("DriveReportViewModel", exception.getMessage(), exception);
                loadingSubject.onNext(false);
            })
            .onErrorReturn(throwable -> {
                // Errors never reach the subscriber: the user-facing message goes to errorSubject,
                // and a DriveReportData built from the throwable's message is returned instead.
                errorSubject.onNext(context.getString(R.string.plus_generic_error));
                return new DriveReportData(throwable.getMessage());
            });
    }

    /**
     * Worked example: an end time at the start of the last day plus 86,400,000 ms minus 60,000 ms
     * gives 23:59 of that day.
     */
    public void openEventList(Activity activity, DriveEventType type) {
        // Extend the end time to the last minute of the end day
        DriveEventListViewModel.start(activity, memberId, circleId, type,
            startTime,
            endTime + DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS);
    }

    private DriveReportWeekSelectorInfo buildWeekInfo(DriveReportData data, int weekIndex) {
        String text;

        if (weekIndex > 0) {
            // Past weeks get a range of two month-abbreviation-and-day dates formatted in US
            // English, while index 0 uses the localized this-week string.
            DateFormat sdf = new SimpleDateFormat("MMM dd", Locale.US);
            text = sdf.format(data.getStartDate()) + " - " + sdf.format(data.getEndDate());
        } else {
            text = context.getString(R.string.this_week);
        }

        // Forward is allowed once at least one week back, and back is allowed below index 3; index
        // 3 gives forward true and back false, so the selector reaches weeks 0 to 3.
        return new DriveReportWeekSelectorInfo(text,
            weekIndex > 0,
            weekIndex < 3);
    }

    public Intent handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore request codes from other requests
        if (requestCode != 100) {
            return null;
        }

        // Ignore cancelled activities
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }

        // Data must be available
        if (data == null) {
            return null;
        }

        // An instance that never loaded a week (-1) reloads the current week.
        weekIndex = weekIndex == -1 ? 0 : weekIndex;

        // The reload's result is published through the subjects, while this method returns the
        // child screen's intent itself.
        loadWeek(weekIndex).subscribe(new SingleObserver<DriveReportData>() {
            Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                this.disposable = d;
            }

            @Override
            public void onSuccess(DriveReportData driveReportData) {
                disposable.dispose();
            }

            @Override
            public void onError(Throwable e) {
                errorSubject.onNext(context.getString(R.string.plus_generic_error));
            }
        });

        // Return back the data received from the activity
        return data;
    }
    
    public Observable<DriveReportWeekSelectorInfo> getWeekInfo() {
        return weekInfoSubject;
    }
    
    public Observable<WeekDriveStats> getReports() {
        return reportSubject;
    }
    
    public Observable<DriveReportTotals> getSummaries() {
        return summarySubject;
    }

    public Observable<DriveEventChartData> getEventItems() {
        return eventItemsSubject;
    }
    
    public Observable<Boolean> getLoading() {
        return loadingSubject.defaultIfEmpty(false);
    }
    
    public Observable<String> getErrors() {
        // When the member lookup failed, every subscriber first receives that message and then the
        // live errors.
        return memberError != null ? errorSubject.startWith(memberError) : errorSubject;
    }

    public Observable<FamilyMember> getMember() {
        return memberSubject;
    }
}

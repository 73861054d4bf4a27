/*
 * Feeds a safety dashboard from reactive streams of the active circle, its emergency contacts, a
 * member's location and the circle's weekly drive report. The constructors turn those sources and
 * per-circle feature flags into ready-made streams, such as an accepted-contact count, a crime
 * count near the member and a drive summary. bind then subscribes the view to all of them, and
 * every view callback is delivered on the injected scheduler. Each bind step clears its own
 * CompositeDisposable before adding new subscriptions, so binding again replaces the old
 * subscriptions instead of stacking them.
 */
package com.miritec.koko.safety_dashboard.presenter;

import android.app.Application;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.utilities.DateRangeUtils;
import com.miritec.koko.utilities.MapZoomUtils;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.driver_report_store.WeeklyDriveReportEntity;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.utils360.Optional;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SafetyDashboardPresenter {

    private static final String logTag = SafetyDashboardPresenter.class.getSimpleName();

    /**
     * Active circle stream. bindCircleData, bindMemberAndDriveData and each circle-derived stream
     * subscribe to it separately.
     */
    private final Observable<CircleEntity> circles;
    private final Observable<List<EmergencyContactEntity>> emergencyContacts;
    /**
     * Scheduler on which every view callback runs, applied with observeOn just before each
     * subscribe.
     */
    private final Scheduler scheduler;

    /**
     * Derived streams are built by the private constructor or passed straight in, and are only
     * subscribed once a bind method runs.
     */
    private final Observable<Boolean> crashDetectionSkuEnabled;
    private final Observable<Boolean> leadGenEnabled;
    private final Observable<Integer> crimeCount;
    private final Observable<DriveSummary> driveSummaries;

    // Subscriptions so we can fetch/cancel data as needed
    private final CompositeDisposable circleSubscriptions;
    private final CompositeDisposable crashSubscriptions;
    private final CompositeDisposable crimeSubscriptions;
    /**
     * Holds the avatar, drive summary and lead-gen subscriptions together, so one clear in
     * bindMemberAndDriveData drops all three.
     */
    private final CompositeDisposable avatarSubscriptions;

    public SafetyDashboardPresenter(final Application application,
            Scheduler scheduler,
            Observable<CircleEntity> circles,
            Flowable<List<EmergencyContactEntity>> emergencyContacts,
            CrimesUtil crimesUtil,
            Flowable<MemberEntity> members,
            DriveReportRepository repository) {
        // Backs FeatureFlags with Features lookups keyed by circle id, so each flag is evaluated
        // again for every circle the streams see.
        this(application,
                scheduler,
                circles,
                emergencyContacts,
                crimesUtil,
                members,
                repository,
                new FeatureFlags() {

                    @Override
                    public boolean isCrashDetectionSkuEnabled(String circleId) {
                        return Features.isEnabled(application, "skuCrashDetection", circleId);
                    }

                    @Override
                    public boolean isLeadGenEnabled(String circleId) {
                        return Features.isEnabled(application, "leadGenQ119", circleId);
                    }

                    @Override
                    public boolean isDriveReportRedesignEnabled(String circleId) {
                        return Features.isEnabled(application, "driveReportRedesign", circleId);
                    }
                });
    }

    private SafetyDashboardPresenter(final Application application,
            Scheduler scheduler,
            Observable<CircleEntity> circles,
            Flowable<List<EmergencyContactEntity>> emergencyContacts,
            CrimesUtil crimesUtil,
            Flowable<MemberEntity> members,
            DriveReportRepository repository,
            FeatureFlags featureFlags) {
        // The crime API choice is read once here for the circle active at construction, and a
        // later circle switch does not change it.
        this(scheduler,
                circles,
                emergencyContacts.toObservable(),
                observeCrashDetectionSku(circles, featureFlags),
                observeLeadGenEnabled(circles, featureFlags),
                countCrimeIncidents(members,
                        crimesUtil,
                        Features.isEnabledForActiveCircle(application,
                                "kokoCrimeReportsOneYear")),
                driveSummaryStream(circles,
                        repository,
                        featureFlags)
        );
    }

    /**
     * Takes finished streams, so each dashboard value can be fed from any source; nothing is
     * subscribed until a bind method runs.
     */
    SafetyDashboardPresenter(Scheduler scheduler,
            Observable<CircleEntity> circles,
            Observable<List<EmergencyContactEntity>> emergencyContacts,
            Observable<Boolean> crashDetectionSkuEnabled,
            Observable<Boolean> leadGenEnabled,
            Observable<Integer> crimeCount,
            Observable<DriveSummary> driveSummaries) {
        this.circles = circles;
        this.emergencyContacts = emergencyContacts;
        this.scheduler = scheduler;

        this.crashDetectionSkuEnabled = crashDetectionSkuEnabled;
        this.leadGenEnabled = leadGenEnabled;
        this.crimeCount = crimeCount;
        this.driveSummaries = driveSummaries;

        this.circleSubscriptions = new CompositeDisposable();
        this.crashSubscriptions = new CompositeDisposable();
        this.crimeSubscriptions = new CompositeDisposable();
        this.avatarSubscriptions = new CompositeDisposable();
    }

    /**
     * The view must implement all four view types, and each bind step manages only its own
     * disposable group.
     */
    public <T extends CircleDashboardView & CrashDetectionView & CrimeView & DriveReportView> void bind(T view) {
        bindCircleData(view);
        bindCrashDetection(view);
        bindCrimeIncidents(view);
        bindMemberAndDriveData(view);
    }

    void bindCircleData(CircleDashboardView view) {
        // Disposes the subscriptions from any earlier bind before adding new ones.
        circleSubscriptions.clear();
        circleSubscriptions.add(circles.observeOn(scheduler).subscribe(circle -> view.setCircleName(circle.getName())));
        // Counts contacts whose accepted value is exactly 1; for contacts with values 1, 0 and 1
        // the view gets 2. The map runs before observeOn, so counting happens on the upstream
        // thread.
        circleSubscriptions.add(emergencyContacts.map(contacts -> {
            int count = 0;
            for (EmergencyContactEntity contact : contacts) {
                if (contact.getAccepted() == 1) {
                    count++;
                }
            }
            return count;
        }).observeOn(scheduler).subscribe(view::setEmergencyContactCount));
    }

    void bindCrashDetection(CrashDetectionView view) {
        // Crash detection state comes from observeCrashDetectionSku and is already free of
        // repeated values.
        crashSubscriptions.clear();
        crashSubscriptions.add(crashDetectionSkuEnabled.observeOn(scheduler)
                .subscribe(view::setCrashDetectionEnabled));
    }

    void bindCrimeIncidents(CrimeView view) {
        crimeSubscriptions.clear();
        crimeSubscriptions.add(crimeCount
                .observeOn(scheduler)
                .subscribe(view::setNumCrimeIncidents));
    }

    /**
     * Re-evaluates the lead-gen flag for each circle id, and distinctUntilChanged drops repeats.
     * Circles A(true), B(true), C(false) produce only true, then false.
     */
    static Observable<Boolean> observeLeadGenEnabled(
            Observable<CircleEntity> circles,
            FeatureFlags featureFlags) {
        return circles.map(Entity::getId)
                .map(Identifier::getValue)
                .map(featureFlags::isLeadGenEnabled)
                .distinctUntilChanged();
    }

    /**
     * Same pattern as observeLeadGenEnabled, using the crash detection flag instead.
     */
    static Observable<Boolean> observeCrashDetectionSku(
            Observable<CircleEntity> circles,
            FeatureFlags featureFlags) {
        return circles.map(Entity::getId)
                .map(Identifier::getValue)
                .map(featureFlags::isCrashDetectionSkuEnabled)
                .distinctUntilChanged();
    }

    /**
     * Members without a location are dropped. Each location becomes a search box of
     * CRIME_INITIAL_SEARCH_RADIUS around the point, and an equal box in a row is skipped so it is
     * not fetched again. The result is the size of the crime list from that single paged request.
     */
    static Observable<Integer> countCrimeIncidents(Flowable<MemberEntity> members, CrimesUtil crimesUtil, boolean newCrimeApi) {
        return members.map(member -> Optional.ofNullable(member.getLocation()))
                // ignore those missing location data
                .compose(Optional.OptionalTransformer.create())
                .map((MemberLocation location) -> new LatLng(location.getLatitude(), location.getLongitude()))
                .map(latLng -> MapZoomUtils.boundsAroundPoint(latLng, CrimesUtil.CRIME_INITIAL_SEARCH_RADIUS))
                .distinctUntilChanged()
                .switchMap(bounds -> {
                    // switchMap cancels an in-flight request when the member moves to a new box,
                    // so a stale count never arrives after a newer one.
                    return crimesForBounds(crimesUtil, bounds, newCrimeApi);
                })
                .map(CrimesEntity::getCrimes)
                .map(List::size)
                .toObservable();
    }

    /**
     * Emits a summary only for circles with the drive report redesign flag on. Switching to a
     * circle with the flag off emits nothing, so the view keeps the previous circle's numbers.
     */
    static Observable<DriveSummary> driveSummaryStream(Observable<CircleEntity> circles,
            DriveReportRepository repository,
            FeatureFlags featureFlags) {
        return circles.map(Entity::getId)
                .map(Identifier::getValue)
                .distinctUntilChanged()
                .switchMap(activeCircleId -> {
                    // An empty inner stream when the flag is off; switchMap still disposes the
                    // earlier circle's fetch.
                    return Observable.just(activeCircleId)
                            .filter(featureFlags::isDriveReportRedesignEnabled)
                            .flatMap(enabledCircleId -> repository.getCircleWeeklyAggregateReport(enabledCircleId, 0).toObservable());
                })
                .cast(WeeklyDriveReportEntity.class)
                .map(DriveSummary::fromWeeklyReport);
    }

    /**
     * Passes the box corners in the order maxLat, minLon, minLat, maxLon and picks the time window
     * by API.
     */
    private static Flowable<CrimesEntity> crimesForBounds(CrimesUtil crimesUtil, LatLngBounds bounds, boolean newCrimeApi) {
        double maxLat = bounds.northeast.latitude;
        double minLon = bounds.southwest.longitude;
        double minLat = bounds.southwest.latitude;
        double maxLon = bounds.northeast.longitude;
        Calendar now = Calendar.getInstance(Locale.US);
        if (!newCrimeApi) {
            // a 30 day range that ends one hour ago
            now.getTime();
            // With a current time of 14:30, the end is 13:30 and, after the 30-day step back, the
            // start is 13:30 thirty days earlier.
            now.add(Calendar.HOUR, -1);
            Date endTime = now.getTime();
            now.add(Calendar.DAY_OF_MONTH, -30);
            return crimesUtil.getCrimes(maxLat, minLon, minLat, maxLon, now.getTime(), endTime, CrimesUtil.CRIMES_PAGE_SIZE);
        } else {
            // Drops the time of day, leaving midnight today in the default time zone, as the base
            // for the thirty-day range.
            GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            Pair<Date, Date> thirtyDays = DateRangeUtils.getLastThirtyDays(today);
            // end of the range moved back by one hour
            return crimesUtil.getCrimes(maxLat, minLon, minLat, maxLon, thirtyDays.first,
                    new Date(thirtyDays.second.getTime() - 3600000L), CrimesUtil.CRIMES_PAGE_SIZE, 0);
        }

    }

    /**
     * All three subscriptions here share avatarSubscriptions and are replaced together on rebind.
     */
    void bindMemberAndDriveData(DriveReportView view) {
        avatarSubscriptions.clear();
        avatarSubscriptions.add(circles
                .observeOn(scheduler)
                .map(CircleEntity::getMembers)
                .map(members -> {
                    ArrayList<AvatarBitmapBuilder.AvatarBitmapInfo> infoList = new ArrayList<>();
                    // Colors follow list position, so reordering the members changes their colors,
                    // and every avatar is marked ACTIVE.
                    for (int i = 0, membersSize = members.size(); i < membersSize; i++) {
                        MemberEntity member = members.get(i);
                        infoList.add(new AvatarBitmapBuilder.AvatarBitmapInfo(member.getAvatar(), member.getFirstName(), AvatarColors.getColor(i),
                                AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE));
                    }
                    return infoList;
                })
                .subscribe(view::setAvatars));

        // Pushes the three summary values in a fixed order for each emitted summary.
        avatarSubscriptions.add(driveSummaries
                .observeOn(scheduler)
                .subscribe(summary -> {
                    view.setDistanceTraveled(summary.getDistanceTraveled());
                    view.setTotalDrives(summary.getTotalDrives());
                    view.setMaxSpeed(summary.getMaxSpeed());
                }));

        avatarSubscriptions.add(leadGenEnabled.observeOn(scheduler)
                .subscribe(leadGenEnabled -> {
                    // A true lead-gen value shows loading and a false one shows the error state.
                    if (leadGenEnabled) {
                        view.showLoading();
                    } else {
                        view.showError();
                    }
                }));
    }

    /**
     * Immutable weekly drive totals, compared by value.
     */
    static class DriveSummary {
        private final double distanceTraveled;
        private final int totalDrives;
        private final double maxSpeed;

        DriveSummary(double distanceTraveled, int totalDrives, double maxSpeed) {
            this.distanceTraveled = distanceTraveled;
            this.totalDrives = totalDrives;
            this.maxSpeed = maxSpeed;
        }

        double getDistanceTraveled() {
            return distanceTraveled;
        }

        int getTotalDrives() {
            return totalDrives;
        }

        double getMaxSpeed() {
            return maxSpeed;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DriveSummary)) {
                return false;
            }
            DriveSummary that = (DriveSummary) o;
            // Double.compare makes NaN equal to NaN and treats 0.0 and -0.0 as different, unlike
            // ==.
            return Double.compare(that.getDistanceTraveled(), getDistanceTraveled()) == 0
                    && getTotalDrives() == that.getTotalDrives()
                    && Double.compare(that.getMaxSpeed(), getMaxSpeed()) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(getDistanceTraveled(), getTotalDrives(), getMaxSpeed());
        }

        /**
         * Copies the weekly summary's distance, trip count and top speed unchanged, so the units
         * are those of the summary entity.
         */
        static DriveSummary fromWeeklyReport(WeeklyDriveReportEntity weeklyReport) {
            WeeklyDriveReportEntity.SummaryEntity summary = weeklyReport.getWeeklyDriveSummary();
            return new DriveSummary(summary.getTotalDistanceMeters(),
                    summary.getTotalTrips(),
                    summary.getTopSpeedMetersPerSecond());
        }
    }

    /**
     * Flag checks keyed by circle id, which lets the presenter re-evaluate them whenever the
     * active circle changes.
     */
    interface FeatureFlags {
        boolean isCrashDetectionSkuEnabled(String circleId);

        boolean isLeadGenEnabled(String circleId);

        boolean isDriveReportRedesignEnabled(String circleId);
    }
}

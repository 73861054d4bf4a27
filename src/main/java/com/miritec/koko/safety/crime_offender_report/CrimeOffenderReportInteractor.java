/*
 * Drives a crimes and offenders report screen: it keeps a search box of map coordinates, fetches
 * crimes and offenders for it through CrimesUtil and OffendersUtil, turns the results into view
 * models and hands them to the presenter. Two crime modes exist, chosen by oneYearEnabled: a
 * rolling 30-day window whose end time walks backwards, and a month pager (monthsAgo from -1 to
 * 12) that requests numbered pages. Results arrive through RxJava chains whose doOnNext steps
 * update the shared crimes, crimeItems, offenders and offenderItems before the subscriber reads
 * them back. After construction the search box changes only in redoSearch, which copies the
 * current box that map movement and location taps keep updating. onStart creates optionsPresenter
 * and mapController, which tab loading and refreshMap then use.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.R2;
import com.miritec.koko.map.OptionsMapPresenter;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.safety.crime_offender_report.crime_offender_details.CrimeOffenderDetailFragment;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapController;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.koko.utilities.DateRangeUtils;
import com.miritec.koko.utilities.MapZoomUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.safety.items.CrimeViewModel;
import com.miritec.safety.items.NoSafetyDataViewModel;
import com.miritec.safety.items.OffenderViewModel;
import com.miritec.safety.viewmodel.CrimeDetailViewModel;
import com.miritec.safety.viewmodel.OffenderDetailViewModel;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.offender.OffenderEntity;
import com.miritec.safety.model_store.offender.OffendersEntity;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.safety.model_store.util.OffendersUtil;
import com.miritec.utils360.Optional;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CrimeOffenderReportInteractor extends BaseInteractor<CrimeOffenderReportRouter>
{
    /**
     * Fallback center for the initial search box: the constructor uses a box of
     * CRIME_INITIAL_SEARCH_RADIUS around it when the location stream completes without emitting a
     * bounds value.
     */
    public static final LatLng defaultCenter = new LatLng(37.77083214452664,-122.39869572222233);

    /**
     * Search box used by every crime and offender request; after construction it changes only in
     * redoSearch, which copies the current* values into it.
     */
    Double northLat;
    Double westLng;
    Double southLat;
    Double eastLng;
    /**
     * Latest box from map movement or a current-location tap; it becomes the search box only when
     * redoSearch runs, and hasBoundsChanged compares the two sets.
     */
    Double currentNorthLat;
    Double currentWestLng;
    Double currentSouthLat;
    Double currentEastLng;
    private final CrimeOffenderReportPresenter reportView;
    /**
     * Bounds around the member's shared location, replayed so each later subscriber (the
     * constructor, onStart, subscribeBoundsChanges) gets the latest value at once.
     */
    private Flowable<LatLngBounds> boundsObservable;
    private final OffendersUtil offendersUtil;
    private final CrimesUtil crimesUtil;
    private final Context context;
    /**
     * Offender pages held, computed as total offenders divided by offendersPageSize and used as
     * the next page number to request.
     */
    private int offendersPageCount;
    /**
     * How many offenders the last paged response added over the previous total; hasMoreOffenders
     * compares it with offendersPageSize.
     */
    private int offendersLoaded;
    /**
     * Offender page size, set to 50 in the constructor; crimesPageSize instead comes from
     * PageSize.
     */
    public int offendersPageSize;
    int crimesPageSize;
    private AnalyticsTracker analytics;
    /**
     * Chooses between the month-paged crime mode and the rolling 30-day mode; loadSelectedTab also
     * uses it to pick paged offender loading.
     */
    private boolean oneYearEnabled;
    /**
     * Wraps the crimes page size passed to the second constructor; defaultPageSize gives 50.
     */
    static class PageSize
    {
        int size;

        public PageSize(int size)
        {
            this.size = size;
        }

        public static PageSize defaultPageSize()
        {
            return new PageSize(50);
        }
    }
    /**
     * Rows shown in the crimes list; the field is final and is only cleared and refilled, so the
     * same list object is kept throughout.
     */
    public final List<CrimeViewModel> crimeItems;
    public final List<CrimesEntity.CrimeEntity> crimes;

    /**
     * Offender rows; unlike crimeItems this field is reassigned to each response's list.
     */
    public List<OffenderViewModel> offenderItems;
    public List<OffenderEntity> offenders;
    /**
     * Query window; in the rolling mode processCrimes moves crimesEndTime back after each load,
     * and an end equal to or before the start means nothing is left to load.
     */
    public Date crimesStartTime;
    public Date crimesEndTime;
    int selectedTab = 0;
    /**
     * Month offset for the one-year mode: -1 means the last thirty days, 0 the current month,
     * higher values months further back; onNextMonth and onPreviousMonth keep it within -1..12.
     */
    protected int monthsAgo = -1;

    /**
     * Reads the one-year flag for the active circle under the kokoCrimeReportsOneYear feature key
     * and uses the default crimes page size.
     */
    protected CrimeOffenderReportInteractor(Context context,
                                            Scheduler subscribeScheduler,
                                            Scheduler observeScheduler,
                                            CrimeOffenderReportPresenter reportView,
                                            CrimesUtil crimesUtil,
                                            OffendersUtil offendersUtil,
                                            Flowable<MemberEntity> shareLocationObservable,
                                            AnalyticsTracker analytics,
                                            EventBus activityDelegate) {
        this(context, subscribeScheduler, observeScheduler, reportView, crimesUtil, offendersUtil,
                shareLocationObservable, analytics, activityDelegate,
                Features.isEnabledForActiveCircle(context, "kokoCrimeReportsOneYear"),
                PageSize.defaultPageSize());

    }

    /**
     * Stores collaborators, registers itself with the presenter and builds the member-bounds
     * stream. The initial search box comes from blockingFirst, which blocks the calling thread
     * until the first member bounds arrive and uses the box around defaultCenter only if the
     * stream completes without emitting. backend sets oneYearEnabled.
     */
    protected CrimeOffenderReportInteractor(Context context,
                                    Scheduler subscribeScheduler,
                                    Scheduler observeScheduler,
                                    CrimeOffenderReportPresenter reportView,
                                    CrimesUtil crimesUtil,
                                    OffendersUtil offendersUtil,
                                    Flowable<MemberEntity> shareLocationObservable,
                                    AnalyticsTracker analytics,
                                    EventBus activityDelegate,
                                    boolean backend,
                                    PageSize pageSize)
    {
        super(subscribeScheduler, observeScheduler);
        this.context = context;
        this.reportView = reportView;
        this.crimesUtil = crimesUtil;
        this.offendersUtil = offendersUtil;
        this.analytics = analytics;
        this.activityDelegate = activityDelegate;
        crimeItems = new ArrayList<>();
        crimes = new ArrayList<>();
        offenderItems = new ArrayList<>();
        offenders = new ArrayList<>();
        reportView.setInteractor(this);
        // Each member update becomes an optional location, is unwrapped to a MemberLocation and
        // turned into a CRIME_INITIAL_SEARCH_RADIUS box; replay(1).autoConnect() shares one
        // upstream subscription and hands the last box to late subscribers.
        boundsObservable = shareLocationObservable
                .map(CrimeOffenderReportInteractor::toMemberLocation)
                .compose(Optional.OptionalTransformer.create())
                .map(CrimeOffenderReportInteractor::toLatLng)
                .map(CrimeOffenderReportInteractor::toBounds)
                .replay(1)
                .autoConnect();
        LatLngBounds bounds = boundsObservable.blockingFirst(MapZoomUtils.boundsAroundPoint(defaultCenter ,CrimesUtil.CRIME_INITIAL_SEARCH_RADIUS));
        northLat = bounds.northeast.latitude;
        westLng = bounds.southwest.longitude;
        southLat = bounds.southwest.latitude;
        eastLng = bounds.northeast.longitude;
        // The current box starts equal to the search box, so hasBoundsChanged stays false until
        // the map or a location tap moves it.
        currentNorthLat = northLat;
        currentWestLng = westLng;
        currentSouthLat = southLat;
        currentEastLng = eastLng;
        offendersPageCount = 0;
        offendersLoaded = 0;
        offendersPageSize = 50;
        this.oneYearEnabled = backend;
        this.crimesPageSize = pageSize.size;
    }

    private static Optional<MemberLocation> toMemberLocation(MemberEntity member) throws Exception
    {
        return Optional.ofNullable(member.getLocation());
    }

    private static LatLng toLatLng(MemberLocation location) throws Exception
    {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private static LatLngBounds toBounds(LatLng center) throws Exception
    {
        return MapZoomUtils.boundsAroundPoint(center, CrimesUtil.CRIME_INITIAL_SEARCH_RADIUS);
    }


    /**
     * Shows a single loading row before the request. In the rolling mode the window ends one hour
     * before now and starts 30 days before that end; at noon, for example, end is 11:00 today and
     * start is 11:00 thirty days earlier.
     */
    private void loadInitialCrimes()
    {
        crimeItems.add(CrimeViewModel.LOADING);
        showCrimes(crimeItems);
        if (oneYearEnabled)
        {
            loadCrimesForMonth();
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            calendar.add(Calendar.HOUR, -1);
            crimesEndTime = calendar.getTime();
            calendar.add(Calendar.DATE, -30);
            crimesStartTime = calendar.getTime();
            loadCrimes(northLat,
                    westLng,
                    southLat,
                    eastLng,
                    crimesStartTime,
                    crimesEndTime);
        }

    }

    /**
     * Shows a loading row, then fetches all offenders in the search box in one unpaged request;
     * used when the one-year mode is off.
     */
    private void loadInitialOffenders()
    {
        offenderItems.add(OffenderViewModel.LOADING);
        showOffenders(offenderItems);
        loadOffenders(new LatLng(northLat,westLng),new LatLng(southLat,eastLng));
    }

    /**
     * The response replaces offenders and offenderItems in doOnNext steps before onOffendersLoaded
     * runs. observeOn comes first, so those field writes run on the observe scheduler, while
     * subscribeOn still decides where the request is subscribed.
     */
    public void loadOffenders(LatLng topLeft, LatLng bottomRight)
    {
        String message = "loadOffenders topLeft= " + topLeft + " bottomRight= " + bottomRight;
        addDisposable(offendersUtil.getOffenders(topLeft, bottomRight)
                .observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler())
                .map(OffendersEntity::getOffenders)
                .doOnNext(this::setOffenders)
                .map(this::toOffenderItems)
                .doOnNext(this::setOffenderItems)
                .subscribe(this::onOffendersLoaded, this::onOffendersError)
        );
    }

    private void setOffenders(@NonNull List<OffenderEntity> entities) throws Exception
    {
        offenders = entities;
    }

    private void setOffenderItems(@NonNull List<OffenderViewModel> items) throws Exception
    {
        offenderItems = items;
    }

    /**
     * Reads the offenderItems field set one step earlier rather than the argument; an empty
     * response shows the no-offenders panel.
     */
    private void onOffendersLoaded(@NonNull List<OffenderViewModel> items) throws Exception {
        clearHeader();
        if (offenderItems.isEmpty())
        {
            showNoOffenders();
        }
        else
        {
            showOffenders(offenderItems);
        }
    }

    /**
     * error.getMessage() is sent under the http-status-code key and can be null for a Throwable
     * without a message.
     */
    private void onOffendersError(@NonNull Throwable error) throws Exception {
        MetricsApi.trackEvent(context, "crime-report-error", new Object[]{"report", "offenders", "http-status-code", error.getMessage()});
        showOffendersError();
    }

    /**
     * Rolling-mode paging. Returns false without a request when canLoadMoreCrimes says the window
     * is used up. Otherwise a trailing cell of type 0 is replaced by one loading cell, and the
     * same start is requested again with the end time processCrimes moved back.
     */
    public boolean loadMoreCrimes()
    {
        if (!canLoadMoreCrimes(crimes))
        {
            return false;
        }
        CrimeViewModel lastItem = crimeItems.get(crimeItems.size() - 1);
        if (lastItem.getCellType() == 0)
        {
            crimeItems.remove(crimeItems.size() - 1);
        }
        crimeItems.add(CrimeViewModel.LOADING);
        showCrimes(crimeItems);
        loadCrimes(northLat,
                westLng,
                southLat,
                eastLng,
                crimesStartTime,
                crimesEndTime);
        MetricsApi.trackEvent(context, "crime-report-load-more", new Object[]{"report", "crimes"});
        return true;
    }
    /**
     * Month-mode paging: swaps a trailing type-0 cell for a loading cell and requests page
     * crimePageCount + 1 of the current month range. Requires crimeItems to be non-empty, since it
     * reads the last element.
     */
    public void loadNextCrimePage()
    {
        CrimeViewModel lastItem = crimeItems.get(crimeItems.size() - 1);
        if (lastItem.getCellType() == 0)
        {
            crimeItems.remove(crimeItems.size() - 1);
        }
        crimeItems.add(CrimeViewModel.LOADING);
        showCrimes(crimeItems);

        loadCrimesPage(northLat,
                westLng,
                southLat,
                eastLng,
                crimesStartTime,
                crimesEndTime, crimePageCount + 1 );
    }


    /**
     * Requests one numbered page of crimesPageSize crimes; applyCrimePage must run before
     * buildCrimeItems because toCrimeItems reads hasMoreCrimes, through canLoadMoreCrimes, to
     * decide on the trailing cell.
     */
    public void loadCrimesPage(Double northLat, Double westLng, Double southLat, Double eastLng, Date start, Date end, int pageNumber)
    {
        String message = "loadCrimes start= " + start + " end= " + end + " pageNumber = " + pageNumber;
        addDisposable(crimesUtil.getCrimes(northLat, westLng, southLat, eastLng, start, end, crimesPageSize, pageNumber)
                .observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler())
                .map(CrimeOffenderReportInteractor::extractCrimes)
                .doOnNext(this::applyCrimePage)
                .map(this::buildCrimeItems)
                .doOnNext(this::setCrimeItems)
                .subscribe(this::onCrimeItemsLoaded, this::onCrimePageError));
    }

    private static List extractCrimes(@NonNull CrimesEntity entity) throws Exception
    {
        return entity.getCrimes();
    }

    /**
     * Treats the response as the full list so far: more pages exist only when it grew by exactly
     * one page. With 50 held and a page size of 50, a response of 100 sets hasMoreCrimes to true
     * and 80 sets it to false. The comparison needs the old size, so it runs before clear(); the
     * held list is then replaced, not appended to.
     */
    private void applyCrimePage(@NonNull List<CrimesEntity.CrimeEntity> crimes) throws Exception
    {
        String message = "loadedCrimes = " + crimes.size() +" current crimes: "+this.crimes.size();
        this.hasMoreCrimes = crimes.size() == this.crimes.size() + crimesPageSize;
        this.crimes.clear();
        this.crimes.addAll(crimes);
    }

    /**
     * Ignores its argument and builds rows from this.crimes, which applyCrimePage has just filled
     * with the same response.
     */
    private List buildCrimeItems(@NonNull List<CrimesEntity.CrimeEntity> crimes) throws Exception
    {
        return toCrimeItems(this.crimes);

    }

    private void setCrimeItems(@NonNull List<CrimeViewModel> items) throws Exception
    {
        crimeItems.clear();
        crimeItems.addAll(items);
    }

    /**
     * Derives the page count by integer division of the held crimes by the page size, for example
     * 120 / 50 = 2, which loadNextCrimePage then adds one to.
     */
    private void onCrimeItemsLoaded(@NonNull List<CrimeViewModel> items) throws Exception
    {
        String message = "#Crimes= " + crimeItems.size() +" crimesEndTime= " + crimesEndTime;
        crimePageCount = this.crimes.size()/crimesPageSize;
        if (crimeItems.isEmpty())
        {
            showNoCrimes();
        }
        else
        {
            showCrimes(crimeItems);
        }
    }
    private void onCrimePageError(@NonNull Throwable error) throws Exception
    {
        L360Log.e("COReportInteractor", "Failed to load page: "+error.toString());
        showCrimeError();
        MetricsApi.trackEvent(context, "crime-report-error", new Object[]{"report", "crimes", "http-status-code", error.getMessage()});
    }

    /**
     * Rolling-mode request for up to CRIMES_PAGE_SIZE crimes between start and end; processCrimes
     * moves crimesEndTime before replaceCrimes swaps the list, so buildCrimeItemsAfterLoad already
     * sees the new end time when it decides on the trailing cell.
     */
    public void loadCrimes(Double northLat, Double westLng, Double southLat, Double eastLng, Date start, Date end)
    {
        String message = "loadCrimes start= " + start + " end= " + end;
        addDisposable(crimesUtil.getCrimes(northLat, westLng, southLat, eastLng, start, end, CrimesUtil.CRIMES_PAGE_SIZE)
                .observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler())
                .map(this::processCrimes)
                .doOnNext(this::replaceCrimes)
                .map(this::buildCrimeItemsAfterLoad)
                .doOnNext(this::replaceCrimeItems)
                .subscribe(this::onCrimesLoadFinished, this::onCrimesLoadError));
    }

    /**
     * Compares the response with the list still held. If it grew by less than CRIMES_PAGE_SIZE,
     * end is set to start, so canLoadMoreCrimes then returns false; otherwise end moves to one
     * minute before the timestamp of the last crime in the response. With 0 held and a full page
     * whose last crime is at 10:30, the next end is 10:29.
     */
    private List processCrimes(@NonNull CrimesEntity entity) throws Exception
    {
        List<CrimesEntity.CrimeEntity> crimes = entity.getCrimes();
        if (crimes.size() - this.crimes.size() < CrimesUtil.CRIMES_PAGE_SIZE)
        {
            crimesEndTime = crimesStartTime;
        }
        else
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(crimes.get(crimes.size() - 1).getTimeStamp());
            cal.add(Calendar.MINUTE,-1);
            crimesEndTime = cal.getTime();

        }
        return crimes;
    }
    private void replaceCrimes(@NonNull List<CrimesEntity.CrimeEntity> crimes) throws Exception
    {
        this.crimes.clear();
        this.crimes.addAll(crimes);
    }

    /**
     * Like buildCrimeItems, builds rows from this.crimes, which replaceCrimes has just filled.
     */
    private List buildCrimeItemsAfterLoad(@NonNull List<CrimesEntity.CrimeEntity> crimes) throws Exception
    {
        return toCrimeItems(this.crimes);

    }

    private void replaceCrimeItems(@NonNull List<CrimeViewModel> items) throws Exception
    {
        crimeItems.clear();
        crimeItems.addAll(items);
    }

    /**
     * Refreshes the header title after every rolling-mode load, then shows the rows or, for an
     * empty list, the no-crimes panel.
     */
    private void onCrimesLoadFinished(@NonNull List<CrimeViewModel> items) throws Exception
    {
        String message = "#Crimes= " + crimeItems.size() +" crimesEndTime= " + crimesEndTime;
        updateHeaderTitle();
        if (crimeItems.isEmpty())
        {
            showNoCrimes();
        }
        else
        {
            showCrimes(crimeItems);
        }
    }

    private void onCrimesLoadError(@NonNull Throwable error) throws Exception
    {
        showCrimeError();
        MetricsApi.trackEvent(context, "crime-report-error", new Object[]{"report", "crimes", "http-status-code", error.getMessage()});
    }

    /**
     * In the rolling mode: false once the end time is not after the start; true while nothing is
     * held; otherwise true only while the last held crime is later than the start. In the month
     * mode it returns hasMoreCrimes from the last page.
     */
    private boolean canLoadMoreCrimes(List<CrimesEntity.CrimeEntity> crimes)
    {
        if (!oneYearEnabled)
        {
            if(crimesEndTime.compareTo(crimesStartTime) <= 0)
            {
                return false;
            }
            else if (crimes.size() == 0)
            {
                return true;
            }
            else
            {
                return crimes.get(crimes.size() -1).getTimeStamp().compareTo(crimesStartTime) > 0;
            }
        }
        else
        {
            return hasMoreCrimes;
        }

    }
    /**
     * Set by applyCrimePage and reset to true by loadCrimesForMonth; read only in the month mode.
     */
    boolean hasMoreCrimes;
    /**
     * Pages held, recomputed after each month-mode page and reset to 0 for a new month or by
     * clearLists.
     */
    int crimePageCount;

    /**
     * Builds one row per crime plus a trailing EMPTY row when the list is non-empty and more can
     * be loaded; an empty list never gets it, so the callers' empty check shows the no-crimes
     * panel.
     */
    private List<CrimeViewModel> toCrimeItems(List<CrimesEntity.CrimeEntity> crimes)
    {
        List<CrimeViewModel> items = new ArrayList<>();
        for (CrimesEntity.CrimeEntity crime : crimes)
            items.add(new CrimeViewModel(context, crime));
        if (!crimes.isEmpty() && canLoadMoreCrimes(crimes))
            items.add(CrimeViewModel.EMPTY);
        return items;
    }

    /**
     * One row per offender with no trailing row; used by the unpaged offender load.
     */
    private List<OffenderViewModel> toOffenderItems(List<OffenderEntity> offenders)
    {
        List<OffenderViewModel> offenderItems = new ArrayList<>();
        for (OffenderEntity offender : offenders)
            offenderItems.add(new OffenderViewModel(offender));
        return offenderItems;
    }

    /**
     * Follows current-location taps; onStop disposes it but keeps the reference, while the detail
     * views dispose it and set it to null.
     */
    private io.reactivex.disposables.Disposable boundsSubscription;
    /**
     * Latest member-location bounds from boundsObservable; refreshMap checks whether the current
     * box lies inside them.
     */
    private LatLngBounds visibleBounds;
    /**
     * Created in onStart together with optionsPresenter; centerMap and setMapEnabled skip their
     * work while optionsPresenter is still null.
     */
    private CrimeOffenderMapController mapController;
    private OptionsMapPresenter<CrimeOffenderMapController> optionsPresenter;

    /**
     * Creates the map view through the router, then shows loading, builds the tabs and loads tab 0
     * before wiring the streams. Map bounds and both kinds of marker taps are handled only while
     * reportView.isMapLoading() returns true. The last call pushes the search box to the map
     * controller.
     */
    @Override
    public void onStart()
    {
        optionsPresenter = getRouter().createView();
        getRouter().initMapOptions();
        mapController = optionsPresenter.getInteractor();
        resetView();
        setupTabs();
        loadSelectedTab();
        // Listens on the event bus under id 27 for a bundle carrying the tab translation value;
        // onStop unsubscribes this object.
        activityDelegate.subscribe(27, CrimeOffenderReportInteractor.this, this::onTranslationYChanged);
        // withLatestFrom emits only once its other source has a value, so member bounds are
        // wrapped in Optional and started with empty, letting map moves before any member location
        // pass with an empty zoom state. LATEST keeps only the newest bounds when the subscriber
        // falls behind.
        addDisposable(mapController.getBounds()
                .filter(bounds -> shouldHandleMapMove(bounds))
                .toFlowable(BackpressureStrategy.LATEST)
                .withLatestFrom(boundsObservable.map(x -> Optional.of(x)).startWith(Optional.<LatLngBounds>empty()), CrimeOffenderReportInteractor::toBoundsState)
                .subscribe(this::onBoundsStateChanged, CrimeOffenderReportInteractor::logMapMovementError));
        // The cast to the marker class comes after the instanceof filter, so only items of that
        // class reach it.
        addDisposable(mapController.getMapItems()
                .filter((MapItem mapItem) -> isCrimeMapItem(mapItem))
                .filter(mapItem -> shouldHandleCrimeClick(mapItem))
                .cast(CrimeMarkerSource.CrimeMarker.class)
                .subscribe(this::onCrimeMarkerClicked, e -> logCrimeClickError(e)));
        addDisposable(mapController.getMapItems()
                .filter((MapItem mapItem) -> isOffenderMapItem(mapItem))
                .filter(mapItem -> shouldHandleOffenderClick(mapItem))
                .cast(OffenderMapDataSource.OffenderMarkerItem.class)
                .subscribe(this::onOffenderMarkerClicked, e -> logOffenderClickError(e)));
        addDisposable(boundsObservable.subscribe(this::setVisibleBounds));
        addDisposable(reportView.observeMapPaddingUpdates()
                .subscribe(this::applyMapPadding));
        // Current-location taps followed before the last stop are followed again.
        if (boundsSubscription != null)
        {
            subscribeBoundsChanges();
        }
        mapController.onBoundsChanged(northLat, westLng, southLat, eastLng);
    }

    private void onTranslationYChanged(final Bundle bundle) throws Exception
    {
        int translationY = bundle.getInt("KEY_SAFETY_TAB_TRANSLATION_Y");
        reportView.handleTabSelected(translationY);
    }

    /**
     * Ignores the bounds and gates on reportView.isMapLoading(); both marker-tap streams use the
     * same gate.
     */
    private boolean shouldHandleMapMove(LatLngBounds mapItem) throws Exception
    {
        return reportView.isMapLoading();
    }

    /**
     * Pairs the map's bounds with the latest member-location bounds, empty until the member stream
     * emits.
     */
    private static BoundsState toBoundsState(LatLngBounds userBounds, Optional<LatLngBounds> zoomState) throws Exception
    {
        return new BoundsState(userBounds, zoomState);
    }

    private static void logMapMovementError(Throwable t) throws Exception
    {
        L360Log.logError("COReportInteractor", "user map movement error", t);
    }

    private static boolean isCrimeMapItem(MapItem mapItem) throws Exception
    {
        return mapItem instanceof CrimeMarkerSource.CrimeMarker;
    }

    private boolean shouldHandleCrimeClick(MapItem mapItem) throws Exception
    {
        return reportView.isMapLoading();
    }

    private static void logCrimeClickError(Throwable t) throws Exception
    {
        L360Log.logError("COReportInteractor", "crime map item click error", t);
    }

    private static boolean isOffenderMapItem(MapItem mapItem) throws Exception
    {
        return mapItem instanceof OffenderMapDataSource.OffenderMarkerItem;
    }

    private boolean shouldHandleOffenderClick(MapItem mapItem) throws Exception
    {
        return reportView.isMapLoading();
    }

    private static void logOffenderClickError(Throwable t) throws Exception
    {
        L360Log.logError("COReportInteractor", "offender map item click error", t);
    }

    private void setVisibleBounds(LatLngBounds bounds) throws Exception
    {
        visibleBounds = bounds;
    }

    private void applyMapPadding(CrimeOffenderReportView.MapPadding padding) throws Exception
    {
        mapController.onPaddingChanged(padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom());
    }

    /**
     * The reference is kept after dispose, which is how the non-null check in onStart knows taps
     * were being followed.
     */
    @Override
    public void onStop() {
        super.onStop();
        activityDelegate.unsubscribe(CrimeOffenderReportInteractor.this);
        if (boundsSubscription != null)
        {
            boundsSubscription.dispose();
        }
    }

    /**
     * Keeps at most one tap subscription by disposing the previous one first. Each tap emits the
     * latest member-location bounds and ignores the tap value; a tap before any member bounds
     * exist is dropped by withLatestFrom.
     */
    private void subscribeBoundsChanges()
    {
        if (boundsSubscription != null)
        {
            boundsSubscription.dispose();
        }
        boundsSubscription = reportView.observeCurrentUserLocationClicks()
                .toFlowable(BackpressureStrategy.LATEST)
                .withLatestFrom(boundsObservable, CrimeOffenderReportInteractor::selectBounds)
                .subscribe(this::onBoundsChanged);
    }

    private static LatLngBounds selectBounds(Object click, LatLngBounds memberLocation) throws Exception
    {
        return memberLocation;
    }

    /**
     * Makes the member box the current box, moves the map to it and returns the sheet to its
     * no-data state with the map shown; the search box stays unchanged until redoSearch.
     */
    private void onBoundsChanged(LatLngBounds bounds) throws Exception
    {
        currentNorthLat = bounds.northeast.latitude;
        currentWestLng = bounds.southwest.longitude;
        currentSouthLat = bounds.southwest.latitude;
        currentEastLng = bounds.northeast.longitude;
        optionsPresenter.getInteractor().onBoundsChanged(currentNorthLat, currentWestLng, currentSouthLat, currentEastLng);
        reportView.centerMap();
        reportView.setSheetNoDataState();
        reportView.showMap();
    }

    private void updateHeaderTitle()
    {
        reportView.showDialog(null, getHeaderTitle());
    }

    private void resetView()
    {
        reportView.showLoading();
    }

    /**
     * Passing null for both arguments clears the header, as done for the offenders tab.
     */
    private void clearHeader()
    {
        reportView.showDialog(null, null);
    }

    /**
     * The crime panels share the handcuffs, assault and money-bag drawables and differ only in
     * title and description; the offender panels below use the offender drawables the same way.
     */
    private void showCrimeError()
    {
        NoSafetyDataViewModel data = new NoSafetyDataViewModel(
                R2.drawable.ic_handcuffs,
                R2.drawable.ic_assault,
                R2.drawable.ic_money_bag,
                context.getString(R2.string.crime_offender_error_title),
                context.getString(R2.string.crime_offender_error_description));
        reportView.showNoDataPillar(data);
    }

    private void showNoCrimes()
    {
        NoSafetyDataViewModel data = new NoSafetyDataViewModel(
                R2.drawable.ic_handcuffs,
                R2.drawable.ic_assault,
                R2.drawable.ic_money_bag,
                context.getString(R2.string.crime_no_data_title),
                context.getString(R2.string.crime_no_data_description));
        reportView.showNoDataPillar(data);
    }

    private void showOffendersError()
    {
        NoSafetyDataViewModel data = new NoSafetyDataViewModel(
                R2.drawable.ic_offender_history,
                R2.drawable.ic_offender,
                R2.drawable.ic_offender_navigation,
                context.getString(R2.string.crime_offender_error_title),
                context.getString(R2.string.crime_offender_error_description)
        		);
        reportView.showNoDataPillar(data);
    }

    private void showNoOffenders()
    {
        NoSafetyDataViewModel data = new NoSafetyDataViewModel(
        		R2.drawable.ic_offender_history,
                R2.drawable.ic_offender,
                R2.drawable.ic_offender_navigation,
                context.getString(R2.string.offender_no_data_title),
                context.getString(R2.string.offender_no_data_description)
                );
        reportView.showNoDataPillar(data);
    }

    /**
     * In month mode the pager flags follow monthsAgo: hasOlder is false only at 12 and hasNewer
     * false only at -1, so monthsAgo 3 offers both.
     */
    private void showCrimes(final List<CrimeViewModel> crimeItems)
    {
        if (oneYearEnabled)
        {
            boolean hasOlder = monthsAgo < 12;
            boolean hasNewer = monthsAgo > -1;
            reportView.showPillarData(crimeItems, hasOlder, hasNewer);
        }
        else
        {
            reportView.showCrimesPillar(crimeItems);
        }
    }

    private void showOffenders(final List<OffenderViewModel> offenderItems)
    {
        reportView.showOffendersPillar(offenderItems);
    }

    /**
     * monthsAgo -1 uses the general header, 0 the this-month string, and any other value the month
     * name DateRangeUtils gives for that offset; outside month mode the general header is used
     * every time.
     */
    private String getHeaderTitle()
    {
        if (oneYearEnabled)
        {
            if(monthsAgo == -1)
            {
                return context.getString(R2.string.crime_pillar_header);
            }
            else if (monthsAgo == 0)
            {
                return context.getString(R2.string.this_month);
            }
            else
            {
                return DateRangeUtils.getMonthName(Locale.getDefault(),monthsAgo);
            }
        }
        else
        {
            return context.getString(R2.string.crime_pillar_header);
        }
    }

    /**
     * Stores the tab id before loadSelectedTab branches on it; ids other than 0 and 1 only hide
     * the loading state.
     */
    public void onTabSelected(TabModel tab)
    {
        selectedTab = tab.getId();
        showTabBar();
        loadSelectedTab();
    }

    /**
     * Each tab fetches only when its entity list is empty and otherwise redisplays the cached
     * rows, so switching tabs does not refetch; redoSearch clears the lists to force a reload. Tab
     * 0 shows the module layers and tab 1 the report layers.
     */
    private void loadSelectedTab()
    {
        clearReportView();
        if (selectedTab == 0)
        {
            showCrimeMode();
            updateHeaderTitle();
            if (crimes.isEmpty()){
                loadInitialCrimes();
            }
            else
            {
                showCrimes(crimeItems);
            }
            MetricsApi.trackEvent(context, "crime-report-list-viewed", new Object[]{"report", "crimes"});
        }
        else if (1 == selectedTab)
        {
            showOffenderMode();
            clearHeader();
            if (offenders.isEmpty()){
                if (oneYearEnabled){
                    loadOffendersForMonth();
                }
                else{
                    loadInitialOffenders();
                }
            }
            else
            {
                showOffenders(offenderItems);
            }
            MetricsApi.trackEvent(context, "crime-report-list-viewed", new Object[]{"report", "offenders"});
        }
    }

    private void showCrimeMode()
    {
        mapController.showModuleLayers();
    }
    private void showOffenderMode()
    {
        mapController.showReportLayers();
    }

    /**
     * Tab ids 0 and 1 must match the values loadSelectedTab checks; selection resets to the crimes
     * tab.
     */
    private void setupTabs()
    {
        reportView.showCrimesOffendersTab(Arrays.asList(new TabModel(0, context.getString(R2.string.crimes_tab)), new TabModel(1, context.getString(R2.string.offenders_tab))));
        selectedTab = 0;
    }

    private void showTabBar()
    {
        reportView.revealMapAfterDelay();
    }

    private void clearReportView()
    {
        reportView.hideLoading();
    }
    /**
     * Event bus shared with the activity; onStart subscribes for the tab translation event and
     * onStop unsubscribes.
     */
    private final EventBus activityDelegate;
    public EventBus getActivityDelegate()
    {
        return activityDelegate;
    }

    /**
     * A row of cell type 0 triggers loading more, as the next month page or the next rolling
     * window depending on the mode; any other row opens that crime's details.
     */
    public void applyViewState(CrimeViewModel crimeViewModel)
    {
        if (crimeViewModel.getCellType() == 0)
        {
            if (oneYearEnabled)
            {
                loadNextCrimePage();
            }
            else
            {
                loadMoreCrimes();
            }
        }
        else
        {
            showCrimeDetails(crimeViewModel.getId());
        }
    }

    /**
     * Resets paging for the month given by monthsAgo and requests page 0. The range is the last
     * thirty days for -1 or that month otherwise, computed from today's date at midnight.
     * checkState requires month mode. crimeItems is not cleared here; callers put the loading row
     * in first.
     */
    private void loadCrimesForMonth()
    {
        Preconditions.checkState(oneYearEnabled);
        updateHeaderTitle();
        showCrimes(crimeItems);
        Calendar now = java.util.Calendar.getInstance(java.util.Locale.US);
        GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Pair<Date, Date> range;
        if (monthsAgo == -1)
        {
            range = DateRangeUtils.getLastThirtyDays(today);
        }
        else
        {
            range = DateRangeUtils.getMonthRange(today, monthsAgo);
        }
        crimesStartTime = range.first;
        // one hour before the end of the range
        crimesEndTime = new Date(range.second.getTime() - 60*60*1000);
        crimePageCount = 0;
        hasMoreCrimes = true;
        crimes.clear();
        String message = "### Load crimes for: " + monthsAgo + " months ago : " + range.toString();
        loadCrimesPage(northLat, westLng, southLat, eastLng, crimesStartTime, crimesEndTime, 0);
    }

    /**
     * Moves one month further back, stopping at 12, and reloads from a single loading row; at 12
     * it reloads the same month.
     */
    public void onNextMonth()
    {
        analytics.logEvent("crime-report-month-page");
        if (monthsAgo < 12){
            monthsAgo++;
        }
        crimeItems.clear();
        crimeItems.add(CrimeViewModel.LOADING);
        loadCrimesForMonth();
    }

    /**
     * Moves one month forward, stopping at -1 (the last thirty days), and reloads from a single
     * loading row.
     */
    public void onPreviousMonth()
    {
        analytics.logEvent("crime-report-month-page");
        if (monthsAgo > -1){
            monthsAgo--;
        }
        crimeItems.clear();
        crimeItems.add(CrimeViewModel.LOADING);
        loadCrimesForMonth();
    }

    /**
     * Cell type 0 calls loadMoreOffenders in either mode; other rows open that offender's details.
     */
    public void onOffenderItemClick(OffenderViewModel offenderViewModel)
    {
        if(offenderViewModel.getCellType() == 0)
        {
            loadMoreOffenders();
        }
        else
        {
            showOffenderDetails(offenderViewModel.getId());
        }
    }

    /**
     * Only crimes in the held list can be shown; an unknown id returns with no change. Opening
     * details stops following location taps and nulls the subscription, so onStart will not resume
     * it. The map moves on the first padding value observeMapPaddingUpdates emits.
     */
    public void showCrimeDetails(@NonNull String crimeId)
    {
        CrimesEntity.CrimeEntity crime = findCrime(crimeId);
        if (crime == null)
        {
            return;
        }
        CrimeOffenderDetailFragment detailFragment = new CrimeOffenderDetailFragment();
        detailFragment.setSafetyDetailViewModel(new CrimeDetailViewModel(context, crime));
        reportView.renderState(detailFragment.createDetailViewModel());
        reportView.showTab(R2.string.crime_details_title);
        reportView.setSheetNoDataState();
        if (boundsSubscription != null)
        {
            boundsSubscription.dispose();
            boundsSubscription = null;
        }
        addDisposable(reportView.observeMapPaddingUpdates()
                .firstElement()
                .subscribe(padding -> moveMapToCrime(crime, padding)));
        MetricsApi.trackEvent(context, "crime-report-detail-viewed", new Object[]{"report", "crimes"});
    }

    private void moveMapToCrime(CrimesEntity.CrimeEntity crime, CrimeOffenderReportView.MapPadding padding) throws Exception
    {
        centerMap(crime.getLat(), crime.getLon());
    }
    /**
     * Builds a box of about 0.05 miles around the point and passes its edges in the north, west,
     * south, east order onBoundsChanged takes; does nothing before onStart.
     */
    private void centerMap(double lat, double lon)
    {
        if (optionsPresenter != null)
        {
            LatLngBounds latLngBounds = MapZoomUtils.boundsAroundPoint(new LatLng(lat, lon), UnitConverter.milesToMeters(0.05000000074505806));
            optionsPresenter.getInteractor().onBoundsChanged(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude, latLngBounds.southwest.latitude, latLngBounds.northeast.longitude);
        }
    }
    /**
     * Same flow as showCrimeDetails, looking the offender up in the held offenders list.
     */
    public void showOffenderDetails(@NonNull String id)
    {
        OffenderEntity offender = findOffender(id);
        if (offender == null)
        {
            return;
        }
        CrimeOffenderDetailFragment detailFragment = new CrimeOffenderDetailFragment();
        detailFragment.setSafetyDetailViewModel(new OffenderDetailViewModel(context, offender));
        reportView.renderState(detailFragment.createDetailViewModel());
        reportView.showTab(R2.string.offender_details_title);
        reportView.setSheetNoDataState();
        if (boundsSubscription != null)
        {
            boundsSubscription.dispose();
            boundsSubscription = null;
        }
        addDisposable(reportView.observeMapPaddingUpdates()
                .firstElement()
                .subscribe(padding -> moveMapToOffender(offender, padding)));
        MetricsApi.trackEvent(context, "crime-report-detail-viewed", new Object[]{"report", "offenders"});

    }
    private void moveMapToOffender(OffenderEntity offender, CrimeOffenderReportView.MapPadding padding) throws Exception
    {
        centerMap(offender.getLatitude(), offender.getLongitude());
    }
    /**
     * Linear search by id value; returns null when the crime is not held, for example after
     * redoSearch cleared the list.
     */
    public CrimesEntity.CrimeEntity findCrime(@NonNull String crimeId)
    {
        for (CrimesEntity.CrimeEntity crime : crimes)
        {
            if (crimeId.equals(crime.getId().getValue()))
            {
                return crime;
            }
        }

        return null;
    }
    public OffenderEntity findOffender(@NonNull String id)
    {
        for (OffenderEntity offender : offenders)
        {
            if (id.equals(offender.getId().getValue()))
            {
                return offender;
            }
        }

        return null;
    }
    /**
     * Records the map's box as the current box and recenters each time; when member bounds are
     * unknown or differ from the map's box, the view restarts and location taps are followed.
     */
    private void onBoundsStateChanged(BoundsState boundsState)
    {
        currentNorthLat = boundsState.bounds.northeast.latitude;
        currentWestLng = boundsState.bounds.southwest.longitude;
        currentSouthLat = boundsState.bounds.southwest.latitude;
        currentEastLng = boundsState.bounds.northeast.longitude;
        reportView.centerMap();
        if (!boundsState.zoomState.isPresent() || !boundsState.bounds.equals(boundsState.zoomState.get()))
        {
            reportView.onViewStarted();
            subscribeBoundsChanges();
        }
    }

    /**
     * Exact Double.equals comparison of the four edges, so any movement at all counts as a change.
     */
    private boolean hasBoundsChanged()
    {
        return !(northLat.equals(currentNorthLat) && westLng.equals(currentWestLng) && southLat.equals(currentSouthLat) && eastLng.equals(currentEastLng));
    }

    /**
     * Empties the cached lists and page counters so loadSelectedTab finds empty lists and fetches
     * again.
     */
    private void clearLists()
    {
        crimes.clear();
        crimeItems.clear();
        offenders.clear();
        offenderItems.clear();
        offendersPageCount = 0;
        crimePageCount = 0;
    }

    /**
     * Adopts the current box as the search box, drops cached results for both tabs and reloads
     * only the selected one; the other tab fetches when next selected because its list is now
     * empty. monthsAgo is kept.
     */
    public void redoSearch()
    {
        northLat = currentNorthLat;
        westLng = currentWestLng;
        southLat = currentSouthLat;
        eastLng = currentEastLng;
        clearLists();
        loadSelectedTab();
        MetricsApi.trackEvent(context, "crime-report-redo-search", new Object[]{"report", selectedTab == 0 ? "crimes" : "offenders"});

    }
    void onCrimeMarkerClicked(CrimeMarkerSource.CrimeMarker marker)
    {
        showCrimeDetails(marker.getId());
    }
    void onOffenderMarkerClicked(OffenderMapDataSource.OffenderMarkerItem marker)
    {
        showOffenderDetails(marker.getId());
    }
    /**
     * Requires onStart to have run, since optionsPresenter is used without a check. Sends the
     * current box to the map; if member bounds are known and either the north-west or south-east
     * corner of the current box lies outside them, the view restarts and location taps are
     * followed again. The map recenters when the current box differs from the search box.
     */
    public void refreshMap()
    {
        optionsPresenter.getInteractor().onBoundsChanged(currentNorthLat, currentWestLng, currentSouthLat, currentEastLng);
        if (visibleBounds != null && (!(visibleBounds.contains(new LatLng(currentNorthLat, currentWestLng)) && visibleBounds.contains(new LatLng(currentSouthLat, currentEastLng)))))
        {
            reportView.onViewStarted();
            subscribeBoundsChanges();
        }
        if (hasBoundsChanged())
        {
            reportView.centerMap();
        }
    }

    public void setMapEnabled(boolean enabled)
    {
        if (optionsPresenter != null)
        {
            optionsPresenter.getInteractor().setMapEnabled(enabled);
        }
    }

    /**
     * Month-mode offender load starting from page offendersPageCount, which is 0 after
     * construction or clearLists.
     */
    private void loadOffendersForMonth()
    {
        offenderItems.add(OffenderViewModel.LOADING);
        showOffenders(offenderItems);
        loadOffendersPage(offendersPageCount, new LatLng(northLat,westLng),new LatLng(southLat,eastLng));
    }
    /**
     * appendOffenders replaces offenders and updates the counters before buildOffenderItems runs,
     * since the trailing row depends on offendersLoaded.
     */
    public void loadOffendersPage(int pageNumber, LatLng topLeft, LatLng bottomRight)
    {
        String message = "loadOffenders pageNumber= " + pageNumber + " topLeft= " + topLeft + " bottomRight= " + bottomRight;
        addDisposable(offendersUtil.getOffenders(pageNumber, offendersPageSize,topLeft, bottomRight)
                .observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler())
                .map(OffendersEntity::getOffenders)
                .map(this::appendOffenders)
                .map(this::buildOffenderItems)
                .doOnNext(this::setOffenderItemsPage)
                .subscribe(this::onOffendersPageLoaded, this::onOffendersPageError)
        );
    }

    /**
     * Treats the response as the full list so far. With 0 held and a page size of 50, a response
     * of 50 gives offendersLoaded 50 and page count 1; a later response of 73 gives 23 new, page
     * count 1, and no further paging.
     */
    private List appendOffenders(@NonNull List<OffenderEntity> entities) throws Exception
    {
        offendersLoaded = entities.size() - offenders.size();
        offenders.clear();
        offenders.addAll(entities);
        offendersPageCount = entities.size()/offendersPageSize;
        return offenders;

    }

    private void setOffenderItemsPage(@NonNull List<OffenderViewModel> items) throws Exception
    {
        offenderItems = items;
    }

    private void onOffendersPageLoaded(@NonNull List<OffenderViewModel> items) throws Exception
    {
        clearHeader();
        if (offenderItems.isEmpty())
        {
            showNoOffenders();
        }
        else
        {
            showOffenders(offenderItems);
        }
    }

    private void onOffendersPageError(@NonNull Throwable error) throws Exception
    {
        MetricsApi.trackEvent(context, "crime-report-error", new Object[]{"report", "offenders", "http-status-code", error.getMessage()});
        showOffendersError();
    }

    /**
     * Adds a trailing EMPTY row only when the last page added a full page of offenders.
     */
    private List<OffenderViewModel> buildOffenderItems(List<OffenderEntity> offenders)
    {
        List<OffenderViewModel> items = new ArrayList<>();
        for (OffenderEntity offender : offenders)
        {
            items.add(new OffenderViewModel(offender));
        }
        if (hasMoreOffenders())
        {
            items.add(OffenderViewModel.EMPTY);
        }
        return items;
    }
    /**
     * Returns false without a request unless the last paged response added at least a full page.
     * Requires offenderItems to be non-empty. Only appendOffenders updates offendersLoaded, so
     * after an unpaged load this reads the value left by the last paged load.
     */
    public boolean loadMoreOffenders()
    {
        if (!hasMoreOffenders())
        {
            return false;
        }
        OffenderViewModel lastItem = offenderItems.get(offenderItems.size() - 1);
        if (lastItem.getCellType() == 0)
        {
            offenderItems.remove(offenderItems.size() - 1);
        }
        offenderItems.add(OffenderViewModel.LOADING);
        showOffenders(offenderItems);

        loadOffendersPage(offendersPageCount, new LatLng(northLat,westLng),new LatLng(southLat,eastLng));
        MetricsApi.trackEvent(context, "crime-report-load-more", new Object[]{"report", "offenders"});
        return true;
    }
    /**
     * True when the last page added at least offendersPageSize offenders, for example 50 of 50.
     */
    private boolean hasMoreOffenders()
    {
        String message = "Number of offenders loaded= " + offendersLoaded + " Offenders PageSize= " + offendersPageSize;
        return offendersLoaded >= offendersPageSize;
    }
    /**
     * Pairs the map's bounds with the optional member-location bounds for onBoundsStateChanged.
     */
    private static class BoundsState
    {
        public final LatLngBounds bounds;
        private final Optional<LatLngBounds> zoomState;

        private BoundsState(LatLngBounds bounds, Optional<LatLngBounds> zoomState)
        {
            this.bounds = bounds;
            this.zoomState = zoomState;
        }
    }

}

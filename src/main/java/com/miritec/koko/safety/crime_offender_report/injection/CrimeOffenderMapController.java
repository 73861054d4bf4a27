/*
 * Map controller for the crime and offender report screen. It is built with a place-marker source
 * as its only initial layer, and it keeps crime and offender sources aside. Callers then switch
 * what is drawn by calling showModuleLayers or showReportLayers. Each of these pairs the place
 * source with one of the two extra sources. Everything else, including scheduling and member and
 * circle streams, is passed straight to the MapPresenter superclass.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.MapPresenter;
import com.miritec.koko.map.places.MapItemSource;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.safety.crime_offender_report.CrimeMarkerSource;
import com.miritec.koko.safety.crime_offender_report.OffenderMapDataSource;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CrimeOffenderMapController extends MapPresenter<CrimeOffenderPresenter, CrimeOffenderMapLayer> {

    private CrimeMarkerSource module;
    private OffenderMapDataSource reportLayer;
    private PlaceItemSource mapLayer;

    public CrimeOffenderMapController(Scheduler ioScheduler,
                                      Scheduler mainScheduler,
                                      CrimeOffenderMapLayer mapView,
                                      Flowable<List<MemberEntity>> memberListStream,
                                      Observable<CircleEntity> selectedCircleStream,
                                      EventBus sessionManager,
                                      ShakeFeedbackManager utilitiesMediator,
                                      Context appContext,
                                      String appName,
                                      AnalyticsTracker utils,
                                      PlaceRepository store,
                                      PlaceItemSource placeMarkerSource,
                                      CrimeMarkerSource crimeMarkerSource,
                                      OffenderMapDataSource dataSource,
                                      AvatarBitmapBuilder avatarBitmapBuilder) {
        // The member stream emits whole lists; flatMap turns each list into single MemberEntity
        // emissions, so a list of three members becomes three items.
        super(ioScheduler, mainScheduler, mapView,
                memberListStream.flatMap(Flowable::fromIterable),
                selectedCircleStream, sessionManager,
                utilitiesMediator,
                appContext, appName, utils, store,
                Collections.singletonList(placeMarkerSource), avatarBitmapBuilder, false);
        module = crimeMarkerSource;
        reportLayer = dataSource;
        mapLayer = placeMarkerSource;
        // These flags are set after super(...) returns, so they override any values the superclass
        // constructor assigned.
        mapEnabled = false;
        autoShow = false;
    }

    /**
     * Uses `module` (the crime marker source), so the offender source is not in this list.
     */
    public void showModuleLayers() {
        setLayers(Arrays.asList(new MapItemSource[]{mapLayer, module}));
    }

    /**
     * Uses `reportLayer` (the offender data source); the place source stays first in both layer
     * lists.
     */
    public void showReportLayers() {
        setLayers(Arrays.asList(new MapItemSource[]{mapLayer, reportLayer}));
    }
}

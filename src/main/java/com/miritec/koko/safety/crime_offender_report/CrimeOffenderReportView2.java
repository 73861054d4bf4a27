/*
 * Contract that the report presenter drives. It covers tab, loading, dialog, pillar and map
 * display calls, map state queries, and the streams of user-location clicks and map padding that
 * the presenter re-exposes for whichever view is attached.
 */
package com.miritec.koko.safety.crime_offender_report;

import com.miritec.koko.tab_view.TabModel;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.safety.items.CrimeViewModel;
import com.miritec.safety.items.NoSafetyDataViewModel;
import com.miritec.safety.items.OffenderViewModel;

import io.reactivex.Observable;

import java.util.List;

public interface CrimeOffenderReportView2 extends MvpView {
    void setCrimesOffendersTab(List<TabModel> tabs);

    void showLoading();

    void showDialog(String title, String message);

    void hideLoading();

    void setNoDataSafetyPillar(NoSafetyDataViewModel noData);

    void setCrimesPillarData(List<CrimeViewModel> crimes);

    void showPillarData(List<CrimeViewModel> crimes, boolean showCrimesPillarTop, boolean showCrimesPillarTitle);

    void setOffendersPillarData(List<OffenderViewModel> offenders);

    /**
     * The presenter subscribes to this through switchMap, making a new subscription each time a
     * different view is published.
     */
    Observable<Object> getCurrentUserLocationClicks();

    Observable<CrimeOffenderReportView.MapPadding> getMapPaddingUpdates();

    void showTab(int position);

    void showMapReady();

    void hideOptions();

    void showMap();

    void centerMap();

    void setSheetNoDataState();

    void hideCrimesOffendersLayer();

    /**
     * The presenter reports the map as loading whenever this returns false.
     */
    boolean isMapLoaded();

    void onViewStarted();

    void onViewStopped();
}

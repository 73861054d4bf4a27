/*
 * Contract for the dashboard screen that the presenter drives. It combines the shared crash
 * detection, crime incident, drive stats and emergency contact views with the dashboard's own
 * operations. Setter and show methods receive pushed state; the Observable methods supply user
 * events. The presenter subscribes to these anew on each attach and cuts them on detach.
 */
package com.miritec.koko.safety_dashboard;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.dashboard.CellModel;
import com.miritec.safety.dashboard.ui.CrashDetectionView;
import com.miritec.safety.dashboard.ui.CrimeIncidentsView;
import com.miritec.safety.dashboard.ui.DriveStatsView;
import com.miritec.safety.dashboard.ui.EmergencyContactView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;

public interface SafetyDashboardView2 extends MvpView, CrashDetectionView, CrimeIncidentsView, DriveStatsView, EmergencyContactView {
    /**
     * Updates the views with the new models passed to this method.
     * @param cellModels list of cell models to be updated
     */
    void setCellModels(List<CellModel> cellModels);

    /**
     * The presenter subscribes to this twice per attach: once for unlocked cell types and once for
     * locked ones.
     */
    Observable<CellModel> observeCellModels();

    void showMemberDetails(MemberEntity member);

    void highlightType(CellModel.CellType cellType);

    void showDialog(Consumer<KokoDialog> negativeHandler, Consumer<KokoDialog> positiveHandler, int message);

    void showToast(String zendeskTicketMessage);

    Observable<Object> observeAlertTaps();

    void showCellDetails();

    void showEmergencyContacts();

    void showCrimeReport();

    void showDriveReport();

    /**
     * Exposed unfiltered through the presenter's `observeSelectedCellTypes`, unlike the
     * locked-cell split applied to `observeCellModels`.
     */
    Observable<CellModel.CellType> observeCellTypes();

    Observable<CellModel> observeSelectedCells();

    Observable<Boolean> observeToggles();
}

/*
 * Navigates from the home settings list to child settings screens. The three-argument constructor
 * casts the Application to the app component and builds the setting list, alerts and circle
 * settings holders from it; each show method then either reuses one of those holders or builds a
 * fresh one from the component and renders its view or adapter through the list presenter.
 * HomeModule supplies the presenter after construction via setPresenter, which getInteractor and
 * getPresenter return.
 */
package com.miritec.koko.settings.home;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.settings.account.AccountHolder;
import com.miritec.koko.settings.alerts.AlertsHolder;
import com.miritec.koko.settings.circle.CircleSettingsInjector;
import com.miritec.koko.settings.drive_detection.DriveDetectionScreen;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilder;
import com.miritec.koko.settings.home.setting_list.SettingListAdapter;
import com.miritec.koko.settings.home.setting_list.SettingListInjector;
import com.miritec.koko.settings.home.setting_list.SettingListSection;
import com.miritec.koko.settings.location_sharing.LocationSharingInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;

import java.util.LinkedList;
import java.util.Queue;

public class HomeRouter extends BaseListScreenPresenter {

    private final com.miritec.koko.di.AppComponent parentComponent;
    private AlertsHolder accountSettingsInteractor;
    private CircleSettingsInjector settingsBInteractor;
    private SettingListInjector settingListInteractor;
    private final AnalyticsTracker analyticsTracker;

    /**
     * Null until setPresenter is called, so getInteractor returns null before then.
     */
    private HomePresenter presenter;

    /**
     * Created lazily by createItemQueue and reused afterwards.
     */
    private LinkedList<SettingListAdapter> settingItems;

    @Override
    public com.miritec.kokocore.mvp.BaseInteractor getInteractor() {
        return getPresenter();
    }

    public HomePresenter getPresenter() {
        return presenter;
    }

    /**
     * Leaves every collaborator null, so the show methods and both queue methods throw
     * NullPointerException on a router built this way.
     */
    public HomeRouter() {
        super(null);
        parentComponent = null;
        settingListInteractor = null;
        accountSettingsInteractor = null;
        settingsBInteractor = null;
        analyticsTracker = null;
    }

    public HomeRouter(Application application, HomeInteractor interactor, AnalyticsTracker analyticsTracker) {
        super(interactor);
        // The Application must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        parentComponent = (com.miritec.koko.di.AppComponent)application;
        settingListInteractor = new SettingListInjector(parentComponent);
        accountSettingsInteractor = new AlertsHolder(parentComponent);
        settingsBInteractor = new CircleSettingsInjector(parentComponent);
        this.analyticsTracker = analyticsTracker;
    }

    public void setPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Queue<SettingListSection> createInteractorQueue() {
        // The presenter's sections come from the setting list component's item queue; HomeModule
        // reads this while building the presenter.
        return settingListInteractor.getComponent().getItems();
    }

    @Override
    protected Queue<SettingListAdapter> createItemQueue() {
        // The queue holds exactly the setting list component and is built on first use; later
        // calls return the same list instance.
        if (settingItems == null) {
            settingItems = new LinkedList<>();
            settingItems.add(settingListInteractor.getComponent());
        }
        return settingItems;
    }

    public void showSmartNotifications(String circleId) {
        // Smart notifications and circle management reuse holders created in the constructor,
        // while the other screens build new injectors on every call.
        accountSettingsInteractor.getPresenter().onSettingSelected(getListPresenter(), circleId);
    }

    public void showCircleManagement(String circleId) {
        settingsBInteractor.getRouter().attachView(getListPresenter(), circleId);
    }

    public void showProfileHeader() {
        ProfileHeaderBuilder builder = new ProfileHeaderBuilder(parentComponent);
        addChild(builder.getRouter());
        // The header is added both as a child router and as a child view; the list presenter's
        // view must be a BaseListView2 to supply the context.
        getListPresenter().addChild(builder.createView(((com.miritec.koko.base_list.BaseListView2) getListPresenter().getView()).getViewContext()));
    }

    public void showLocationSharing(String circleId) {
        LocationSharingInjector injector = new LocationSharingInjector(parentComponent);
        // The circle id is set on the presenter before the view is created and rendered.
        injector.getPresenter().setCircleId(circleId);
        getListPresenter().renderState(injector.createView());
    }

    public void showDriveDetection() {
        DriveDetectionScreen driveDetectionScreen = new DriveDetectionScreen(parentComponent);
        getListPresenter().renderState(driveDetectionScreen.createView());
    }

    public void showPremiumBenefits(){
        PremiumBenefitsInteractor benefitsInteractor = new PremiumBenefitsInjector(parentComponent).getPresenter().getInteractor();
        benefitsInteractor.setView(getListPresenter());
        benefitsInteractor.onStart();
    }

    public void showMyAccount() {
        AccountHolder holder = new AccountHolder(parentComponent);
        getListPresenter().renderState(holder.createListAdapter());
    }
}

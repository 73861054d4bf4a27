/*
 * Builds and wires the tab-bar screen tree. attachTabs creates each child screen from its builder,
 * registers the screen's router or interactor as a child of this router, and adds the built view
 * to the TabBarPresenter2. The four tabs get indices 0 to 3 before their views are created; the
 * plus tab, messaging, circle switcher and map options follow. The open methods build one-off
 * screens, pass them to the presenter's renderState and return the new screen's interactor or
 * presenter to the caller. Every builder receives the Application cast to AppComponent.
 */
package com.miritec.koko.tabbar;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteInteractor;
import com.miritec.koko.circlecreate.CircleCreateInjector;
import com.miritec.koko.circlecreate.CircleCreateInteractor;
import com.miritec.koko.circleswitcher.CircleSwitcherRouter;
import com.miritec.koko.circleswitcher.CircleSwitcherViewFactory;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.koko.messaging.LaunchMessagingRouter;
import com.miritec.koko.messaging.MessagingViewFactory;
import com.miritec.koko.places.checkin.CheckInInjector;
import com.miritec.koko.places.checkin.CheckInPresenter;
import com.miritec.koko.plus.PlusBuilder;
import com.miritec.koko.plus.PlusRouter;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractor;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.tab.member.MemberRouter;
import com.miritec.koko.tab.member.MemberTabBuilder;
import com.miritec.koko.tab.places.PlacesTabBuilder;
import com.miritec.koko.tab.places.PlacesTabRouter;
import com.miritec.koko.tab.safety.SafetyTabBuilder;
import com.miritec.koko.tab.safety.SafetyTabRouter;
import com.miritec.koko.tab.settings.SettingsTabBuilder;
import com.miritec.koko.tab.settings.SettingsTabPresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.CircleFeatures;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class TabBarRouter extends BaseRouter {

    protected final AppComponent app;
    /**
     * Its attached view supplies the Context for every child view; it also receives each child
     * view and each rendered state.
     */
    protected final TabBarPresenter2 view;
    /**
     * Also returned by getInteractor; null until setPresenter is called.
     */
    protected TabBarPresenter presenter;

    private MemberRouter memberTab;
    private PlacesTabRouter activityTab;
    private SafetyTabRouter safetyTab;
    private SettingsTabPresenter supportTab;
    private PlusRouter plusTab;
    private CircleSwitcherRouter circleSwitcher;
    private LaunchMessagingRouter messaging;
    private MapOptionsRouter mapOptions;

    public MemberRouter getMemberTab() {
        return memberTab;
    }

    public PlacesTabRouter getActivityTab() {
        return activityTab;
    }

    public SafetyTabRouter getSafetyTab() {
        return safetyTab;
    }

    @Override
    public BaseInteractor getInteractor() {
        return getPresenter();
    }

    public CircleSwitcherRouter getCircleSwitcher() {
        return circleSwitcher;
    }

    public PlusRouter getPlusTab() {
        return plusTab;
    }

    public TabBarRouter(Application application, TabBarPresenter2 interactor) {
        // Throws ClassCastException here if the Application does not implement AppComponent, which
        // every builder below is given.
        this.app = (AppComponent) application;
        this.view = interactor;
    }

    public void setPresenter(TabBarPresenter interactor) {
        this.presenter = interactor;
    }

    public TabBarPresenter getPresenter() {
        return presenter;
    }

    public void attachTabs() {

        // Requires an attached view: getView() is dereferenced without a check, so calling before
        // attach throws NullPointerException.
        Context viewContext = view.getView().getViewContext();

        // Handed to attachCircleSwitcher as the tab indices to register; nothing is added to it
        // before that call.
        ArrayList<Integer> menuItems = new ArrayList<>();

        // The indices 0 to 3 are fixed here by argument, so changing them changes which index each
        // tab's interactor receives.
        attachMemberTab(viewContext, 0);

        attachActivityTab(viewContext, 1);

        attachSafetyTab(viewContext, 2);

        attachSupportTab(viewContext, 3);

        attachPlusTab();

        attachMessaging(viewContext);

        attachCircleSwitcher(viewContext,menuItems);

        attachMapOptions(viewContext);

    }

    protected void attachMemberTab(Context viewContext, int tabIndex) {
        MemberTabBuilder component = new MemberTabBuilder(app);
        memberTab = component.getPresenter();
        addChild(memberTab);
        // The index is set before createView runs, so it is in place when the tab's view is built.
        memberTab.getInteractor().setSelectedTabIndex(tabIndex);
        view.addChild(component.createView(viewContext));
    }

    protected void attachActivityTab(Context viewContext, int tabIndex) {
        PlacesTabBuilder component = new PlacesTabBuilder(app);
        activityTab = component.getInteractor();
        addChild(activityTab);
        activityTab.getPresenter().setSelectedTabIndex(tabIndex);
        view.addChild(component.createView(viewContext));
    }

    protected void attachSafetyTab(Context viewContext, int tabIndex) {
        SafetyTabBuilder component = new SafetyTabBuilder(app);
        safetyTab = component.getComponent();
        addChild(safetyTab);
        safetyTab.getInteractor().setSelectedTabIndex(tabIndex);
        view.addChild(component.createView(viewContext));
    }

    protected void attachSupportTab(Context viewContext, int tabIndex) {
        SettingsTabBuilder component = new SettingsTabBuilder(app);
        supportTab = component.getPresenter();
        addChild(supportTab);
        supportTab.getInteractor().setSelectedTabIndex(tabIndex);
        view.addChild(component.createView(viewContext));
    }

    /**
     * Public, and it reads the Context itself, so it also works when called alone while a view is
     * attached; onCircleSwitch and openPlusScreen dereference plusTab and need it to have run
     * first.
     */
    public void attachPlusTab() {
        PlusBuilder component = new PlusBuilder(app);
        plusTab = component.getRouter();
        addChild(plusTab);
        view.addChild(component.createView(view.getView().getViewContext()));
    }

    public void onCircleSwitch() {

        // Nothing is refreshed while detached, and the switch is not replayed on a later attach.
        if (view.getView() == null) {
            return;
        }

        plusTab.getPlusInteractor().refresh();
        // Shows something only if a premium-upsell prompt is pending, which showPlusOverlay then
        // runs and clears.
        view.showPlusOverlay();
    }

    /** Opens the plus menu over the tabs, or closes it when it is open (Back sends the same request). */
    public void openPlusScreen() {
        plusTab.getPlusInteractor().toggleMenu();
    }

    protected void attachCircleSwitcher(Context context, ArrayList<Integer> listeners) {
        CircleSwitcherViewFactory component = new CircleSwitcherViewFactory(app);
        circleSwitcher = component.getRouter();
        addChild(circleSwitcher);
        // Each index is registered with the switcher's listener in list order, before its view is
        // created and added.
        for (Integer listener : listeners) {
            circleSwitcher.getListener().addTabIndex(listener);
        }
        view.addChild(component.createView(context));
    }

    protected void attachMessaging(Context context) {

        MessagingViewFactory component = new MessagingViewFactory(app);
        messaging = component.getRouter();
        addChild(messaging);
        view.addChild(component.createView(context));
    }

    protected void attachMapOptions(Context context) {
        MapOptionsScreen component = new MapOptionsScreen(app);
        mapOptions = component.getRouter();
        addChild(mapOptions);
        view.addChild(component.createView(context));
    }

    public void onTabSelected() {
        // Refreshes the presenter first, then calls removeAllChildren; the tab fields are not
        // cleared, so the getters keep returning the same router objects.
        view.refresh();
        removeAllChildren();
    }

    // ----------------------------
    // PLACES CHECK-IN NAVIGATION
    // ----------------------------

    public CheckInPresenter openPlacesCheckIn() {
        final CheckInInjector checkInInjector = new CheckInInjector(app);
        // The check-in interactor becomes a child before its screen is rendered; the caller
        // receives the presenter.
        addChild(checkInInjector.getInteractor());
        view.renderState(checkInInjector.createScreen());
        return checkInInjector.getPresenter();
    }

    // ----------------------------
    //   CIRCLES INVITE NAVIGATION
    // ----------------------------

    public CircleCodeInviteInteractor openCircleCodeInvite() {
        CircleCodeInviteBuilder circleCodeInviteBuilder = new CircleCodeInviteBuilder(app);
        // The invite controller is built with true and rendered without registering any child; the
        // caller receives the interactor.
        view.renderState(circleCodeInviteBuilder.createController(true));
        return circleCodeInviteBuilder.getInteractor();
    }

    // ----------------------------
    // CIRCLES CREATE NAVIGATION
    // ----------------------------

    public CircleCreateInteractor openCircleCreate() {
        final CircleCreateInjector component = new CircleCreateInjector(app);
        // A fresh subject is made on each call, and no reference to it is kept in this router; the
        // screen built from it is its only holder here.
        final PublishSubject<String> inviteSubject = PublishSubject.create();
        final ViewState inviteController = component.buildScreen(inviteSubject);
        view.renderState(inviteController);
        return component.getInteractor();
    }

    public EmergencyCallerInteractor openEmergencyCaller() {
        // The string "tab-bar" is passed to the module along with the app; the module's presenter
        // becomes a child, and the module builds its screen from itself.
        final EmergencyCallerModule emergencyCallerModule = new EmergencyCallerModule(app, "tab-bar");
        addChild(emergencyCallerModule.getPresenter());
        final ViewState ecController = emergencyCallerModule.createScreen(emergencyCallerModule);
        view.renderState(ecController);
        return emergencyCallerModule.getInteractor();
    }

    public void showPremiumBenefits(CircleFeatures.PremiumFeature launchScreen) {
       PremiumBenefitsInjector injector = new PremiumBenefitsInjector(app);
        // Nothing is rendered or added as a child; the interactor gets the TabBarPresenter2 as its
        // view and starts at once.
        PremiumBenefitsInteractor interactor = injector.getPresenter().getInteractor();
        // With a null launchScreen no info is set; otherwise the info carries the feature, false
        // and null.
        if (launchScreen != null)
            interactor.setInfo(new PremiumBenefitsInteractor.PremiumBenefitsInfo(launchScreen, false, null));
        interactor.setView(view);
        interactor.onStart();
    }

}

/*
 * Opens the dashboard's child screens and flows. Most methods build a component from the
 * application and hand its screen to the presenter's `renderState`. Some instead start an
 * interactor directly and return it, or return a stream the caller subscribes to. The constructor
 * sets the interactor as the presenter's listener, which the presenter's lifecycle callbacks
 * depend on. The application passed in must also implement `AppComponent`, or construction fails
 * with a ClassCastException.
 */
package com.miritec.koko.safety_dashboard;

import android.app.Application;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportBuilder;
import com.miritec.koko.pillar_child.profile_detail.driver_report.workflow.DriverReportWorkflow;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.safety.crash_detection.CrashDetectionInjector;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportBuilder;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractor;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerModule;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerScreenController;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.PremiumCallerInteractor;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.koko.webview.WebViewComponent;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Observable;

public class SafetyDashboardRouter extends BaseRouter<SafetyDashboardPresenter> {
    private final AppComponent kokoApplication;
    private final SafetyDashboardPresenter2<SafetyDashboardView2> presenter;

    SafetyDashboardRouter(Application application, SafetyDashboardPresenter interactor, SafetyDashboardPresenter2<SafetyDashboardView2> presenter) {
        super(interactor);
        this.kokoApplication = (AppComponent) application;
        this.presenter = presenter;
        // Without this call, the presenter's attach, detach, start and stop callbacks would hit a
        // null listener.
        presenter.setListener(interactor);
    }

    /**
     * Every call builds a new module and renders another screen, so two calls show two.
     */
    public Observable<EmergencyCallerInteractor.HelpAlertState> observeHelpAlert() {
        // The interactor is taken from this same module, so the returned stream belongs to the
        // screen rendered on the next line.
        EmergencyCallerModule emergencyCallerModule = new EmergencyCallerModule(kokoApplication, "safety-dashboard");
        presenter.renderState(emergencyCallerModule.createScreen(emergencyCallerModule));
        return emergencyCallerModule.getInteractor().getHelpAlertStates();
    }

    public void openPremiumPostPurchase(String callerId) {
        // An empty id does nothing at all; a null id throws, because `isEmpty` is called on it.
        if (!callerId.isEmpty()) {
            final CallerScreenController builder = new CallerInjector(kokoApplication).getPresenter();
            // The controller is added as a child only if the child list does not already contain
            // it. Its interactor is started either way, after the caller id is set.
            if (!getChildren().contains(builder)) {
                addChild(builder);
            }
            PremiumCallerInteractor interactor = builder.getCallerInteractor();
            interactor.setCallerId(callerId);
            interactor.onStart();
        }
    }

    public void checkPremiumFeature(CircleFeatures.PremiumFeature feature, String source) {
        PremiumBenefitsHelper.showPremiumBenefits(kokoApplication, feature, presenter, false, source);
    }

    public void openCrimeOffenderReport() {
        CrimeOffenderReportBuilder builder = new CrimeOffenderReportBuilder(kokoApplication);
        presenter.renderState(builder.createController());
    }

    public EmergencyContactsInteractor openEmergencyContacts() {
        EmergencyContactsInjector builder = new EmergencyContactsInjector(kokoApplication);
        EmergencyContactsInteractor emergencyContactsInteractor = builder.getRouter().getEmergencyContactsInteractor();
        // The presenter is set before `onStart`, so the interactor has it from the moment it
        // starts; the started interactor is handed back to the caller.
        emergencyContactsInteractor.setPresenter(this.presenter);
        emergencyContactsInteractor.onStart();
        return emergencyContactsInteractor;
    }

    public DriverReportWorkflow openDriveReport(String memberId, String memberName, CompoundCircleId compoundCircleId) {
        // If the flag is on for any circle, the family drive report screen is used; otherwise the
        // driver report builder is used. Both branches return their own object as the
        // `DriverReportWorkflow`.
        if (Features.isEnabledForAnyCircle((Application) kokoApplication, "kokoFamilyDriveReport")) {
            FamilyDriveReportScreen familyDriveReportScreen = new FamilyDriveReportScreen(kokoApplication, new ProfileRecord(10), memberId, memberName, compoundCircleId);
            presenter.renderState(familyDriveReportScreen.createRoute());
            return familyDriveReportScreen.getListener();
        } else {
            DriverReportBuilder driverReportBuilder = new DriverReportBuilder(kokoApplication, new ProfileRecord(10), memberId, memberName, compoundCircleId);
            presenter.renderState(driverReportBuilder.createScreen());
            return driverReportBuilder.getRouter();
        }
    }

    public void openWebView(String url) {
        WebViewComponent webViewComponent = new WebViewComponent(kokoApplication);
        // The URL is set on the interactor before the screen is created and rendered.
        webViewComponent.getInteractor().setUrl(url);
        presenter.renderState(webViewComponent.createScreen());
    }

    public void openCrashDetection() {
        CrashDetectionInjector crashDetectionInjector = new CrashDetectionInjector(kokoApplication);
        presenter.renderState(crashDetectionInjector.createScreen());
    }

}

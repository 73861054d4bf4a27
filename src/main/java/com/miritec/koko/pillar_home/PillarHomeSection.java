/*
 * Builds the pillar home screen as a list presenter and serves the dialogs and navigation that
 * screen triggers. The constructor builds the profile list and premium card sections from the app
 * component and keeps the screen. createItemQueue feeds the list from the profile list presenter,
 * and createInteractorQueue turns those items into interactors in the same order. Each dialog
 * method reads the Activity from the screen's attached view and shows a KokoDialog. Its primary
 * button dismisses the dialog and then texts a contact, asks for a permission or opens a system
 * settings screen. getInteractor hands the superclass the presenter passed to addChild, so
 * addChild must run before that interactor is used.
 */
package com.miritec.koko.pillar_home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillardi.PillarComponent;
import com.miritec.koko.pillar_child.profile.ProfileFlow;
import com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjector;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListInjectable;
import com.miritec.koko.utilities.KokoDialogFactory;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.places.CompoundCircleId;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Creates dependencies to build the home screen for the pillar
 */
public class PillarHomeSection extends BaseListScreenPresenter {
    /**
     * Shared by every section built here: the profile list and premium card sections, the pillar
     * component, each profile flow and the circle code invite builder.
     */
    private final AppComponent component;
    private final AnalyticsTracker analytics;

    ProfileListInjectable profileListSection;
    PremiumCardInjector premiumCardInjector;

    private ProfileFlow childProfileSection;
    private PillarComponent pillarSection;

    private PillarHomeScroller homeScreen;

    /**
     * Created on the first createItemQueue call and then returned as the same instance on every
     * later call.
     */
    private LinkedList<ListItemPresenter> cells;

    /**
     * Stays null until addChild is called, and getInteractor and getFactory return it as is.
     */
    private PillarHomePresenter factory;

    @Override
    public BaseInteractor getInteractor() {
        return getFactory();
    }

    public PillarHomePresenter getFactory() {
        return factory;
    }

    public PillarComponent getPillarSection() {
        // Built on first use: the pillar's router builds this section while it is itself being built.
        if (pillarSection == null) {
            pillarSection = new PillarComponent(component);
        }
        return pillarSection;
    }

    /**
     * The profile list and premium card sections are built from the same component.
     * The screen is kept here as well as being handed to the superclass.
     */
    public PillarHomeSection(AppComponent component, PillarHomeScroller screen, AnalyticsTracker analytics) {
        super(screen);
        this.component = component;
        this.analytics = analytics;
        profileListSection = new ProfileListInjectable(component);
        premiumCardInjector = new PremiumCardInjector(component);
        // Kept in a field of the concrete type because the dialog methods need its attached view
        // and createChildProfile renders on it.
        homeScreen = screen;
    }

    /**
     * Only stores the presenter; calling it again replaces the one getInteractor returns.
     */
    public void addChild(PillarHomePresenter factory) {
        this.factory = factory;
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> items = createItemQueue();
        // The capacity equals the item count, so every add fits. The queue is never built empty
        // because createItemQueue always holds the profile list presenter, and ArrayBlockingQueue
        // rejects a capacity of zero.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactors = new ArrayBlockingQueue<>(items.size());

        for (ListItemPresenter item : items) {
            // The source is a LinkedList and the queue is first-in first-out, so the interactors
            // come out in the same order as their items.
            interactors.add(item.getInteractor2());
        }

        return interactors;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Only the first call fills the list, so later calls do not add the profile list presenter
        // a second time.
        if (cells == null) {
            cells = new LinkedList<>();
            cells.add(profileListSection.getPresenter());
        }
        return cells;
    }

    public ViewState createChildProfile(CompoundCircleId circleSession, String userId) {
        // Each call replaces the previous profile flow. The state is rendered on the home screen
        // before the same state is returned to the caller.
        childProfileSection = new ProfileFlow(component, circleSession, userId);
        ViewState screen = childProfileSection.createProfileController();
        homeScreen.renderState(screen);
        return screen;
    }

    public void showCircleCodeInvite(Context context) {
        CircleCodeInviteBuilder circleCodeInviteBuilder = new CircleCodeInviteBuilder(component);
        // The context must unwrap to a BaseActivity. Any other activity type makes this cast throw
        // ClassCastException.
        BaseActivity activity = (BaseActivity) ViewUtils.getActivity(context);
        homeScreen.pushScreenWithRouter(activity.getRouter(), circleCodeInviteBuilder.createController(false));
    }

    void showLocationPermissionOffDialog(final String senderPhoneNumber, final String senderFirstName) {
        // Throws NullPointerException if the screen has no attached view, so call this only while
        // the screen is shown. The view context must also be an Activity for the cast to hold.
        final Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        // The sender's first name fills the placeholder in the body here and in the button label
        // on the next line.
        String modalMessage = context.getString(R.string.location_permissions_off_remind, senderFirstName);
        String actionButtonText = context.getString(R.string.text_name, senderFirstName);
        // Inflated with no parent because the dialog places it as its content view.
        View topView = ((LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).
                inflate(R.layout.location_permission_dialog_top_view, null);

        KokoDialog dialog = new KokoDialog.Builder()
                .setContentView(topView)
                .setTitle(context.getString(R.string.location_permissions_off_title))
                .setBody(modalMessage)
                .setPrimaryButton(actionButtonText)
                .setOnPrimaryClick(d -> sendLocationPermissionOffMessage(context, senderPhoneNumber, d))
                .setCancelable(true)
                .setClickable(true)
                .build(context);
        dialog.showDialog();
    }

    /**
     * Static because it needs only its arguments. It dismisses the dialog before sending. The text
     * is the message, one space, then the link: a message "A" and a link "B" give "A B".
     */
    private static void sendLocationPermissionOffMessage(Activity context, String senderPhoneNumber, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        String text = context.getString(R.string.location_permissions_off_txt_msg) + " " + context.getString(R.string.location_permissions_link);
        AndroidUtils.sendSmsToContext(context, senderPhoneNumber, text);
    }

    /**
     * Same flow as the location-off dialog above, but with the location permission title, body and
     * SMS text.
     */
    void showLocationPermissionDialog(final String senderPhoneNumber, final String senderFirstName) {
        final Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        String modalMessage = context.getString(R.string.location_permissions_desc, senderFirstName);
        String actionButtonText = context.getString(R.string.text_name, senderFirstName);
        View topView = ((LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).
                inflate(R.layout.location_permission_dialog_top_view, null);

        KokoDialog dialog = new KokoDialog.Builder()
                .setContentView(topView)
                .setTitle(context.getString(R.string.location_permissions))
                .setBody(modalMessage)
                .setPrimaryButton(actionButtonText)
                .setOnPrimaryClick(d -> sendLocationPermissionMessage(context, senderPhoneNumber, d))
                .setCancelable(true)
                .setClickable(true)
                .build(context);
        dialog.showDialog();
    }

    private static void sendLocationPermissionMessage(Activity context, String senderPhoneNumber, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        String text = context.getString(R.string.location_permissions_txt_msg) + " " + context.getString(R.string.location_permissions_link);
        AndroidUtils.sendSmsToContext(context, senderPhoneNumber, text);
    }

    /**
     * Uses its own top layout, and the sender's name also fills the title.
     */
    void showBatterySaverDialog(final String senderPhoneNumber, final String senderFirstName) {
        final Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        String modalMessage = context.getString(R.string.battery_saver_reminder_dialog_text, senderFirstName);
        String actionButtonText = context.getString(R.string.text_name, senderFirstName);
        View topView = ((LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).
                inflate(R.layout.battery_saver_dialog_top_view, null);

        KokoDialog dialog = new KokoDialog.Builder()
                .setContentView(topView)
                .setTitle(context.getString(R.string.remind_battery_saver_title, senderFirstName))
                .setBody(modalMessage)
                .setPrimaryButton(actionButtonText)
                .setOnPrimaryClick(d -> sendBatterySaverMessage(context, senderPhoneNumber, d))
                .setCancelable(true)
                .setClickable(true)
                .build(context);
        dialog.showDialog();
    }

    /**
     * The SMS is the reminder text, a space and the battery saver settings link.
     */
    private static void sendBatterySaverMessage(Activity context, String senderPhoneNumber, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        String text = context.getString(R.string.battery_saver_reminder_text_msg) + " "
                + context.getString(R.string.battery_saver_settings_link);
        AndroidUtils.sendSmsToContext(context, senderPhoneNumber, text);
    }

    void showLocationPermissionRequest() {
        Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        // The lambda receives the dialog so it can dismiss it before the permission request.
        KokoDialog locationPermissionDialog = KokoDialogFactory.createLocationPermissionDialog(context, dialog -> requestFineLocationPermission(context, dialog), null);
        locationPermissionDialog.showDialog();
    }

    private static void requestFineLocationPermission(Activity context, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        // Asks for ACCESS_FINE_LOCATION alone, with request code 52.
        AndroidUtils.requestPermissionsIfNeeded(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 52);
    }

    void showLocationOffReminderDialog(final String senderPhoneNumber, final String senderFirstName) {
        final Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        String modalMessage = context.getString(R.string.remind_location_off_desc, senderFirstName);
        String actionButtonText = context.getString(R.string.text_name, senderFirstName);
        View topView = ((LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).
                inflate(R.layout.location_permission_dialog_top_view, null); // Uses the same layout as location permissions flow
        KokoDialog dialog = new KokoDialog.Builder()
                .setContentView(topView)
                .setTitle(context.getString(R.string.remind_location_off_title, senderFirstName))
                .setBody(modalMessage)
                .setPrimaryButton(actionButtonText)
                .setOnPrimaryClick(d -> sendLocationOffReminderMessage(context, senderPhoneNumber, d))
                .setCancelable(true)
                .setClickable(true)
                .build(context);
        dialog.showDialog();
    }

    private static void sendLocationOffReminderMessage(Activity context, String senderPhoneNumber, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        String text = context.getString(R.string.location_off_txt_msg) + " "
                + context.getString(R.string.location_settings_link);
        // The text is the location-off message, a space and the location settings link.
        AndroidUtils.sendSmsToContext(context, senderPhoneNumber, text);
    }

    void showLocationSettingsDialog(){
        Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        // Tapping the confirming action dismisses the dialog and opens the system location
        // settings.
        KokoDialog locationDialog = KokoDialogFactory.createLocationOffDialog(context, dialog -> openLocationSettings(context, dialog));
        locationDialog.showDialog();
    }

    private static void openLocationSettings(Activity context, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        // ACTION_LOCATION_SOURCE_SETTINGS opens the system screen where location can be turned on.
        Intent settingsIntent  = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(settingsIntent);
    }

    void showBatterySaverSettingsDialog() {
        Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        KokoDialog batterySaverDialog = KokoDialogFactory.createBatterySaverDialog(context, dialog -> openBatterySaverSettings(context, dialog));
        batterySaverDialog.showDialog();
    }

    private static void openBatterySaverSettings(Activity context, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        // Opens the system battery saver settings screen.
        Intent settingsIntent  = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
        context.startActivity(settingsIntent);
    }

    void showAppOptimizationPopup() {
        Activity context = (Activity) Objects.requireNonNull(homeScreen.getView()).getViewContext();
        KokoDialog batterySaverDialog = KokoDialogFactory.createBatteryOptimizationDialog(context,
                dialog -> trackAppOptimizationAction(context, dialog));
        batterySaverDialog.showDialog();
        // Logged after showDialog, so the event records the popup being shown, not a tap.
        analytics.logEvent("app-optimization-popup-show");
    }

    /**
     * Unlike the other click handlers this one is an instance method, because it logs through the
     * analytics field. It logs the change-now action before asking the system to ignore battery
     * optimizations for the app.
     */
    private void trackAppOptimizationAction(Activity context, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        analytics.logEvent("app-optimization-popup-action", "action", "change-now");
        AndroidUtils.requestIgnoreBatteryOptimizations(context);
    }

}

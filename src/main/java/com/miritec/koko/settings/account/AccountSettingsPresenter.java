/*
 * Presenter for the account settings list screen. It builds its item and interactor queues from an
 * AccountListManager that it gets through AccountListDependencies, and it routes row actions to
 * child screens. Each open method builds a fresh builder or injector from the app component and
 * passes the resulting object to the list presenter's renderState. getInteractor returns the child
 * set through addChild, so it is null until addChild has been called. showMemberDialog exports
 * stored location logs for a member and hands them to a LocationFeedbackSender for upload.
 */
package com.miritec.koko.settings.account;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.edit_profile.EditProfileModule;
import com.miritec.koko.settings.account.account_list.AccountListDataSource;
import com.miritec.koko.settings.account.account_list.AccountListDependencies;
import com.miritec.koko.settings.account.account_list.AccountListManager;
import com.miritec.koko.settings.change_password.ChangePasswordInjector;
import com.miritec.koko.settings.delete_account.DeleteAccountBuilder;
import com.miritec.koko.settings.edit_email.EditEmailInjector;
import com.miritec.koko.settings.edit_phone.EditPhoneBuilder;
import com.miritec.koko.utilities.LocationFeedbackSender;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.KokoViewHelper;
import com.miritec.model_store.base.localstore.MemberEntity;

import java.util.LinkedList;
import java.util.Queue;

public class AccountSettingsPresenter extends BaseListScreenPresenter {
    /**
     * The Application cast to AppComponent; passed to each child builder and injector constructed
     * in the open methods.
     */
    private final AppComponent app;
    private AccountListPresenter dataSource;
    private EventBus eventBus;
    private AnalyticsTracker tracker;
    private AccountListDependencies dependencies;
    /**
     * Created lazily on the first createItemQueue call and reused afterwards, so later calls
     * return the same queue holding the one manager.
     */
    private LinkedList<AccountListManager> cellQueue;
    private AccountViewModel settingsScreen;

    public AccountListPresenter getDataSource() {
        return dataSource;
    }

    @Override
    public BaseInteractor getInteractor() {
        return getDataSource();
    }

    public AccountSettingsPresenter(Application application, AccountViewModel settingsScreen, EventBus eventBus, AnalyticsTracker tracker) {
        super(settingsScreen);
        // The cast throws ClassCastException if the Application does not implement AppComponent.
        app = (AppComponent) application;
        this.settingsScreen = settingsScreen;
        this.eventBus = eventBus;
        // Constructing the dependencies runs the account list injector, so the manager is set
        // before either queue method is called.
        dependencies = new AccountListDependencies(app);
        this.tracker = tracker;
    }

    public void addChild(AccountListPresenter child) {
        dataSource = child;
    }

    @Override
    public Queue<AccountListDataSource> createInteractorQueue() {
        // Returns the manager's queue of data sources, which AccountListModule.createCells builds
        // in the order profile, account details, account management.
        return dependencies.getManager().getCells();
    }

    @Override
    protected Queue<AccountListManager> createItemQueue() {
        if (cellQueue == null) {
            cellQueue = new LinkedList<>();
            cellQueue.add(dependencies.getManager());
        }
        return cellQueue;
    }

    public void openEditProfile() {
        EditProfileModule editProfileController = new EditProfileModule(app);
        getListPresenter().renderState(editProfileController.providePresenterCallbacks());
    }

    public void openEditPhone() {
        EditPhoneBuilder editPhoneController = new EditPhoneBuilder(app);
        getListPresenter().renderState(editPhoneController.createScreen());
    }

    public void openEditEmail() {
        EditEmailInjector editEmailController = new EditEmailInjector(app);
        getListPresenter().renderState(editEmailController.createScreenRouter());
    }

    public void openChangePassword() {
        ChangePasswordInjector changePasswordInjector = new ChangePasswordInjector(app);
        getListPresenter().renderState(changePasswordInjector.createControllerFactory());
    }

    public void openDeleteAccount() {
        DeleteAccountBuilder deleteAccountBuilder = new DeleteAccountBuilder(app);
        getListPresenter().renderState(deleteAccountBuilder.buildRouter());
    }

    public void showMemberDialog(MemberEntity member) {
        // Assumes the screen's view is a BaseListView2, or the cast fails. The view's context
        // drives both the log export and the activity lookup below.
        Context context = ((BaseListView2) settingsScreen.getView()).getViewContext();
        // Logs are selected by the member's login email and E.164 phone number.
        String logs = LocationLogExporter.exportLogsFromDatabase(context, member.getLoginEmail(), member.getE164PhoneNumberString());

        // The activity resolved from the context must be a BaseActivity for this cast to succeed.
        LocationFeedbackSender locationFeedbackSender = new LocationFeedbackSender((BaseActivity) KokoViewHelper.getActivity(context), eventBus, tracker);
        locationFeedbackSender.uploadLogsForMember(logs, member);
    }
}

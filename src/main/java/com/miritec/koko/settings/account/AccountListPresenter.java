/*
 * Fills the account settings list and routes row taps. When subscribed, it shows the full-screen
 * progress indicator on the event bus and loads the member for the active circle. Then, for each
 * section, it listens for row taps, clears the section, adds rows chosen by the section header's
 * type and publishes them. Progress is hidden after the last section or when the load fails. Tap
 * ids arrive as strings holding string resource ids, and handleAction turns them into calls on
 * AccountSettingsPresenter.
 */
package com.miritec.koko.settings.account;

import com.miritec.koko.R;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.account.account_list.AccountListDataSource;
import com.miritec.koko.settings.account.account_list.AccountListHeader;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class AccountListPresenter extends BaseListPresenter<AccountSettingsPresenter, ViewHolderModel, ListItemWrapper<AccountListHeader>, AccountListDataSource> {

    private final Context context;
    private final MemberRepository memberStore;
    protected final EventBus tracker;
    protected final AccountSettingsPresenter presenter;
    protected final AccountViewModel viewModel;
    /**
     * Passed as the progress tag, so both the show and the hide events carry the same identifier
     * for this presenter.
     */
    private final String tag = AccountListPresenter.class.getSimpleName();

    public AccountListPresenter(Scheduler subscribeScheduler,
                                Scheduler observeScheduler,
                                AccountSettingsPresenter presenter,
                                AccountViewModel viewModel,
                                Queue<AccountListDataSource> sections,
                                EventBus tracker,
                                Context context,
                                MemberRepository memberRepository) {
        super(subscribeScheduler, observeScheduler, sections, viewModel);
        this.presenter = presenter;
        this.viewModel = viewModel;
        this.tracker = tracker;
        this.context = context;
        this.memberStore = memberRepository;

    }

    /**
     * Nothing is set up here; all loading starts in onSubscribed.
     */
    @Override
    public void onCreate() {

    }

    @Override
    protected void onSubscribed() {
        // Progress goes on before the fetch. Both the success path and the error path turn it off
        // again.
        setLoading(true);
        CompoundCircleId groupId = ActiveCircleUtils.getActiveCompoundCircleId(context);
        // firstElement takes only the first member emitted, so later member updates do not rebuild
        // the list.
        addDisposable(memberStore.getMemberWithTimeout(groupId).firstElement().observeOn(getObserveScheduler()).subscribe(new Consumer<MemberEntity>() {
            @Override
            public void accept(MemberEntity memberEntity) throws Exception {
                handleMember(memberEntity);
            }

            public void handleMember(MemberEntity memberEntity) throws Exception {
                // sections is the queue passed to the constructor. Null entries are skipped.
                for (AccountListDataSource section : sections) {
                    if (section != null) {
                        // throttleFirst passes a tap and drops further ones for 500 ms. For
                        // example, taps at 0, 200 and 600 ms let through only 0 and 600, so a
                        // double tap opens one screen. observeOn brings the dispatch back to the
                        // observe scheduler.
                        addDisposable(section.getTitleStream().throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(getObserveScheduler()).subscribe(this::handleAction));
                        // Each section header's item is assumed to be a SettingListHeader. Any
                        // other item type makes this cast throw.
                        SettingListHeader header = (SettingListHeader) section.getHeader().getItem();
                        // Clearing first keeps rows from being duplicated if the section already
                        // held items.
                        section.clearItems();
                        // A header type other than these three gets no rows, but its section is
                        // still published, so it shows empty.
                        if (header.getHeaderType() == SettingListHeader.HeaderType.PROFILE) {
                            section.addProfileItem(memberEntity);
                        } else if (header.getHeaderType() == SettingListHeader.HeaderType.ACCOUNT_DETAILS) {
                            section.addAccountItems();
                        } else if (header.getHeaderType() == SettingListHeader.HeaderType.ACCOUNT_MANAGEMENT) {
                            section.addManagementItems();
                        }
                        section.publishItems();
                    }
                }

                setLoading(false);
            }

            private void handleAction(String actionId) throws Exception {
                AccountListPresenter.this.handleAction(actionId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            // A failed member load only hides the progress indicator. The sections keep whatever
            // they held.
            public void handleError(Throwable throwable) throws Exception {
                setLoading(false);
            }
        }));


    }

    /**
     * Parses actionId as a string resource id. A non-numeric id, such as "abc", leaves selectedId
     * at 0, which matches none of the ids below, so nothing happens. Each check stands alone, and
     * the first five each call one open method on the settings presenter.
     */
    protected void handleAction(String actionId) {
        int selectedId = 0;
        try {
            selectedId = Integer.parseInt(actionId);
        } catch (NumberFormatException e) {
            // Ignore
        }

        if (selectedId == R.string.account_settings_header_profile) presenter.openEditProfile();

        if (selectedId == R.string.account_edit_phone_number) presenter.openEditPhone();

        if (selectedId == R.string.account_edit_email) presenter.openEditEmail();

        if (selectedId == R.string.change_password) presenter.openChangePassword();

        if (selectedId == R.string.delete_account) presenter.openDeleteAccount();

        // Loads the member again and shows the member dialog with it. If the load fails, nothing
        // is shown.
        if (selectedId == R.string.send_location_feedback) {
            CompoundCircleId groupId = ActiveCircleUtils.getActiveCompoundCircleId(context);
            addDisposable(memberStore.getMemberWithTimeout(groupId).firstElement().observeOn(getObserveScheduler()).subscribe(new Consumer<MemberEntity>() {
                @Override
                public void accept(MemberEntity memberEntity) throws Exception {
                    onMemberLoaded(memberEntity);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The dialog is not shown when the member can't be loaded.
                }
            }));
        }
    }

    private void onMemberLoaded(MemberEntity memberEntity) throws Exception {
        presenter.showMemberDialog(memberEntity);
    }

    /**
     * Every show and hide of the progress indicator goes through here. It emits on the bus a
     * bundle built from the flag and this presenter's tag.
     */
    private void setLoading(boolean loading) {
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(loading, tag);
        tracker.emit(18, args);
    }
}

/*
 * Interactor for one section of the account settings list. It holds the section header and a
 * mutable list of row models, and it emits that list to observers when publishItems is called.
 * Callers fill the list through the add methods and then publish; clearItems empties the list
 * before a rebuild. Only observeDeselected emits anything, fed by publishItems through a
 * PublishSubject, while both selection streams are empty. onStop disposes the interactor.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.R;

import android.content.Context;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class AccountListDataSource extends BaseListInteractor<ViewHolderModel, ListItemWrapper<AccountListHeader>> {
    private final String TAG = AccountListDataSource.class.getSimpleName();
    /**
     * Row models in insertion order; the initial capacity of 5 is only a sizing hint, not a limit.
     */
    private final List<ViewHolderModel> items = new ArrayList<>(5);
    private final ListItemWrapper<AccountListHeader> headerHolder;
    /**
     * A PublishSubject replays nothing, so a subscriber sees only the updates published after it
     * subscribes.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<AccountListHeader>>> itemsSubject = PublishSubject.create();
    private Observable<String> titleStream;
    /**
     * Set from the constructor; AccountListModule passes the Application here.
     */
    protected Context context;

    protected AccountListDataSource(Scheduler subscribeOn,
                                    Scheduler observeOn,
                                    ListItemWrapper<AccountListHeader> headerHolder,
                                    Context context) {
        super(subscribeOn, observeOn);
        this.headerHolder = headerHolder;
        this.context = context;
    }

    public Observable<String> getTitleStream() {
        return titleStream;
    }

    @Override
    public ListItemWrapper<AccountListHeader> getHeader() {
        return headerHolder;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<AccountListHeader>>> observeSelected() {
        // An empty stream completes at once, so subscribers to selection events get no updates
        // from this section.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<AccountListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<AccountListHeader>>> observeDeselected() {
        return itemsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.titleStream = titleStream;
    }

    @Override
    public String getTitle() {
        // The title comes from the header wrapper, so the header passed to the constructor must
        // not be null.
        return getHeader().getTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        dispose();
    }

    public void addProfileItem(MemberEntity member) {
        // The profile row carries the member, which makes the cell show the member's name and
        // avatar instead of the resource text.
        addItem(R.string.account_settings_header_profile, member);
    }

    public void addAccountItems() {
        // Rows appear in the order they are added; these rows have no member, so each shows the
        // text of its string resource.
        addItem(R.string.account_edit_phone_number, null);
        addItem(R.string.account_edit_email, null);
        addItem(R.string.change_password, null);
    }

    public void addManagementItems() {
        addItem(R.string.delete_account, null);
        addItem(R.string.send_location_feedback, null);
    }

    public void addItem(int itemNameRes, MemberEntity member) {
        // The id is the resource id as a decimal string, so adding the same resource twice under
        // one header yields two cells that compare equal.
        AccountListCell accountListCell = new AccountListCell(getHeader(), itemNameRes + "", itemNameRes, member);
        ViewHolderModel viewHolderModel = new ViewHolderModel(accountListCell);
        items.add(viewHolderModel);
    }

    public void clearItems() {
        items.clear();
    }

    public void publishItems() {
        // Emits an update carrying the current item list and this section's header; observers
        // receive nothing until this is called.
        itemsSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }
}

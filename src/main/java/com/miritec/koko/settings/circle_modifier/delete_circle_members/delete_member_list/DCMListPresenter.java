/*
 * One section of the delete-members list. The section holds its header wrapper, a mutable list of
 * cell models and three subjects that the list layer subscribes to. The calls must come in order:
 * clearCells, then createCell for each member, then emitItems, since emitItems sends whatever the
 * list holds at that moment. All state lives in this object; nothing is read from the schedulers
 * passed to super.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The member section of the delete circle members list. DCMPresenter clears it, adds a cell per
 * member and then emits the whole list at once.
 */
public class DCMListPresenter extends BaseListInteractor<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>> {

    private final ListItemWrapper<DCMListHeader> headerItem;
    /**
     * getItems returns this list itself, and emitItems puts this same list object into its update,
     * so later clearCells or createCell calls change the list those callers hold.
     */
    private final List<ViewHolderModel<DCMListCell>> cells = new ArrayList<>();

    /**
     * The three subjects are returned as they are, without hide(), by the three observe methods
     * below.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>> itemsInsertedSubject =
            PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>> itemsUpdatedSubject =
            PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>> itemsRefreshedSubject =
            PublishSubject.create();

    public DCMListPresenter(Scheduler subscribeOn, Scheduler observeOn, ListItemWrapper<DCMListHeader> headerItem) {
        super(subscribeOn, observeOn);
        this.headerItem = headerItem;
    }

    @Override
    public ListItemWrapper<DCMListHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel<DCMListCell>> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>> observeSelected() {
        return itemsInsertedSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>> observeSelectionChanges() {
        return itemsUpdatedSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>> observeDeselected() {
        // This is the stream emitItems writes to.
        return itemsRefreshedSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        // not applicable.
    }

    @Override
    public String getTitle() {
        // The same title each cell pairs with its member id to build its key.
        return headerItem.getTitle();
    }

    public void clearCells() {
        cells.clear();
    }

    public DCMListCell createCell(MemberEntity memberEntity) {
        // Every cell gets this section's header wrapper, so adding the same member twice gives two
        // cells that are equal by key.
        DCMListCell cell = new DCMListCell(headerItem, memberEntity);
        cells.add(new ViewHolderModel<DCMListCell>(cell));
        return cell;
    }

    /**
     * The whole cell list goes out on the refreshed stream, replacing what the section showed.
     */
    public void emitItems() {
        // Position 0 with the full list, e.g. three members after three createCell calls send all
        // three at once. PublishSubject delivers on the calling thread, and subscribers that join
        // later miss this update.
        itemsRefreshedSubject.onNext(new ListUpdate<ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>>(
                0, cells, headerItem));
    }
}

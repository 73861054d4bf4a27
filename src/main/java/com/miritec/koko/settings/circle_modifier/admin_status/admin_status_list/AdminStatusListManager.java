/*
 * Builds and holds the member cells of the admin status list under one header, and publishes them
 * to observers as a list update. A caller fills the list by calling createMemberCell once per
 * member; publishItems then emits all cells from index zero through the refreshed subject, and
 * clearCells empties the list before a rebuild. Each new cell's admin change stream is subscribed
 * to, so a successful switch change logs an analytics event. onStop disposes these subscriptions
 * and cancels each listed cell's own loads. Three subjects back the observers the base interactor
 * expects, and only the refreshed one is fed in this class.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * List Manager creates cells for each member each cell is then inflated by FlexibleAdapter
 */
public class AdminStatusListManager extends BaseListInteractor<ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>> {

    private static final String TAG = AdminStatusListManager.class.getSimpleName();

    /**
     * Shared by every cell this manager creates and carried in each ListUpdate, so all cells sit
     * under the same section.
     */
    private final ListItemWrapper<AdminStatusHeader> headerItem;
    /**
     * getItems returns this list itself, so callers see later additions and clears.
     */
    private final List<ViewHolderModel<AdminStatusListCell>> cells = new ArrayList<>();
    private MemberRepository memberStore;
    private final MemberStore memberRepository;
    private final EventBus eventTracker;
    private final AnalyticsTracker analytics;

    /**
     * Returned by observeSelected; nothing in this class emits on it.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<AdminStatusListCell>,
            ListItemWrapper<AdminStatusHeader>>> itemsInsertedSubject =
            PublishSubject.create();

    /**
     * Returned by observeSelectionChanges; nothing in this class emits on it.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<AdminStatusListCell>,
            ListItemWrapper<AdminStatusHeader>>> itemsUpdatedSubject =
            PublishSubject.create();

    /**
     * The only subject this class emits on, from publishItems. A PublishSubject delivers only to
     * current subscribers, so an observer that subscribes after publishItems misses that update.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<AdminStatusListCell>,
            ListItemWrapper<AdminStatusHeader>>> itemsRefreshedSubject =
            PublishSubject.create();

    /**
     * Constructs a new interactor from given schedulers.
     *
     * @param subscribeOn tells where does this class observe events from producers from.
     *                    On simple words, where should this manager run.
     * @param observeOn   tells where should list items tell its observers to respond. In simple
     *                    words, where is the resulting event observed and handled.
     */
    protected AdminStatusListManager(Scheduler subscribeOn,
                                     Scheduler observeOn,
                                     ListItemWrapper<AdminStatusHeader> headerItem,
                                     MemberRepository memberStore,
                                     MemberStore memberRepository,
                                     EventBus eventTracker,
                                     AnalyticsTracker analytics) {

        // The schedulers go to the base interactor; createMemberCell later gives each cell the
        // observe scheduler through getObserveScheduler.
        super(subscribeOn, observeOn);

        this.memberStore = memberStore;
        this.memberRepository = memberRepository;
        this.headerItem = headerItem;
        this.eventTracker = eventTracker;
        this.analytics = analytics;
    }

    @Override
    public ListItemWrapper<AdminStatusHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel<AdminStatusListCell>> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>>> observeSelected() {
        return itemsInsertedSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>>> observeSelectionChanges() {
        return itemsUpdatedSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>>> observeDeselected() {
        return itemsRefreshedSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        // not applicable.
    }

    @Override
    public String getTitle() {
        // The same title each cell uses as the second part of its key.
        return headerItem.getTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // dispose is the base interactor's cleanup. The loop then cancels each cell's member load
        // and any pending remote update, which the cells hold in their own CompositeDisposable.
        dispose();

        for (ViewHolderModel<AdminStatusListCell> holderModel : cells) {
            AdminStatusListCell item = holderModel.getItem();
            item.cancelSubscriptions();
        }
    }

    /**
     * Builds one cell for the member, links its admin change stream to analytics and appends it to
     * cells; the cell is not shown until publishItems runs. Calling this twice for the same member
     * adds two entries, and the two cells compare equal because their keys share the member id and
     * the header title.
     */
    public AdminStatusListCell createMemberCell(MemberEntity memberEntity, boolean editable, String currentMemberId) {
        // The cell keeps only the member id and loads the full entity itself when it is bound,
        // observing on the manager's observe scheduler.
        AdminStatusListCell memberCell = new AdminStatusListCell(getHeader(), memberEntity.getId(),
                editable, currentMemberId, memberStore, memberRepository, getObserveScheduler());

        // Analytics on admin permissions changed
        addDisposable(memberCell.getAdminChangeSubject()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean adminChanged) throws Exception {
                        handleChange(adminChanged);
                    }

                    private void handleChange(Boolean adminChanged) throws Exception {
                        // Every emission logs the same event. The Boolean is not examined, and the
                        // cell emits only true, after a successful remote update.
                        analytics.logEvent("settings-circles-accessed", "action", "admin-status-changed");
                    }
                })
        );

        ViewHolderModel<AdminStatusListCell> cellViewHolderModel
                = new ViewHolderModel<AdminStatusListCell>(memberCell);
        cells.add(cellViewHolderModel);

        return memberCell;
    }

    public void publishItems() {
        // Index 0 plus the whole cell list, so each publish covers the entire section; for
        // example, after three createMemberCell calls the update carries all three cells from
        // position 0.
        ListUpdate<ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>> updateList =
                new ListUpdate<ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>>(
                        0, cells, getHeader());

        itemsRefreshedSubject.onNext(updateList);
    }

    public void clearCells() {
        // Removes the cells from the list without cancelling their subscriptions; onStop cancels
        // only the cells still listed at that time.
        cells.clear();
    }
}

/*
 * Drives the delete-members list. When subscribed, it loads the circle by id and rebuilds the
 * member section with one checkable cell for each member other than the current one. Checked
 * members are tracked in a set whose size feeds the view's selection count. A save-menu click
 * opens a confirmation dialog; confirming deletes each selected member through the member store,
 * removes each success from the set and closes the screen once the set is empty. Results are
 * handled on the observe scheduler, and the circle, menu and delete subscriptions are registered
 * with addDisposable.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.content.Context;
import android.view.MenuItem;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListCell;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListHeader;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListPresenter;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public class DCMPresenter extends BaseListPresenter<DCMScreenPresenter, ViewHolderModel<DCMListCell>, ListItemWrapper<DCMListHeader>, DCMListPresenter> {

    /**
     * Membership relies on MemberEntity equals and hashCode: a checked event adds the cell's
     * entity, and an unchecked event or a successful delete removes an equal entity. For example,
     * checking two cells and unchecking one leaves a size of 1.
     */
    private final Set<MemberEntity> selectedMembers = new HashSet<>();

    /**
     * Must be set through setCircleId before the presenter subscribes, because onSubscribed builds
     * the identifier from it.
     */
    private String circleId;
    /**
     * Latest circle delivered by the repository, replaced on each emission.
     */
    private CircleEntity circle;
    private final CircleRepository circleRepository;
    /**
     * Member id skipped when building cells, so that member never appears in the list.
     */
    private final String currentMemberId;
    private final DCMViewPresenter viewPresenter;
    private final DCMScreenPresenter screenPresenter;
    private final Observable<MenuItem> menuItemObservable;
    private final MemberStore memberStore;
    private final Context context;
    private final AnalyticsTracker analyticsTracker;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    protected DCMPresenter(Scheduler subscribeScheduler,
                           Scheduler observeScheduler,
                           CircleRepository circleRepository,
                           String currentMemberId,
                           DCMViewPresenter viewPresenter,
                           DCMScreenPresenter screenPresenter,
                           Queue<DCMListPresenter> interactors,
                           Observable<MenuItem> menuItemObservable,
                           MemberStore memberStore,
                           Context context,
                           AnalyticsTracker analyticsTracker

    ) {
        // The interactor queue goes to the base class; the loop over sections in onSubscribed
        // looks among these for the one with a DCMListHeader.
        super(subscribeScheduler, observeScheduler, interactors, viewPresenter);
        this.circleRepository = circleRepository;
        this.viewPresenter = viewPresenter;
        this.screenPresenter = screenPresenter;
        this.currentMemberId = currentMemberId;
        this.menuItemObservable = menuItemObservable;
        this.memberStore = memberStore;
        this.context = context;
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    protected void onSubscribed() {
        // Cleared before loading so that a resubscribe does not carry over selections from cells
        // that are about to be rebuilt.
        selectedMembers.clear();
        addDisposable(
                circleRepository.getCircle(new Identifier<>(circleId))
                        .observeOn(getObserveScheduler())
                        .subscribe(new Consumer<CircleEntity>() {
                            @Override
                            public void accept(CircleEntity circleEntity) throws Exception {
                                onCircleLoaded(circleEntity);
                            }

                            public void onCircleLoaded(CircleEntity circle) throws Exception {
                                DCMPresenter.this.circle = circle;
                                // Show member list
                                DCMListPresenter dcmListPresenter = null;
                                // Scans every section and keeps the last one whose header item is
                                // a DCMListHeader; the code after the loop relies on one being
                                // found.
                                for (BaseListInteractor baseInteractor : sections) {
                                    if (baseInteractor.getHeader().getItem() instanceof DCMListHeader) {
                                        dcmListPresenter = (DCMListPresenter) baseInteractor;
                                    }
                                }

                                dcmListPresenter.clearCells();
                                // The rebuilt cells start unchecked, so the selection starts empty
                                // too.
                                selectedMembers.clear();
                                // Sends zero to the view, which hides the save item until a cell
                                // is checked.
                                viewPresenter.updateSelectionCount(selectedMembers.size());
                                for (MemberEntity memberEntity : circle.getMembers()) {
                                    // Compares ids as strings. For example, with members A, B and
                                    // C and current member B, cells are made for A and C only.
                                    if (!memberEntity.getId().getValue().equals(currentMemberId)) {
                                        DCMListCell dcmListCell = dcmListPresenter.createCell(memberEntity);
                                        dcmListCell.observeSelections().subscribe(new Consumer<DCMListCell.MemberCheckedEvent>() {
                                            @Override
                                            public void accept(DCMListCell.MemberCheckedEvent memberCheckedEvent) throws Exception {
                                                onMemberChecked(memberCheckedEvent);
                                            }

                                            public void onMemberChecked(DCMListCell.MemberCheckedEvent event) throws Exception {
                                                // Adding an entity that is already in the set, or
                                                // removing one that is absent, leaves the size
                                                // unchanged, so repeated events with the same state
                                                // do not skew the count.
                                                if (event.isChecked()) {
                                                    selectedMembers.add(event.getMemberEntity());
                                                } else {
                                                    selectedMembers.remove(event.getMemberEntity());
                                                }
                                                viewPresenter.updateSelectionCount(selectedMembers.size());
                                            }
                                        });
                                    }
                                }

                                // Called once after all cells are created rather than once per
                                // cell.
                                dcmListPresenter.emitItems();
                            }
                        }));

        // Subscribes on the subscribe scheduler and handles clicks on the observe scheduler, the
        // same scheduler the circle and delete results use, so the selection set is read there.
        addDisposable(
                menuItemObservable
                        .observeOn(getObserveScheduler())
                        .subscribeOn(getSubscribeScheduler())
                        .subscribe(new Consumer<MenuItem>() {
                            @Override
                            public void accept(MenuItem menuItem) throws Exception {
                                onMenuItemSelected(menuItem);
                            }

                            public void onMenuItemSelected(MenuItem menuItem) throws Exception {
                                if (menuItem.getItemId() == R.id.action_save) {
                                    // Only the save action is handled. With more than one member
                                    // selected, the plural title and message are used; with
                                    // exactly one, the singular title is formatted with that
                                    // member's first name. For example, with A and C checked the
                                    // plural strings are used, and with only A checked the title
                                    // uses A's first name. The save item is hidden when the count
                                    // is 0.
                                    boolean isMultipleMembersSelected = selectedMembers.size() > 1;
                                    screenPresenter.showTextDialog(
                                            isMultipleMembersSelected ? context.getString(R.string.delete_members_title) : context.getString(R.string.delete_member_title, selectedMembers.toArray(new MemberEntity[1])[0].getFirstName()),
                                            context.getString(isMultipleMembersSelected ? R.string.delete_members_msg : R.string.delete_member_msg),
                                            context.getString(R.string.yes), context.getString(R.string.no),
                                            new Consumer<KokoDialog>() {
                                                @Override
                                                public void accept(KokoDialog kokoDialog) throws Exception {
                                                    onPositiveClick(kokoDialog);
                                                }

                                                // Dismisses the dialog and then deletes; the
                                                // negative handler only dismisses, which leaves the
                                                // selection as it was.
                                                public void onPositiveClick(KokoDialog kokoDialog) throws Exception {
                                                    kokoDialog.dismissDialog();
                                                    deleteSelectedMembers();
                                                }
                                            },
                                            new Consumer<KokoDialog>() {
                                                @Override
                                                public void accept(KokoDialog kokoDialog) throws Exception {
                                                    onNegativeClick(kokoDialog);
                                                }

                                                public void onNegativeClick(KokoDialog kokoDialog) throws Exception {
                                                    kokoDialog.dismissDialog();
                                                }
                                            });
                                }
                            }
                        }));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts one delete per selected member, all at once, each subscribed on the subscribe
     * scheduler and handled on the observe scheduler. A success removes the result's entity from
     * the set and updates the count; when the set empties, it logs one analytics event and closes
     * the screen. An error shows a connection-error toast and leaves that member selected, so the
     * screen stays open; any other state is ignored. For example, with A and C selected, if A
     * succeeds and C fails, the count drops to 1, one toast appears and the screen does not close.
     */
    public void deleteSelectedMembers() {

        for (MemberEntity memberEntity : selectedMembers) {
            addDisposable(memberStore.deleteMember(memberEntity).subscribeOn(getSubscribeScheduler())
                            .observeOn(getObserveScheduler())
                            .subscribe(new Consumer<Result<MemberEntity>>() {
                                @Override
                                public void accept(Result<MemberEntity> memberEntityResult) throws Exception {
                                    onMemberDeleteResult(memberEntityResult);
                                }

                                public void onMemberDeleteResult(Result<MemberEntity> result) throws Exception {
                                    if (result.getState().equals(Result.State.SUCCESS)) {
                                        // Removes the result's new entity rather than the entity
                                        // that was sent, so the set shrinks only if the returned
                                        // entity equals the selected one.
                                        selectedMembers.remove(result.getNewEntity());
                                        viewPresenter.updateSelectionCount(selectedMembers.size());

                                        // The analytics event and the close happen once, on the
                                        // delete that empties the set, not once per member.
                                        if (selectedMembers.size() == 0) {
                                            analyticsTracker.logEvent("settings-circles-accessed", "action", "member-deleted");
                                            viewPresenter.closeScreen();
                                        }
                                    } else if (result.getState().equals(Result.State.ERROR)) {
                                        viewPresenter.showToast(R.string.connection_error_toast);
                                    }
                                }
                            })
            );
        }
    }

    /**
     * The empty state's resolution button: opens the circle-code invite screen with the view's
     * context, so a view must still be attached to viewPresenter at this point.
     */
    @Override
    public void onEmptyStateButtonClicked() {
        screenPresenter.openCircleCodeInvite(((BaseListView2) viewPresenter.getView()).getViewContext());
    }

}

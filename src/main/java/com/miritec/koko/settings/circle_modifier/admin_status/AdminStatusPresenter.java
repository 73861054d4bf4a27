/*
 * Drives the admin status list. Once subscribed, it loads the circle identified by circleId and
 * rebuilds the member cells in the section headed by an AdminStatusHeader, leaving out the current
 * user in change mode. circleId and changeMode are set by AdminStatusBuilder after construction,
 * so they must be in place before subscription. The empty state's button leads, through the
 * interactor, to the circle code invite screen.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import android.content.Context;

import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusHeader;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListCell;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListManager;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import java.util.Queue;

public class AdminStatusPresenter extends BaseListPresenter<AdminStatusInteractor, ViewHolderModel<AdminStatusListCell>, ListItemWrapper<AdminStatusHeader>, AdminStatusListManager> {

    /**
     * Null until setCircleId is called; onSubscribed reads it to build the repository query.
     */
    private String circleId;
    private boolean changeMode;
    private final CircleRepository circleManager;
    private final String userId;
    private final AdminStatusRouter router;
    private final AdminStatusInteractor interactor;
    /**
     * Latest circle received, overwritten on each emission.
     */
    private CircleEntity circle;
    private final MemberStore memberStore;
    private final Context context;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setChangeMode(boolean changeMode) {
        this.changeMode = changeMode;
    }

    protected AdminStatusPresenter(Scheduler subscribeScheduler,
                                   Scheduler observeScheduler,
                                   CircleRepository circleManager,
                                   String userId,
                                   AdminStatusRouter router,
                                   AdminStatusInteractor interactor,
                                   Queue<AdminStatusListManager> queue,
                                   MemberStore memberStore,
                                   Context context) {
        super(subscribeScheduler, observeScheduler, queue, router);
        this.circleManager = circleManager;
        this.router = router;
        this.interactor = interactor;
        this.userId = userId;
        this.memberStore = memberStore;
        this.context = context;
    }

    @Override
    protected void onSubscribed() {
        // Every emission of the circle rebuilds the whole member list. Work runs on the subscribe
        // scheduler, and results are handled on the observe scheduler.
        addDisposable(circleManager.getCircle(new Identifier<>(circleId))
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<CircleEntity>() {
                    @Override
                    public void accept(CircleEntity circle) throws Exception {
                        updateMembers(circle);
                    }

                    public void updateMembers(CircleEntity circleEntity) throws Exception {
                        circle = circleEntity;
                        AdminStatusListManager manager = null;
                        // Scans all sections; if several carry an AdminStatusHeader, the last one
                        // wins.
                        for (BaseListInteractor section : sections) {
                            if (section.getHeader().getItem() instanceof AdminStatusHeader) {
                                manager = (AdminStatusListManager) section;
                            }
                        }
                        // Cleared first so that a repeated emission does not append the same
                        // members twice.
                        manager.clearCells();
                        for (MemberEntity member : circleEntity.getMembers()) {
                            // In change mode the current user is not listed
                            if (changeMode & member.getId().getValue().equals(userId)) {
                                continue;
                            }
                            manager.createMemberCell(member, changeMode, userId);
                        }
                        // Publishing once after the loop sends the rebuilt list as a single
                        // update.
                        manager.publishItems();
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
     * The empty state's resolution button opens the circle code invite screen. It uses the context
     * of the view attached to the router, which must be a BaseListView2.
     */
    @Override
    public void onEmptyStateButtonClicked() {
        interactor.showInviteScreen(((BaseListView2) router.getView()).getViewContext());
    }
}

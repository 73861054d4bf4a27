/*
 * Drives the location sharing list. Once subscribed, it looks up the circle set through
 * setCircleId in the CircleRepository and takes the first emission. It then finds the sections
 * headed "your location sharing" and "circle member status" and refills both. The member whose id
 * equals activeMemberId goes into the first section as a setting cell, and every other member goes
 * into the second as a member cell. Both sections are cleared before the member loop and published
 * after it, and errors from the lookup are ignored.
 */
package com.miritec.koko.settings.location_sharing;

import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListCell;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListHeader;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListPresenter;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import java.util.Queue;

import lombok.Setter;

public class LocationSharingPresenter extends BaseListPresenter<LocationSharingInteractor, ViewHolderModel<LocationSharingListCell>,
        ListItemWrapper<LocationSharingListHeader>, LocationSharingListPresenter> {

    private final LocationSharingRouter router;
    private final LocationSharingInteractor interactor;
    private final String activeMemberId;
    private final CircleRepository circleManager;
    /**
     * Assigned only through the Lombok setter; onSubscribed reads it to build the circle lookup
     * and passes it to each setting cell, so it must be set before subscription.
     */
    @Setter
    private String circleId;

    LocationSharingPresenter(Scheduler subscribeOn,
                             Scheduler observeOn,
                             LocationSharingInteractor interactor,
                             LocationSharingRouter router,
                             Queue<LocationSharingListPresenter> sections,
                             String activeMemberId,
                             CircleRepository circleManager) {
        super(subscribeOn, observeOn, sections, router);
        this.interactor = interactor;
        this.router = router;
        this.circleManager = circleManager;
        // activeMemberId is compared with each member's id value in handleCircle.
        this.activeMemberId = activeMemberId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSubscribed() {
        // firstOrError takes a single emission, so later circle changes do not refresh this list,
        // and a source that completes empty goes to the error consumer. addDisposable registers
        // the subscription.
        addDisposable(circleManager.getCircle(new Identifier<>(circleId)).firstOrError()
                .subscribe(new Consumer<CircleEntity>() {
                    @Override
                    public void accept(CircleEntity o) throws Exception {
                        handleCircle(o);
                    }
                    private void handleCircle(CircleEntity circleEntity) throws Exception {
                        // Both stay null unless a section with the matching header type is found,
                        // and the code after the loop needs both to be present.
                        LocationSharingListPresenter yourPresenter = null;
                        LocationSharingListPresenter othersPresenter = null;
                        //Iterate through sections to find presenter section needed for each list
                        for (BaseListInteractor section : sections) {
                            // Sections whose header item is not a LocationSharingListHeader are
                            // skipped; if two sections share a header type, the later one is used.
                            if (!(section.getHeader().getItem() instanceof LocationSharingListHeader)) {
                                continue;
                            }
                            LocationSharingListHeader header = (LocationSharingListHeader) section.getHeader().getItem();
                            // Header types other than these two are ignored.
                            switch (header.getHeaderType()) {
                                case YOUR_LOCATION_SHARING:
                                    yourPresenter = (LocationSharingListPresenter) section;
                                    break;
                                case CIRCLE_MEMBER_STATUS:
                                    othersPresenter = (LocationSharingListPresenter) section;
                                    break;
                            }
                        }
                        // Both sections are emptied first, so the loop rebuilds them from this
                        // circle's members alone.
                        yourPresenter.clearCells();
                        othersPresenter.clearCells();
                        // Example: with activeMemberId "m1" and members m1, m2 and m3, the first
                        // section gets one setting cell for m1 and the second gets member cells
                        // for m2 and m3.
                        for (MemberEntity member : circleEntity.getMembers()) {
                            // Exactly the members whose id value equals activeMemberId get a
                            // setting cell.
                            if (activeMemberId.equals(member.getId().getValue())) {
                                yourPresenter.addSettingCell(member, circleId);
                            } else {
                                othersPresenter.addMemberCell(member);
                            }
                        }
                        // publishCells is called only after both sections are fully refilled.
                        yourPresenter.publishCells();
                        othersPresenter.publishCells();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The sections keep their current cells.
                    }
                }));

    }

}

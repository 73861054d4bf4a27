/*
 * Loads one member from the member repository and turns it into an avatar header model for the
 * presenter. loadMember takes only the first value the repository emits. On the observe scheduler
 * it maps that value to a model carrying avatar, first name, position and the caller's color, then
 * hands it to the presenter's showHeader. Errors are only logged. The subscription is registered
 * through addDisposable, and onStop calls the base dispose.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.content.Context;
import android.util.Log;

import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

public class AvatarHeaderInteractor extends BaseInteractor {
    private final String tag = "AvatarHeaderInteractor";
    private Context context;
    private MemberRepository memberStore;
    private AvatarHeaderPresenter presenter;
    private AvatarHeaderRouter router;

    public AvatarHeaderInteractor(Scheduler subscribeOn,
                                  Scheduler observeOn,
                                  AvatarHeaderRouter router,
                                  AvatarHeaderPresenter presenter,
                                  Context context,
                                  MemberRepository memberStore) {
        super(subscribeOn, observeOn);
        this.presenter = presenter;
        this.router = router;
        this.context = context;
        this.memberStore = memberStore;
    }

    @Override
    public void onStop() {
        dispose();
    }

    public void loadMember(CompoundCircleId compoundCircleId, int color) {
        // firstElement keeps only the first emission, so later repository updates to the member do
        // not refresh the header; an empty source completes without calling either handler.
        addDisposable(memberStore.getMember(compoundCircleId, false)
                .firstElement()
                .observeOn(getObserveScheduler())
                .map(memberEntity -> toHeaderModel(color, memberEntity))
                .subscribe(headerModel -> presentHeader(headerModel),
                        error -> Log.e(tag, "Failed to load member", error)));
    }


    /**
     * Adapter with a throwing signature for the map lambda; it swaps the argument order for
     * buildHeaderModel.
     */
    private AvatarHeaderModel toHeaderModel(int color, MemberEntity memberEntity)
            throws Exception {
        return buildHeaderModel(memberEntity, color);
    }

    private void presentHeader(AvatarHeaderModel headerModel)
            throws Exception {
        presenter.showHeader(headerModel);
    }

    private AvatarHeaderModel buildHeaderModel(MemberEntity memberEntity, int color) {
        // A null entity gives a null model; RxJava 2's map rejects a null return with a
        // NullPointerException, which reaches the error logger instead of showHeader.
        if (memberEntity == null) return null;

        return new AvatarHeaderModel(memberEntity.getAvatar(),
                memberEntity.getFirstName(),
                memberEntity.getPosition(),
                color);
    }
}

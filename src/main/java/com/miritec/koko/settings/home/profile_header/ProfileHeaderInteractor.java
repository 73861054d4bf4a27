/*
 * Looks up the member for the active circle when started, turns the first result into a view model
 * and hands it to the presenter for display. Stopping disposes the lookup. The subscription is
 * registered through the base class's disposable tracking, so onStop can cancel it while it is
 * still pending.
 */
package com.miritec.koko.settings.home.profile_header;

import android.content.Context;
import android.util.Log;

import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

public class ProfileHeaderInteractor extends BaseInteractor {

    ProfileHeaderPresenter presenter;
    ProfileHeaderRouter router;
    Context context;
    MemberRepository store;
    private final String circleId;

    public ProfileHeaderInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                   ProfileHeaderRouter router,
                                   ProfileHeaderPresenter presenter,
                                   Context context,
                                   MemberRepository store, String circleId) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.router = router;
        this.context = context;
        this.store = store;
        this.circleId = circleId;
    }

    @Override
    public void onStart() {
        // The lookup key comes from the context's active circle, while the view-model mapping uses
        // the circleId passed to the constructor.
        CompoundCircleId activeCircleId = ActiveCircleUtils.getActiveCompoundCircleId(context);
        // firstElement takes only the first member emitted and then completes, so later repository
        // updates are not shown. Because map comes after observeOn, both mapping and display run
        // on the observe scheduler. Errors are only logged, and the header stays hidden.
        addDisposable(
                store.getMemberWithTimeout(activeCircleId)
                        .firstElement()
                        .observeOn(getObserveScheduler())
                        .map(this::mapToViewModel)
                        .subscribe(this::showMember,
                                throwable -> Log.e("ProfileHeaderInteractor", "Member lookup failed", throwable))
        );
    }

    private MemberViewModel mapToViewModel(MemberEntity memberEntity) throws Exception {
        return MapperToMemberViewModel.mapMember(memberEntity, context,
                circleId, true, false);
    }

    private void showMember(MemberViewModel member) throws Exception {
        presenter.displayMember(member);
    }

    @Override
    public void onStop() {
        dispose();
    }
}

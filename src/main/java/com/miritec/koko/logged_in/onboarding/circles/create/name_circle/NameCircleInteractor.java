/*
 * Runs the naming step's logic while the view is attached. It suggests a name from the active
 * member, and after a save click it writes the typed name onto the first circle and moves the flow
 * on. Reads and writes subscribe on the subscribe scheduler, and their results are observed on the
 * observe scheduler. Every subscription, including each update started by a click, is tracked with
 * addDisposable so that onStop disposes them all.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class NameCircleInteractor extends BaseInteractor<NameCircleRouter> {
    private final NameCircleRouter router;
    private final NameCirclePresenter<NameCircleView2> presenter;
    private CreateInteractor.ScreenNavigator navigator;
    private MemberRepository circleStore;
    private CircleStore memberStore;
    private Context context;

    protected NameCircleInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, NameCircleRouter router, NameCirclePresenter<NameCircleView2> presenter, CreateInteractor.ScreenNavigator navigator, MemberRepository circleStore, CircleStore memberStore, Context context) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.navigator = navigator;
        this.circleStore = circleStore;
        this.memberStore = memberStore;
        this.context = context;
    }

    @Override
    public void onStart() {
        // Looked up on every start rather than cached, so each attach uses the id current at that
        // moment.
        CompoundCircleId circleId = ActiveCircleUtils.getActiveCompoundCircleId(context);

        // Show member name as initial suggestion
        addDisposable(circleStore.getMemberWithTimeout(circleId).firstElement()
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe((MemberEntity member) -> {
                    // The last name is preferred over the first name: for example, a member with
                    // first name A and last name B gets a suggestion built from B.
                    if (member.getLastName() != null) {
                        presenter.showSuggestions(member.getLastName());
                    } else if (member.getFirstName() != null) {
                        presenter.showSuggestions(member.getFirstName());
                    } else {
                        // With neither name, and also when the lookup fails, null is passed; the
                        // view then lists only the fixed suggestions, without a family entry.
                        presenter.showSuggestions(null);
                    }
                }, throwable -> presenter.showSuggestions(null))
        );

        // Save circle
        addDisposable(
                Observable.combineLatest(
                        circleStore.getFirstCircle()
                                .take(1)
                                .subscribeOn(getSubscribeScheduler())
                                .observeOn(getObserveScheduler()),
                        presenter.saveClicks(),
                        (CircleEntity circle, Object o) -> circle.withCircleName(presenter.getCircleName()))
                        .subscribe((CircleEntity circle) -> addDisposable(memberStore.updateCircle(circle)
                                .subscribeOn(getSubscribeScheduler())
                                .observeOn(getObserveScheduler())
                                .subscribe(circleResult -> {
                                        // The save pipeline above uses combineLatest to pair the
                                        // single first circle with each save click. A click made
                                        // before the circle loads is held and emitted once the
                                        // circle arrives, and the name is read from the view at
                                        // combine time. Each emission starts its own updateCircle
                                        // call. Only a SUCCESS state advances the flow to the
                                        // share-code step.
                                        if (circleResult.getState() == Result.State.SUCCESS) {
                                            navigator.navigate(CreateInteractor.CreateScreenType.NAME, presenter);
                                        } else {
                                            // Any non-success state leaves the user on this screen
                                            // with the connection error toast, and the save button
                                            // stays available for another attempt.
                                            presenter.showToastResource(R.string.connection_error_toast, false);
                                        }
                                }))
                        )
        );
    }

    @Override
    public void onStop() {
        // Disposes every subscription added in onStart, including updates still in flight; the
        // next attach calls onStart again and subscribes anew.
        dispose();
    }

    /**
     * Valid means at least one character: a length of 0 gives false and a length of 1 gives true.
     */
    boolean hasNameLength(int nameLength) {
        return nameLength > 0;
    }
}

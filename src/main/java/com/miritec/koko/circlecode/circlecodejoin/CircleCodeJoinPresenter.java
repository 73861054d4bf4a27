/*
 * Handles a typed circle code: joinCircle logs an analytics event, takes the current list of
 * active circles once, turns it into circle ID strings and sends the code with those IDs to
 * CircleCodeService on the io scheduler. The result comes back on the observe scheduler, and
 * handleValidation picks one outcome: go to the confirm screen, report an expired or unknown code,
 * or switch to an already-joined circle. Each outcome is pushed to the CircleCodeJoinPresenter2
 * and the navigator given at construction. onStop hands cleanup to the base interactor's
 * dispose().
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.koko.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeValidationResult;
import com.miritec.circlecodes.network.CircleCodeService;
import com.miritec.koko.R2;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CircleCodeJoinPresenter extends BaseInteractor {
    private final CircleCodeJoinNavigator   navigator;
    private final CircleCodeJoinPresenter2 joinPresenter;
    private final EventBus               eventBus;
    private final Flowable<List<CircleEntity>> circlesObservable;
    private final CircleCodesStateManager  circleCodeManager;
    private ArrayList<Integer>            selectedIds;
    private AnalyticsTracker           analytics;

    protected CircleCodeJoinPresenter(Scheduler subscribeScheduler,
                                      Scheduler observerScheduler,
                                      CircleCodeJoinNavigator navigator,
                                      CircleCodeJoinPresenter2 joinPresenter,
                                      EventBus eventBus,
                                      Flowable<List<CircleEntity>> circlesObservable,
                                      CircleCodesStateManager circleCodeManager,
                                      AnalyticsTracker analytics) {
        super(subscribeScheduler, observerScheduler);
        this.circleCodeManager = circleCodeManager;
        this.circlesObservable = circlesObservable;
        this.navigator = navigator;
        this.joinPresenter = joinPresenter;
        this.eventBus = eventBus;
        this.selectedIds = new ArrayList<>();
        this.analytics = analytics;
    }

    /**
     * Logs the screen view each time the interactor starts, tagged with the side-menu mode.
     */
    @Override public void onStart() {
        analytics.logEvent("circlecodes-haveacode-view", "mode", "sidemenu");
    }

    /**
     * The outer circles subscription from joinCircle is registered through addDisposable, so it
     * falls under this dispose() call.
     */
    @Override public void onStop() {
        this.dispose();
    }

    /**
     * context is captured by the inner callbacks for string lookups and the service call, so it is
     * used again when validation returns, not only at call time.
     */
    public void joinCircle(final Context context, final String code) {
        analytics.logEvent("circlecodes-haveacode-action","action","enter-code","mode","sidemenu");

        // firstElement takes only the current circle list, so later emissions of the flowable do
        // not trigger further validations; if the flowable completes with no list, nothing below
        // runs.
        addDisposable(circlesObservable
                              .firstElement()
                              .map(new Function<List<CircleEntity>, List<String>>() {
                                  @Override public List<String> apply(List<CircleEntity> activeCircles)
                                          throws Exception {
                                      List<String> circleIds = new ArrayList<>();
                                      // Each active circle's ID is turned into a string in list
                                      // order; a user with no circles yields an empty list, which
                                      // is still sent with the code.
                                      for (CircleEntity circleMembership : activeCircles) {
                                          circleIds.add(circleMembership.getId().toString());
                                      }
                                      return circleIds;
                                  }
                              })
                              .subscribe(new Consumer<List<String>>() {
                                  @Override public void accept(final List<String> circleIds) throws Exception {
                                      validateCodes(circleIds);
                                  }

                                  private void validateCodes(final List<String> circleIds) throws Exception {
                                      // fromCallable runs the service call only once subscribed,
                                      // here on the io scheduler; the result is observed on
                                      // getObserveScheduler() so every presenter call below
                                      // happens there.
                                      Observable
                                              .fromCallable(new Callable<CircleCodeValidationResult>() {
                                                  @Override
                                                  public CircleCodeValidationResult call() throws Exception {
                                                      return fetchValidation(context, code, circleIds);
                                                  }
                                              })
                                              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                              .observeOn(getObserveScheduler())
                                              .subscribe(new Consumer<CircleCodeValidationResult>() {
                                                  @Override
                                                  public void accept(CircleCodeValidationResult result)
                                                          throws Exception {
                                                      handleValidation(context, result);
                                                  }
                                              }, new Consumer<Throwable>() {
                                                  @Override
                                                  public void accept(Throwable throwable) throws Exception {
                                                      // Any error from the service call is treated as a
                                                      // null result, which handleValidation reports as a
                                                      // code not found.
                                                      handleValidation(context, null);
                                                  }
                                              });
                                  }

                                  private CircleCodeValidationResult fetchValidation(Context context, String code, List<String> circleIds) throws Exception {
                                      return CircleCodeService.validateCircleCode(context, code, false, false, circleIds, circleCodeManager);
                                  }

                                  private void handleValidation(Context context, CircleCodeValidationResult result) throws Exception {
                                      // The flag starts true and only the valid and already-member
                                      // branches clear it; every other outcome, including a null
                                      // result, ends with showSuccess below.
                                      boolean showError = true;
                                      // showLoading runs first on every outcome, before any branch
                                      // is chosen.
                                      joinPresenter.showLoading();
                                      if (result != null) {
                                          // Order matters: isValid is tested before isExpired, so
                                          // a result flagged both ways goes to the confirm screen,
                                          // and isExpired in turn wins over the membership checks.
                                          if (result.isValid) {
                                              navigator.navigateToConfirm(result.circleId);
                                              showError = false;
                                              joinPresenter.showError();
                                          } else if (result.isExpired) {
                                              joinPresenter.showMessage(context.getString(R.string.circle_code_is_expired));
                                          } else if (!result.alreadyMember) {
                                              if (!TextUtils.isEmpty(result.error)) {
                                                  joinPresenter.showMessage(result.error);
                                              } else {
                                                  joinPresenter.showMessage(context.getString(R.string.circle_code_not_found));
                                              }
                                          } else {
                                              // Reached only when alreadyMember is true: the
                                              // circle is made active and the user is told they
                                              // already joined, and showSuccess is skipped
                                              // afterwards.
                                              switchActiveCircle(result.circleId);
                                              joinPresenter.showMessage(context.getString(R.string.you_already_joined_circle));
                                              showError = false;
                                          }
                                      } else {
                                          joinPresenter.showMessage(context.getString(R.string.circle_code_not_found));
                                      }
                                      // Example: an expired code leaves the flag true, so the user
                                      // sees the expired message and then showSuccess runs; a
                                      // valid code clears it and skips this call.
                                      if (showError) {
                                          joinPresenter.showSuccess();
                                      }

                                  }
                              })
        );

    }

    /**
     * Announces the switch through the event bus with the circle ID under KEY_ACTIVE_CIRCLE_ID,
     * leaving the actual change to whoever listens for that event; hideLoading and then showError
     * run right after the emit.
     */
    public void switchActiveCircle(final String circle) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACTIVE_CIRCLE_ID", circle);
        eventBus.emit(1, bundle);
        joinPresenter.hideLoading();
        joinPresenter.showError();
    }
}

/*
 * Validates a circle code entered during onboarding: it reads the current circle list once, turns
 * it into id strings, runs the validation call on the subscribe scheduler and maps the result to
 * presenter feedback or a join. The presenter triggers validateCode and openCircles, and outcomes
 * go back through the presenter's view-guarded methods and the shared circles ScreenListener.
 * Subscriptions are kept through addDisposable and dropped in onStop.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeValidationResult;
import com.miritec.circlecodes.network.CircleCodeService;
import com.miritec.koko.R2;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class CodeInteractor extends BaseInteractor<CodeRouter> {
    private final Flowable<List<CircleEntity>> circlesStream;
    private final CodeRouter router;
    private final CodePresenter presenter;
    private final CircleCodesStateManager codeService;
    private final Scheduler subscribeScheduler;
    private CirclesInteractor.ScreenListener circlesInteractor;

    protected CodeInteractor(Scheduler subscribeScheduler,
                             Scheduler observeScheduler,
                             CodeRouter router,
                             CodePresenter presenter,
                             CirclesInteractor.ScreenListener circlesInteractor,
                             Flowable<List<CircleEntity>> circlesStream,
                             CircleCodesStateManager codeService) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.circlesInteractor = circlesInteractor;
        this.circlesStream = circlesStream;
        this.codeService = codeService;
        this.subscribeScheduler = subscribeScheduler;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Disposing drops any in-flight validation, so a late result reaches no presenter method,
        // not even resetSubmitButton.
        dispose();
    }

    void openCircles() {
        circlesInteractor.onCreate(presenter);
    }

    void validateCode(Context context, String code) {
        // Collect the ids of the circles already joined, validate the code off the
        // observe scheduler, then deliver the result back on it.
        addDisposable(
                circlesStream.firstElement()
                        .map((circleEntities) -> {
                            // firstElement uses only the current list; if the stream completes
                            // without emitting, neither subscribe callback runs and the button is
                            // not reset.
                            return getCircleIds(circleEntities);
                        })
                        .observeOn(subscribeScheduler)
                        .map((circleIds) -> {
                            // Any exception from validation reaches the error callback, which
                            // resets the button but shows no toast and keeps the code.
                            return validateCircleCode(context, code, circleIds);
                        })
                        .observeOn(getObserveScheduler())
                        .subscribe((validationResult) -> handleValidationResult(validationResult),
                                (throwable) -> presenter.resetSubmitButton()));
    }

    /**
     * Maps each circle to its id string in list order; two circles give two id strings, and an
     * empty list gives an empty list. A non-CircleEntity element or a null id throws, ending in
     * the error callback.
     */
    private static List getCircleIds(List circleEntities) throws Exception {
        List circleIds = new ArrayList();

        for (Object o : circleEntities) {
            CircleEntity circleEntity = (CircleEntity) o;

            circleIds.add(circleEntity.getId().toString());
        }

        return circleIds;
    }

    private CircleCodeValidationResult validateCircleCode(Context context,
                                                          String code,
                                                          List circleIds) throws Exception {
        // The result may be null, which the handler treats as code not found.
        return CircleCodeService.validateCircleCode(context, code, false, false,
                circleIds, codeService);
    }

    /**
     * Branches run in order, so a result that is both valid and expired joins; e.g. isValid false,
     * isExpired false, alreadyMember true shows the already-joined toast and keeps the code.
     */
    private void handleValidationResult(CircleCodeValidationResult validationResult) {
        presenter.resetSubmitButton();

        // Only a join or an already-member result keeps the code; null, expired, error text or an
        // unknown failure all clear it.
        boolean shouldClearCode = true;
        if (validationResult == null) {
            presenter.showToastResource(R2.string.circle_code_not_found, false);
        } else {
            if (validationResult.isValid) {
                circlesInteractor.onJoin(presenter, validationResult.circleId);

                presenter.hideKeyboard();

                shouldClearCode = false;
            } else if (validationResult.isExpired) {
                presenter.showToastResource(R2.string.circle_code_is_expired, false);
            } else if (validationResult.alreadyMember) {
                presenter.showToastResource(R2.string.you_already_joined_circle, false);

                shouldClearCode = false;
            } else if (!TextUtils.isEmpty(validationResult.error)) {
                presenter.showToast(validationResult.error, false);
            } else {
                presenter.showToastResource(R2.string.circle_code_not_found, false);
            }
        }
        if (shouldClearCode) {
            presenter.clearCode();
        }
    }
}

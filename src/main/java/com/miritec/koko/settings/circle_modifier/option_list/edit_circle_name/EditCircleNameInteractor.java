/*
 * Loads one circle, shows its name, and turns save taps into a name update. onStart subscribes to
 * the repository for the first emitted circle and to the shared menu-item stream. A save tap is
 * checked against the view's text and the loaded name before saveCircleName sends the renamed
 * entity to the circle store. The loaded circle and its name sit in fields the tap handler reads,
 * so no save is attempted before the load has delivered. onStop disposes the subscriptions added
 * here.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import com.miritec.koko.R;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

public class EditCircleNameInteractor extends BaseInteractor {
    /**
     * Holds the id passed through setCircleName and becomes the Identifier used in onStart, so it
     * must be set before the interactor starts.
     */
    private String currentName;
    private final CircleRepository circleStore;
    private final EditCircleNamePresenter presenter;
    private CircleStore circleUpdater;
    private CircleEntity circle;
    /**
     * The name as loaded, used to tell an unchanged name, which only closes the screen, from a
     * real edit.
     */
    private String savedName;
    private final Observable<MenuItem> menuItems;
    private final AnalyticsTracker analytics;

    public void setCircleName(String circleId) {
        currentName = circleId;
    }

    protected EditCircleNameInteractor(Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       CircleRepository circleStore,
                                       EditCircleNamePresenter presenter,
                                       CircleStore circleUpdater,
                                       Observable<MenuItem> menuItems,
                                       AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler);
        this.circleStore = circleStore;
        this.presenter = presenter;
        this.circleUpdater = circleUpdater;
        this.menuItems = menuItems;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        // firstElement takes only the first circle the repository emits, so later emissions never
        // overwrite what the user is typing.
        addDisposable(circleStore.getCircle(new Identifier<>(currentName))
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<CircleEntity>() {
                    @Override
                    public void accept(CircleEntity circleEntity) throws Exception {
                        circle = circleEntity;
                        savedName = circle.getName();
                        presenter.showCircleName(circle.getName());
                    }
                }));
        // Taps come from the PublishSubject the view pushes into through the presenter; a
        // PublishSubject does not replay, so taps made before this subscription exists are lost.
        addDisposable(menuItems.observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(new Consumer<MenuItem>() {
                    @Override
                    public void accept(MenuItem menuItem) throws Exception {
                        handleMenuItem(menuItem);
                    }

                    // Saves only a non-empty name that differs from the loaded one
                    public void handleMenuItem(MenuItem menuItem) throws Exception {
                        // Example with loaded name Home: empty text shows the error hint, text
                        // Home only closes the screen, and text Family calls saveCircleName with
                        // Family.
                        if (menuItem.getItemId() == R.id.action_save) {
                            if (presenter.getTextLength() < 1) {
                                presenter.showErrorIcon(R.string.please_enter_at_least_1_letter);
                            } else if (circle == null) {
                                // The circle has not loaded yet, so the tap is ignored.
                            } else if (presenter.getText().equals(savedName)) {
                                presenter.dismiss();
                            } else {
                                saveCircleName(presenter.getText());
                            }
                        }
                    }

                }));
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Requires circle to be loaded, since withCircleName is called on it; handleMenuItem ensures
     * this by ignoring taps while circle is null.
     */
    public void saveCircleName(String circleName) {
        CircleEntity circleEntity = circle.withCircleName(circleName);
        addDisposable(circleUpdater.updateCircle(circleEntity)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<Result<CircleEntity>>() {
                    @Override
                    public void accept(Result<CircleEntity> result) throws Exception {
                        handleUpdateResult(result);
                    }

                    public void handleUpdateResult(Result<CircleEntity> result) throws Exception {
                        // Every result whose state is not SUCCESS shows the connection toast and
                        // leaves the screen open; the analytics event is logged only on success.
                        if (result.getState().equals(Result.State.SUCCESS)) {
                            presenter.dismiss();
                            analytics.logEvent("settings-circles-accessed", "action", "circle-name-changed");
                        } else {
                            presenter.showErrorToast(R.string.connection_error_toast);
                        }
                    }
                }));
    }
}

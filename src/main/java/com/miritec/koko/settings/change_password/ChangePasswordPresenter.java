/*
 * Drives the change-password flow. onStart listens for menu clicks and checks the three fields it
 * reads through ChangePasswordPresenter2. When the input passes, it asks MemberStore to update the
 * current member with the old and new password, then reports the outcome through the same
 * presenter as field errors or toasts. Subscriptions are registered with addDisposable and
 * released in onStop, and the forgot-password page is opened through the router.
 */
package com.miritec.koko.settings.change_password;

import com.miritec.koko.R;

import android.view.MenuItem;

import com.miritec.koko.R2;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class ChangePasswordPresenter extends BaseInteractor {
    private final String tag = ChangePasswordPresenter.class.getSimpleName();

    private final AnalyticsTracker analytics;
    private ChangePasswordPresenter2 presenter;
    private Flowable<MemberEntity> memberObservable;
    private MemberStore accountStore;
    private Observable<MenuItem> menuItemObservable;
    private ChangePasswordRouter router;

    public ChangePasswordPresenter(Scheduler subscribeScheduler,
                                   Scheduler observeScheduler,
                                   ChangePasswordPresenter2 presenter,
                                   ChangePasswordRouter router,
                                   Flowable<MemberEntity> memberObservable,
                                   Observable<MenuItem> menuItemObservable,
                                   MemberStore accountStore,
                                   AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.router = router;
        this.memberObservable = memberObservable;
        this.menuItemObservable = menuItemObservable;
        this.accountStore = accountStore;
        this.analytics = analytics;
    }

    /**
     * Subscribes to the menu-item stream that the view feeds from its save item. Item handling
     * runs on the observe scheduler.
     */
    @Override
    public void onStart() {
        // View events
        addDisposable(menuItemObservable
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onSaveClicked((MenuItem) o);
                    }

                    private void onSaveClicked(MenuItem menuItem) throws Exception {
                        // Only the save item is handled; any other item id is ignored.
                        if (menuItem.getItemId() == R.id.action_save) {
                            // Each empty field gets its own error in the same pass, so every
                            // missing entry is marked at once rather than one per tap.
                            if (presenter.getCurrentPasswordTextLength2() < 1) {
                                presenter.setCurrentPasswordErrorIconVisibility(R.string.please_enter_at_least_1_letter);
                            }
                            if (presenter.getNewPasswordTextLength2() < 1) {
                                presenter.setNewPasswordErrorIconVisibility(R.string.please_enter_at_least_1_letter);
                            }
                            if (presenter.getNewPasswordRetypeTextLength2() < 1) {
                                presenter.setNewPasswordRetypeErrorIconVisibility(R.string.please_enter_at_least_1_letter);
                            }
                            // The length and match checks run only when all three fields are
                            // filled. For example, current "abc" with new and retype "abcd" fails
                            // the six-character rule. New and retype both "abcdefg" pass it, and
                            // because they are equal the change starts.
                            if (presenter.getCurrentPasswordTextLength2() > 0 && presenter.getNewPasswordTextLength2() > 0 && presenter.getNewPasswordRetypeTextLength2() > 0) {
                                if (presenter.getNewPasswordTextLength2() < 6) {
                                    presenter.setNewPasswordErrorIconVisibility(R.string.password_must_be_at_least_6_characters);
                                } else if (isPasswordConfirmed()) {
                                    changePassword(presenter.getCurrentPasswordText2(), presenter.getNewPasswordText2());
                                } else {
                                    presenter.setNewPasswordRetypeErrorIconVisibility(R.string.password_does_not_match);
                                }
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
     * Compares the new and retyped text with String.equals, so the match is exact and
     * case-sensitive.
     */
    public boolean isPasswordConfirmed() {
        return presenter.getNewPasswordText2().equals(presenter.getNewPasswordRetypeText2());
    }

    public boolean hasEmptyFields() {
        return presenter.getCurrentPasswordTextLength2() > 0 || presenter.getNewPasswordTextLength2() > 0 || presenter.getNewPasswordRetypeTextLength2() > 0;
    }

    /**
     * The passwords are captured from the save click. flatMap makes one updateMemberDetails call
     * for each member the flowable emits. The store call is subscribed on the subscribe scheduler
     * and its results are handled on the observe scheduler.
     */
    public void changePassword(final String currentPassword, final String newPassword) {
        addDisposable(memberObservable
                .toObservable()
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object memberEntity) throws Exception {
                        return changePasswordForMember((MemberEntity) memberEntity);
                    }

                    private Observable<Result<MemberEntity>> changePasswordForMember(MemberEntity memberEntity) throws Exception {
                        // With no member, an ERROR result is built locally, so the subscriber
                        // still goes through its failure branch.
                        if (memberEntity == null) {
                            return Observable.just(new Result(Result.State.ERROR, null, null));
                        } else {
                            return accountStore.updateMemberDetails(memberEntity, null, null, currentPassword, newPassword);
                        }
                    }
                })
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onPasswordChanged((Result<MemberEntity>) o);
                    }

                    private void onPasswordChanged(Result<MemberEntity> result) throws Exception {
                        // Results in any state other than SUCCESS or ERROR are ignored, so only
                        // final outcomes reach the user. On success the toast is shown and the
                        // analytics event logged before submitPassword is called.
                        if (result.getState().equals(Result.State.SUCCESS)) {
                            presenter.setLoadingVisibility(R.string.saved);
                            analytics.logEvent("settings-account-accessed",
                                    "action", "password-changed");
                            presenter.submitPassword();
                        } else if (result.getState().equals(Result.State.ERROR)) {
                            // An error that carries a message is shown as a wrong current
                            // password; an error without one gets the generic processing message
                            // as a toast.
                            if (result.getErrorMessage() != null) {
                                presenter.setCurrentPasswordErrorIconVisibility(R.string.password_is_incorrect_please_try_again);
                            } else {
                                presenter.setLoadingVisibility(R.string.generic_processing_error);
                            }
                        }
                    }

                }));
    }

    /**
     * Package-private, so only code in this package can open the page, and the URL is fixed here.
     */
    void openForgotPasswordPage() {
        String url = "https://www.app.example/forgot-password";
        router.openUrl(url);
    }
}

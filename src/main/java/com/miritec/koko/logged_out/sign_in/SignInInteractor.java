/*
 * Drives sign-in. On start it puts either the password screen (when user data was supplied) or the
 * phone screen into the Conductor router set through setRouter, and its inner Navigator lets
 * screen presenters switch screens, look a user up by phone, or log in. Lookups and logins run on
 * the subscribe scheduler, deliver on the observe scheduler, and report failures to the presenter
 * as toasts. A successful login stores the user id and token through SettingsUtil and switches the
 * session. setRouter must be called before onStart, because onStart hands that router to the
 * SignInRouter, which calls methods on it.
 */
package com.miritec.koko.logged_out.sign_in;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.conductor.Router;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.miritec.koko.R;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailPresenter;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhonePresenter;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.root.RootPresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.onboarding.model.TokenResponse;
import com.miritec.onboarding.model.UserLookupResult;
import com.miritec.onboarding.util.LoginUtil;
import com.miritec.onboarding.util.SettingsUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

public class SignInInteractor extends BaseInteractor {

    private final UserLookupUtil userLookupUtil;
    private final LoginUtil loginUtil;
    private final RootPresenter.SessionSwitcher sessionSwitcher;
    private final LoggedOutInteractor.ScreenListener screenListener;
    private final SignInRouter router;
    private final Context context;
    /**
     * The Conductor router that onStart fills; it stays null until setRouter is called.
     */
    private Router conductorRouter;
    private UserData userData;

    public void setRouter(Router conductorRouter) {
        this.conductorRouter = conductorRouter;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    protected SignInInteractor(Scheduler subscribeOn,
                               Scheduler observeOn,
                               SignInRouter router,
                               UserLookupUtil userLookupUtil,
                               LoginUtil loginUtil,
                               LoggedOutInteractor.ScreenListener screenListener,
                               RootPresenter.SessionSwitcher sessionSwitcher,
                               Context context) {
        super(subscribeOn, observeOn);
        this.router = router;
        // Binds the SignInRouter back to this interactor; building a second interactor with the
        // same router rebinds the router to the newer one.
        router.setInteractor(this);
        this.userLookupUtil = userLookupUtil;
        this.loginUtil = loginUtil;
        this.screenListener = screenListener;
        this.sessionSwitcher = sessionSwitcher;
        this.context = context;
    }

    @Override
    public void onStart() {
        // The password screen is pushed on top of whatever the router already holds.
        if (userData != null) {
            router.showPasswordWithRouter(conductorRouter, userData);
        } else {
            router.showPhoneScreenWithRouter(conductorRouter);
        }
    }

    @Override
    public void onStop() {
        // Hands clean-up to the inherited dispose; the lookup and login requests below are
        // registered with the base class through addDisposable.
        dispose();
    }

    public enum SignInScreenType {
        EMAIL,
        PASSWORD,
        PHONE
    }

    private void routeSignIn(SignInScreenType screenType, final UserData userData, final LifecyclePresenter presenter) {
        // EMAIL goes straight to the password screen with the data as entered; PHONE first checks
        // on the server that the number belongs to a user. PASSWORD is not handled here and does
        // nothing.
        switch (screenType) {
            case EMAIL:
                router.showPasswordScreen(presenter, userData);
                break;
            case PHONE:
                // Example: a phone and country code that match a user copy that user's first name
                // into the UserData before the password screen is rendered, so the same object the
                // presenter passed in is changed.
                addDisposable(userLookupUtil.lookupByPhone(userData.getPhone(), userData.getCountryCode())
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(new Consumer<UserLookupResult>() {
                            @Override
                            public void accept(UserLookupResult result) throws Exception {
                                // If no user has this number, a toast is shown and the screen
                                // listener gets SIGN_UP with the entered data, so the account can
                                // be created with that number.
                                if (result.getUser() != null) {
                                    userData.setFirstName(result.getUser().getFirstName());
                                    router.showPasswordScreen(presenter, userData);
                                } else {
                                    presenter.showToastResource(R.string.number_not_found_create_account, false);
                                    screenListener.onScreenAction(LoggedOutInteractor.LoggedOutScreenType.SIGN_UP, userData, presenter);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Any failure of the lookup only shows the generic server failure
                                // toast, and the screen stays where it is.
                                presenter.showToastResource(R.string.server_fail, false);
                            }
                        }));
                break;
            default:
                break;
        }
    }

    private void loginWithCredentials(final UserData userData, final LifecyclePresenter presenter) {
        // Email wins: if an email is present, the phone fields are ignored. Phone login needs both
        // the country code and the phone to be non-empty. With neither, no request is made and no
        // message is shown.
        if (!TextUtils.isEmpty(userData.getEmail())) {
            addDisposable(loginUtil.loginWithEmail(userData.getEmail(), userData.getPassword())
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe(new Consumer<TokenResponse>() {
                        @Override
                        public void accept(TokenResponse response) throws Exception {
                            handleLoginResponse(response, presenter);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleLoginError(throwable, presenter);
                        }
                    }));
        } else if (!TextUtils.isEmpty(userData.getCountryCode()) && !TextUtils.isEmpty(userData.getPhone())) {
            addDisposable(loginUtil.loginWithPhone(userData.getPhone(), userData.getCountryCode(), userData.getPassword())
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe(new Consumer<TokenResponse>() {
                        @Override
                        public void accept(TokenResponse response) throws Exception {
                            handleLoginResponse(response, presenter);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleLoginError(throwable, presenter);
                        }
                    }));
        }
    }

    private void handleLoginResponse(TokenResponse response, LifecyclePresenter presenter) {
        // A response without a user counts as a failure, even if it carries a token.
        if (response == null || response.getUser() == null) {
            presenter.showToastResource(R.string.server_fail, false);
        } else {
            // The credentials are saved through SettingsUtil before the session switch; reversing
            // these two calls would switch sessions before the token is stored.
            SettingsUtil.putSetting(context,
                    response.getUser().getId(),
                    response.getAccessToken(),
                    response.getTokenType());
            sessionSwitcher.switchSession(false);
        }
    }

    private void handleLoginError(Throwable throwable, LifecyclePresenter presenter) {
        // Only an HTTP 403 counts as wrong credentials; other HTTP codes such as 500, timeouts and
        // any other exception show the generic server failure toast.
        if (throwable instanceof HttpException && ((HttpException) throwable).response().code() == 403) {
            presenter.showToastResource(R.string.invalid_login_password_message, false);
        } else {
            presenter.showToastResource(R.string.server_fail, false);
        }
    }

    /* Navigator */
    public class Navigator {

        /**
         * Navigator is an inner class, which SignInModule creates as interactor.new Navigator(),
         * so each instance reaches its own interactor's router and private routing methods. This
         * call passes phone verification straight to the router.
         */
        public void showPhoneVerification(LifecyclePresenter presenter, UserData userData) {
            router.showPhoneVerification(presenter, userData);
        }

        public void showScreen(SignInScreenType screenType, LifecyclePresenter presenter) {
            // Switches between the two entry screens: EMAIL sends the email presenter to the phone
            // screen, and PHONE sends the phone presenter to the email screen. The casts need the
            // presenter type to match the screen type, or ClassCastException follows; PASSWORD
            // does nothing.
            switch (screenType) {
                case EMAIL:
                    router.showPhoneScreen((SignInEmailPresenter) presenter);
                    break;
                case PHONE:
                    router.showEmailScreen((SignInPhonePresenter) presenter);
                    break;
                default:
                    break;
            }
        }

        public void navigate(SignInScreenType screenType, UserData userData,
                             LifecyclePresenter presenter) {
            // EMAIL and PHONE both fall through to routeSignIn, which tells them apart; PASSWORD
            // submits the credentials held in userData.
            switch (screenType) {
                case EMAIL:
                case PHONE:
                    routeSignIn(screenType, userData, presenter);
                    break;
                case PASSWORD:
                    loginWithCredentials(userData, presenter);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Drives the sign-up flow. onStart picks the first screen from the state given to the setters, and
 * ScreenListener.dispatch then moves the user on as each screen finishes: phone, then name,
 * password and e-mail, after which the account is created. The phone lookup and the final sign-up
 * run as RxJava requests on the subscribe scheduler, handle results on the observe scheduler and
 * are registered with addDisposable, with onStop calling dispose. Screen changes go through the
 * shared SignUpNavigator, which is handed a reference back to this interactor at construction.
 */
package com.miritec.koko.logged_out.sign_up;

import android.content.Context;
import android.os.Bundle;

import com.bluelinelabs.conductor.Router;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.R2;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.root.RootPresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.onboarding.model.TokenResponse;
import com.miritec.onboarding.model.UserLookupResult;
import com.miritec.onboarding.util.SettingsUtil;
import com.miritec.onboarding.util.SignUpUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

import java.util.Map;

public class SignUpInteractor extends BaseInteractor {
    /**
     * Shared with ScreenListener and the request callbacks for screen changes.
     */
    private final SignUpNavigator navigator;
    /**
     * Looks up users by phone number and country code during the phone step.
     */
    private final UserLookupUtil onboardingService;
    private final LoggedOutInteractor.ScreenListener loggedOutListener;
    private final EventBus broadcastSender;
    private final SignUpUtil signUpService;
    private final Context context;
    /**
     * Switched to true after every successful sign-up response, whatever that response holds.
     */
    private final RootPresenter.SessionSwitcher sessionState;
    /**
     * These three fields are set only through the setters below. router must be set before
     * onStart, since each branch there calls into it, while a null userData is a valid case.
     */
    private UserData userData;
    private Router router;
    private boolean existingUser;

    public void setRouter(Router router) {
        this.router = router;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    protected SignUpInteractor(Scheduler subscribeScheduler,
                               Scheduler observeScheduler,
                               SignUpNavigator navigator,
                               UserLookupUtil onboardingService,
                               LoggedOutInteractor.ScreenListener loggedOutListener,
                               SignUpUtil signUpService,
                               Context context,
                               EventBus broadcastSender,
                               RootPresenter.SessionSwitcher sessionState) {
        super(subscribeScheduler, observeScheduler);
        this.navigator = navigator;
        // Gives the shared navigator its back reference before any screen is shown.
        this.navigator.setInteractor(this);
        this.onboardingService = onboardingService;
        this.loggedOutListener = loggedOutListener;
        this.signUpService = signUpService;
        this.context = context;
        this.broadcastSender = broadcastSender;
        this.sessionState = sessionState;
    }

    @Override
    public void onStart() {
        // Example: no userData gives a fresh phone screen as root. userData with existingUser true
        // replaces the root with a phone screen built from that data. userData with existingUser
        // false pushes the name screen on top of the current stack.
        if (userData == null) {
            navigator.showPhoneScreen(router, null);
        } else if (existingUser) {
            navigator.setRootPhoneScreen(router, userData);
        } else {
            navigator.pushNameScreen(router, userData);
        }
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Names the screen that has just finished, not the one to show next.
     */
    public enum SignUpScreenType {
        EMAIL,
        PASSWORD,
        NAME,
        PHONE
    }

    /**
     * Non-static inner class, so it reaches the interactor's fields and methods. SignUpModule
     * builds it with interactor.new ScreenListener(), which binds it to one interactor.
     */
    public class ScreenListener {
        public void dispatch(SignUpScreenType screenType, UserData dataPassedToButton, LifecyclePresenter presenter) {
            // Each case moves one step on. For example, when the name screen reports NAME with the
            // entered names, the password screen is rendered with that same UserData.
            switch (screenType) {
                case EMAIL: {
                    submitSignUp(dataPassedToButton, signUpService, context, presenter);
                    break;
                }
                case PASSWORD: {
                    navigator.showEmailScreen(presenter, dataPassedToButton);
                    break;
                }
                case NAME: {
                    navigator.showPasswordScreen(presenter, dataPassedToButton);
                    break;
                }
                case PHONE: {
                    checkPhoneNumber(screenType, dataPassedToButton, presenter);
                    break;
                }
            }
        }
    }

    private void checkPhoneNumber(SignUpScreenType screenType, final UserData dataPassedToButton, final LifecyclePresenter presenter) {
        // Only the PHONE case does anything; any other screen type returns without a request.
        switch (screenType) {
            case PHONE: {
                // Phone and country code come from the passed UserData. That same object goes on
                // to the next screen or to the logged-out listener, so changes made in the
                // callback travel with it.
                addDisposable(onboardingService.lookupByPhone(dataPassedToButton.getPhone(),
                        dataPassedToButton.getCountryCode())
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(new Consumer<UserLookupResult>() {
                            @Override
                            public void accept(UserLookupResult result) throws Exception {
                                onLookupResult(result);
                            }

                            public void onLookupResult(UserLookupResult result) throws Exception {
                                // A matching user means the phone number is already taken. The
                                // found first name is copied in, the logged-out listener gets a
                                // SIGN_IN action, and a toast explains why.
                                if (result.getUser() != null) {
                                    dataPassedToButton.setFirstName(result.getUser().getFirstName());
                                    loggedOutListener.onScreenAction(LoggedOutInteractor.LoggedOutScreenType.SIGN_IN, dataPassedToButton, presenter);
                                    presenter.showToastResource(R2.string.phone_number_already_in_use, false);
                                } else {
                                    // No user was found, so the flow continues to the name screen
                                    // with the data unchanged.
                                    navigator.showNameScreen(presenter, dataPassedToButton);
                                }
                            }

                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onLookupError(throwable);
                            }

                            public void onLookupError(Throwable throwable) throws Exception {
                                // Any lookup error, whatever its cause, shows the generic server
                                // failure toast, and no navigation takes place.
                                presenter.showToastResource(R2.string.server_fail, false);
                            }
                        }));
                break;
            }
        }
    }

    private void submitSignUp(final UserData dataPassedToButton, final SignUpUtil signUpService, final Context context, final LifecyclePresenter presenter) {
        // Builds the request from every field the earlier screens collected; the password is also
        // passed to signUp on its own.
        final Map<String, String> signUpParams = signUpService.buildSignUpParams(dataPassedToButton.getFirstName(),
                dataPassedToButton.getLastName(), dataPassedToButton.getPassword(),
                dataPassedToButton.getEmail(), dataPassedToButton.getPhone(),
                dataPassedToButton.getCountryCode(), context);
        // A null map means no request is sent and nothing is shown to the user.
        if (signUpParams != null) {
            addDisposable(signUpService.signUp(signUpParams, dataPassedToButton.getPassword())
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe(new Consumer<TokenResponse>() {
                        @Override
                        public void accept(TokenResponse tokenResponse) throws Exception {
                            onSignUpResponse(tokenResponse);
                        }

                        public void onSignUpResponse(TokenResponse tokenResponse) throws Exception {
                            String token = tokenResponse.getAccessToken();
                            // The user id is stored as null when the response has no user, but the
                            // token and token type are stored either way.
                            SettingsUtil.putSetting(context, tokenResponse.getUser() != null ? tokenResponse.getUser().getId() : null, token, tokenResponse.getTokenType());
                            if (tokenResponse.getRawJson() != null) {
                                // Features are set up only when the response's raw JSON is
                                // present.
                                Features.initialize(context, tokenResponse.getRawJson());
                            }
                            // The avatar bundle is emitted only when the response has both a user
                            // and a token and the user chose an avatar. Example: a response with a
                            // user but a null token stores settings and switches the session
                            // without emitting it.
                            if (tokenResponse.getUser() != null &&
                                    tokenResponse.getAccessToken() != null) {
                                if (dataPassedToButton.getAvatarUri() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_AVATAR_MEMBER_ONBOARDING", dataPassedToButton.getAvatarUri());
                                    broadcastSender.emit(28, bundle);
                                }
                            }
                            // Runs after every successful response, even one with no user or
                            // token.
                            sessionState.switchSession(true);
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onSignUpError(throwable);
                        }

                        public void onSignUpError(Throwable throwable) throws Exception {
                            // HTTP 418 means the e-mail already belongs to an account
                            if (throwable instanceof HttpException && ((HttpException) throwable).response().code() == 418) {
                                presenter.showToastResource(R2.string.email_existing_user, false);
                            } else {
                                // Any other failure, HTTP or not, shows the generic server failure
                                // toast.
                                presenter.showToastResource(R2.string.server_fail, false);
                            }
                        }
                    }));
        }
    }
}

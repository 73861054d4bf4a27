/*
 * Static navigation for the sign-up and sign-in flow. Screen launchers build a UserProfileData
 * with its builder and hand it to the matching activity. Progress helpers turn a screen's position
 * in a fixed ordered list into a percentage, and first-time-action flags are kept in a private
 * preferences file. Circle-code handling reads a pending code from the CircleCodeManager
 * repository, checks it with a CircleCodeLookupTask and falls back to the manual code screen on
 * any miss. Routing after login and after sign-up branches on app variant and Koko, and
 * state-machine steps are delegated to FueStateManager.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.appboy.AttributeUpdaterService;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.MapFuePermissionsActivity;
import com.miritec.android.first_user_experience.login_screens.marketing_carousel.FueIntroCarouselActivity;
import com.miritec.android.invite.CircleJoinConfirmationActivity;
import com.miritec.android.invite.circle_codes.CircleCodeLookupTask;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.invite.circle_codes.CircleCodeResult;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.koko.root.RootActivity;
import com.miritec.utils360.units.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FueNavigator {

    /**
     * The ordered sign-up screens; each screen's index drives the progress math. With six entries
     * the divisor is 5, so each step adds 20 percent, and adding or reordering an entry shifts
     * every percentage. Classes are matched by canonical name.
     */
    private static final List<String> activityClassNames = new ArrayList<String>(){
        {
            add(CreateAccountPhoneActivity.class.getCanonicalName());
            add(CreateAccountPasswordActivity.class.getCanonicalName());
            add(CreateAccountEmailActivity.class.getCanonicalName());
            add(CreateAccountProfileActivity.class.getCanonicalName());
            add(MapFuePermissionsActivity.class.getCanonicalName());
            add(CircleCodeValidateActivity.class.getCanonicalName());
        }
    };

    // Percentage of the sign-up flow reached at the given screen.
    public static int progressFor(Class<?> cls) {
        // An unlisted class gets -1 from indexOf and is clamped to the first screen, giving 0.
        // Example: CreateAccountEmailActivity is at index 2, so 2 / 5 = 0.4 and the result is 40;
        // the last entry yields 100.
        int pos = activityClassNames.indexOf(cls.getCanonicalName());
        if (pos < 0) pos = 0;

        // The 1f makes this a float division; integer division would give 0 for every screen
        // except the last.
        float percent = pos / (activityClassNames.size() - 1f);

        return (int) (100 * percent);
    }

    /**
     * Same math one step back. MapFuePermissionsActivity at index 4 gives 3 / 5, which is 60 here
     * against 80 from progressFor. The first screen and any unlisted class both clamp to 0.
     */
    public static int previousProgressFor(Class<?> cls) {
        int pos = activityClassNames.indexOf(cls.getCanonicalName()) - 1;
        if (pos < 0) pos = 0;

        float percent = pos / (activityClassNames.size() - 1f);

        return (int) (100 * percent);
    }

    /**
     * A key that was never written counts as pending.
     */
    public static boolean isFirstTimeActionPending(Context context, String actionKey) {
        // Reads the same private preferences file that markFirstTimeActionDone writes; once that
        // call has stored true for the key, this returns false.
        SharedPreferences prefs = context.getSharedPreferences("pref_first_time_action", Context.MODE_PRIVATE);
        return !prefs.getBoolean(actionKey, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so an
     * immediate isFirstTimeActionPending call already sees the action as done.
     */
    public static void markFirstTimeActionDone(Context context, String actionKey) {
        SharedPreferences prefs = context.getSharedPreferences("pref_first_time_action", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(actionKey, true).apply();
    }

    /**
     * This is a build-variant check and is separate from the runtime Koko switch that
     * routeAfterLogin reads through KokoUtils.
     */
    public static boolean isKokoVariant() {
        return AppVariantUtils.isMainApp();
    }

    public static boolean isFacebookSignInAvailable(Context context) {
        // The main-app variant is required in every case. Within it, either the facebookSignIn
        // feature flag or a Canadian default locale enables sign-in; LookupUserTask records a
        // login method only when this is true.
        return (Features.isEnabled(context, "facebookSignIn", null) || isCanadianLocale()) && isKokoVariant();
    }

    private static boolean isCanadianLocale() {
        return LocaleUtils.isSameCountry(Locale.CANADA, Locale.getDefault());
    }

    public static void startIntroScreen(Activity activity) {
        // Main-app builds get the marketing carousel; every other variant gets the plain intro
        // screen.
        if (isKokoVariant()) {
            FueIntroCarouselActivity.start(activity);
        } else {
            FueIntroActivity.start(activity);
        }
    }


    public static void startCreateAccount(Activity currentActivity, FueIntroActivity.LoadingResult loadingResult) {
        // Passes country code 0 and no phone number or avatar, so the profile carries only
        // defaults.
        FueNavigator.startCreateAccountWithProfile(currentActivity, loadingResult, 0, null, null);
    }

    public static void startCreateAccountWithProfile(Activity currentActivity, FueIntroActivity.LoadingResult loadingResult, int countryCode, String phoneNumber, String avatar) {
        CreateAccountPhoneActivity.launchSignIn(currentActivity, loadingResult,
                UserProfileData.newBuilder()
                .setCountryCode(countryCode)
                .setPhoneNumber(phoneNumber)
                .setPassword(avatar)
                .build());
    }

    public static void startCreateAccountWithCircle(Activity currentActivity, FueIntroActivity.LoadingResult loadingResult, String circleId,
                                                    FacebookLoginModelView.FacebookAccount facebookAccount) {
        // facebookAccount must be non-null because its email, name and picture getters are called
        // directly while the profile is built.
        CreateAccountPhoneActivity.launch(currentActivity, loadingResult, UserProfileData.newBuilder()
                .setEmail(facebookAccount.getEmail())
                .setFirstName(facebookAccount.getFirstName())
                .setLastName(facebookAccount.getLastName())
                .setPictureUri(facebookAccount.getPictureUri())
                .setFacebookToken(circleId)
                .build());
    }

    public static void startSignInPassword(Activity activity, int countryCode, String phoneNumber, String firstName) {
        SignInPasswordActivity.startWithPhone(activity,
                UserProfileData.newBuilder()
                .setFirstName(firstName)
                .setPhoneNumber(phoneNumber)
                .setCountryCode(countryCode)
                .build());
    }

    public static void startFueSignIn(Activity activity, FueIntroActivity.LoadingResult loadingResult, String deviceId, String email) {
        FueSignInActivity.startSignIn(activity, loadingResult, deviceId, email);
    }

    public static void forgotPasswordWithCode(Activity activity, String phoneNumber, int countryCode) {
        // The int and the string are concatenated as text, so country code 1 and phone 5551234
        // become 15551234.
        openForgotPasswordPage(activity, "", countryCode + phoneNumber);
    }

    public static void forgotPassword(Activity activity, String email) {
        openForgotPasswordPage(activity, email, "");
    }

    private static void openForgotPasswordPage(Context context, String email, String codedPhoneNumber) {
        // Opens the fixed forgot-password web page with an ACTION_VIEW intent.
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.familymap.example/forgot-password"));
        try {
            context.startActivity(i);
        }catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no installed app can handle the
            // intent; the toast then shows the address so the user can open it by hand.
            Toast.makeText(context,
                    context.getString(R.string.err_forgot_password_no_browser, "https://www.familymap.example/forgot-password"),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void startCircleCodeFlow(FragmentActivity activity) {
        CircleCodeManager circleCodeManager = CircleCodeManager.getInstance(activity);
        CircleCodesStateManager repository = circleCodeManager.getRepository();
        // A code held as the repository's branch result is tried first. Without one, the user goes
        // straight to the manual code entry screen.
        CircleCodeInfo code = repository.getBranchResult();

        if (code != null) {
            joinCircleWithCode(activity, repository, code);
        } else {
            CircleCodeValidateActivity.launch(activity, true);
        }
    }

    private static void joinCircleWithCode(final FragmentActivity activity, final CircleCodesStateManager repository, final CircleCodeInfo code) {
        // Held in a final local because the anonymous listener below captures it.
        final boolean removeOnFinish = true;

        // Only a guaranteed match is checked with a CircleCodeLookupTask. Any other code is
        // removed from the repository, and the user enters a code by hand.
        if (code.matchGuaranteed) {
            Metrics.logEvent("circlecodes-haveacode-action",
                    "action", "deep-link",
                    "mode", "signup");

            // Every outcome except a successful join removes the code by its circle id and then
            // reopens the validate screen, with an expired or not-found message.
            new CircleCodeLookupTask(activity, code.code, true, new ProgressDialogTask.TaskListener<CircleCodeResult>() {
                @Override
                public void onBackgroundTaskResult(CircleCodeResult circleCodeResult) {
                    handleResult(circleCodeResult);
                }
                public void handleResult(CircleCodeResult result) {
                    // A joined result opens the confirmation screen with the circle id from the
                    // result and leaves the stored code in the repository.
                    if (result.joined) {
                        CircleJoinConfirmationActivity.startFromBranch(activity, result.circleId, true, removeOnFinish);
                    } else {
                        repository.removeCircleCodeById(code.circleId);

                        if (result.expired) {
                            CircleCodeValidateActivity.launch(activity, true, activity.getString(R.string.circle_code_is_expired));
                        } else {
                            CircleCodeValidateActivity.launch(activity, true, activity.getString(R.string.circle_code_not_found));
                        }
                    }
                }

                // An error is handled the same way as a code that was not found.
                @Override
                public void onBackgroundTaskError(Exception e) {
                    repository.removeCircleCodeById(code.circleId);
                    CircleCodeValidateActivity.launch(activity, true, activity.getString(R.string.circle_code_not_found));
                }

                @Override
                public void onBackgroundTaskCancelled() {
                    repository.removeCircleCodeById(code.circleId);
                    CircleCodeValidateActivity.launch(activity, true, activity.getString(R.string.circle_code_not_found));
                }
            }).execute();
        } else {
            repository.removeCircleCodeById(code.circleId);
            CircleCodeValidateActivity.launch(activity, true);
        }

    }

    public static void routeAfterLogin(Activity activity, LoginTask.LoginResult loginResult) {
        // The Koko check decides the whole route. With Koko on, the login result is never read and
        // RootActivity starts. Otherwise the attribute job is told the app is not Koko. Only a
        // login that reported success logs first-login and finishes the current screen before
        // opening the map.
        if (KokoUtils.isKokoEnabled(activity)) {
            AttributeUpdaterService.enqueueAppKokoJob(activity, ".appboy.ACTION_APP_IS_KOKO");
            RootActivity.start(activity, false);
        } else {
            AttributeUpdaterService.enqueueAppKokoJob(activity, ".appboy.ACTION_APP_IS_NOT_KOKO");
            if (loginResult.succeeded) {
                Metrics.logEvent("first-login");
                finishToMainMap(activity);
            } else {
                MainMapActivity.startMainMap(activity);
            }
        }
    }

    public static void startCreateAccountFromLoading(Activity currentActivity, FueIntroActivity.LoadingResult loadingResult,
                                                     String firstName, String phoneNumber) {
        CreateAccountPhoneActivity.launch(currentActivity, loadingResult, UserProfileData.newBuilder()
                .setEmail(loadingResult.deviceId)
                .build());
    }

    public static void startCreateAccountForProfile(Activity currentActivity, FueIntroActivity.LoadingResult loadingResult, final int countryCode, final String phoneNumber, final String avatar) {
        CreateAccountPhoneActivity.launchWithFacebookLogin(currentActivity, loadingResult, UserProfileData.newBuilder()
                .setCountryCode(countryCode)
                .setPhoneNumber(phoneNumber)
                .setPassword(avatar)
                .build());
    }


    public static void startCreateAccountDefault(Activity activity, FueIntroActivity.LoadingResult loadingResult) {
        CreateAccountPhoneActivity.launchSignInWithFacebook(activity, loadingResult, UserProfileData.newBuilder().build());
    }

    public static void finishToMainMap(Activity currentActivity) {
        // finish() comes before the new start, and overridePendingTransition must follow
        // startActivity or finish directly to replace the default animation with the slide.
        currentActivity.finish();
        Intent intent = MainMapActivity.createIntent(currentActivity);
        currentActivity.startActivity(intent);
        currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void enterFueFlow(NewBaseFragmentActivity activity) {
        // Advances the FUE state without touching the admin-flow flag, unlike resetFueFlow and
        // joinCircleOrContinueFue.
        FueStateManager.advance(activity);
    }

    public static void joinCircleOrContinueFue(FragmentActivity activity) {
        // Friend-locator, kids and main-app builds clear the admin-flow flag and advance the FUE
        // state. Any other variant jumps to the join confirmation for the code the repository
        // holds as validated, so that branch needs a validated code to exist.
        AppVariantUtils.AppVariant variant = AppVariantUtils.getVariant();
        if (variant == AppVariantUtils.AppVariant.FRIEND_LOCATOR
                || variant == AppVariantUtils.AppVariant.KIDS
                || AppVariantUtils.isMainApp()) {
            FueStateManager.setAdminFlow(activity, false);
            FueStateManager.advance(activity);
        } else {
            CircleCodeManager cm = CircleCodeManager.getInstance(activity);
            String circleId = cm.getRepository().getValidated().circleId;
            CircleJoinConfirmationActivity.startFromBranch(activity, circleId, false, true);
        }
    }

    public static void resetFueFlow(NewBaseFragmentActivity activity) {
        // Sets the admin-flow flag to true, the opposite of joinCircleOrContinueFue, and then
        // advances the FUE state.
        FueStateManager.setAdminFlow(activity, true);
        FueStateManager.advance(activity);
    }

    public static boolean isEuropeanLocale() {
        // True when LocaleUtils.isSameCountry matches the default locale against any listed
        // locale. The checks are ORed and stop at the first match.
        return LocaleUtils.isSameCountry(Locale.UK, Locale.getDefault()) || LocaleUtils.isSameCountry(Locale.ITALY, Locale.getDefault()) || LocaleUtils.isSameCountry(Locale.FRANCE, Locale.getDefault()) || LocaleUtils.isSameCountry(Locale.GERMANY, Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("de_BE", "BE"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("bg_BG", "BG"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("hr_HR", "HR"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("de_BE", "BE"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("el_CY", "CY"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("cs_CZ", "CZ"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("da_DK", "DK"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("et_EE", "EE"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("fi_FI", "FI"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("el_GR", "GR"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("fi_FI", "FI"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("hu_HU", "HU"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("fi_FI", "FI"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("ga_IE", "GA"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("lv_LV", "LV"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("lt_LT", "LT"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("de_LU", "LU"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("en_MT", "MT"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("nl_NL", "NL"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("pl_PL", "PL"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("pt_PT", "PT"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("ro_RO", "RO"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("sk_SK", "SK"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("sl_SI", "SL"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("es_ES", "ES"), Locale.getDefault()) || LocaleUtils.isSameCountry(new Locale("sv_SE", "SE"), Locale.getDefault());
    }
}

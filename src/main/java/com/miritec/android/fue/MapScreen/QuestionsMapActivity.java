/*
 * Drives the first-use question flow shown over a map. It restores per-step completion flags from
 * shared preferences, chooses a list of question fragment classes from feature flags, and creates
 * each question by reflection. showNextQuestion advances an index through that list, skipping
 * questions that cannot be built or that decline to show, and animates the card colour and
 * fragment swap between them. Questions call back through the QuestionHost methods to mark steps
 * complete, centre the map or forward results. Once the index passes the end of the list, control
 * goes to flowCallback, or to the main map when there is none.
 */
package com.miritec.android.fue.MapScreen;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.fue.MapScreen.base.QuestionFragment;
import com.miritec.android.fue.MapScreen.questions.EmergencyContactsQuestion;
import com.miritec.android.fue.MapScreen.questions.FifthQuestion;
import com.miritec.android.fue.MapScreen.questions.FinalQuestion;
import com.miritec.android.fue.MapScreen.questions.FirstQuestion;
import com.miritec.android.fue.MapScreen.questions.FourthQuestion;
import com.miritec.android.fue.MapScreen.questions.PremiumPromoQuestion;
import com.miritec.android.fue.MapScreen.questions.SecondQuestion;
import com.miritec.android.fue.MapScreen.questions.SixthQuestion;
import com.miritec.android.fue.MapScreen.questions.ThirdQuestion;
import com.miritec.android.managers.ContactsManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Features;
import com.miritec.android.models.gson.User;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.ResultHolder;
import com.miritec.android.ui.account.AccountInfoTask;
import com.miritec.android.ui.avatar.AvatarBitmapCache;
import com.miritec.android.ui.base.NewBaseFragment;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class QuestionsMapActivity extends NewBaseFragmentActivity implements QuestionHost {

    /**
     * The ordinal position is the stored form of a circle type, so reordering these constants
     * changes how saved values are read back.
     */
    public enum CircleType {
        Unknown,
        Family,
        Friends;

        /**
         * Returns the constant's position in values(), for example Friends gives 2. The final
         * return 0 is only reached if the constant is not found in values().
         */
        public int toValue() {
            CircleType values[] = values();
            for (int index=0; index < values.length; index++) {
                if (this == values[index]) {
                    return index;
                }
            }

            return 0;
        }

        /**
         * Any index outside 0..2 logs a warning and maps to Unknown. This includes the -1 default
         * that onCreate uses when no circle type has been stored.
         */
        public static CircleType getValue(int index) {
            CircleType values[] = values();
            if (index >= 0 && index < values.length) {
                return values[index];
            }
            else {
                Logger.warning("CircleType.getValue()", "type not found");
                return Unknown;
            }
        }
    };


    private QuestionsMapFragment mapFragment;
    FrameLayout alternativeFragmentView;
    FrameLayout cardBackgroundView;

    private ResultHolder resultHolder;
    private ArrayList<Class<? extends QuestionFragment>> questionClasses;
    private int currentQuestionIndex;
    private QuestionFragment currentQuestion;

    /**
     * Lets us start the QuestionsMap activity from anywhere
     */
    public static void start(Context context) {
        Intent start = new Intent(context, QuestionsMapActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so this screen
        // becomes the root and Back does not return to earlier screens.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(start);
    }

    /**
     * Returns the per-circle value of the flag, or 0 when there is no active circle. The two flag
     * getters below follow the same pattern.
     */
    public static int getQuestionsFlag(Context context) {
        int questionsFlag = 0;

        String activeCircleId = CircleStore.getInstance(context).getActiveCircleId();
        if (activeCircleId == null) {
            Logger.warning("QuestionsMapActivity", "getFueQuestionsFlagForActiveCircle() activeCircleId is null");
        }
        else {
            Features features = Features.getInstance(context);
            questionsFlag = features.get("fue-questions", activeCircleId);
        }

        return questionsFlag;
    }

    public static int getEmergencyContactsFlag(Context context) {
        int showEC = 0;

        String activeCircleId = CircleStore.getInstance(context).getActiveCircleId();
        if (activeCircleId == null) {
            Logger.warning("QuestionsMapActivity", "getFlagShowEmergencyContactsInFue() activeCircleId is null");
        }
        else {
            Features features = Features.getInstance(context);
            showEC = features.get("emergency_contacts_new_fue", activeCircleId);
        }

        return showEC;
    }

    public static int getPremiumPromoFlag(Context context) {
        int showPremium = 0;

        String activeCircleId = CircleStore.getInstance(context).getActiveCircleId();
        if (activeCircleId == null) {
            Logger.warning("QuestionsMapActivity", "getFlagShowPremiumPromoInFue() activeCircleId is null");
        }
        else {
            Features features = Features.getInstance(context);
            showPremium = features.get("premium_tracker_experiment", activeCircleId);
        }

        return showPremium;
    }


    /**
     * The completion flags are only ever set to true here. The flow resets them to false only
     * through resetFueProgress.
     */
    boolean isLocationComplete;

    @Override
    public void setLocationComplete() {
        isLocationComplete = true;
    }

    @Override
    public Boolean getLocationComplete() {
        return isLocationComplete;
    }

    CircleType circleType;

    boolean isAddFamilyComplete;
    @Override
    public void setAddFamilyComplete() {
        isAddFamilyComplete = true;
    }

    @Override
    public Boolean getAddFamilyComplete() {
        return isAddFamilyComplete;
    }

    boolean isAddPlaceComplete;
    @Override
    public void setAddPlaceComplete() {
        isAddPlaceComplete = true;
    }

    @Override
    public Boolean getAddPlaceComplete() {
        return isAddPlaceComplete;
    }

    boolean isAddEmergencyContactsComplete;
    @Override
    public void setAddEmergencyContactsComplete() {
        isAddEmergencyContactsComplete = true;
    }

    @Override
    public Boolean getAddEmergencyContactsComplete() {
        return isAddEmergencyContactsComplete;
    }

    boolean isAddAvatarComplete;
    @Override
    public void setAddAvatarComplete() {
        isAddAvatarComplete = true;
    }

    @Override
    public Boolean getAddAvatarComplete() {
        return isAddAvatarComplete;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.d();
        }

        mapFragment = (QuestionsMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        alternativeFragmentView = (FrameLayout) findViewById(R.id.alternative_fragment);
        cardBackgroundView = (FrameLayout) findViewById(R.id.card_background_view);


        // Restore FUE progress from the preferences.
        SharedPreferences sharedPreferences = getSharedPreferences("life360Prefs", MODE_PRIVATE);
        isLocationComplete = sharedPreferences.getBoolean("PREF_FUE_IS_LOCATION_COMPLETE", false);
        circleType = CircleType.getValue(sharedPreferences.getInt("PREF_FUE_CIRCLE_TYPE", -1));
        isAddFamilyComplete = sharedPreferences.getBoolean("PREF_FUE_IS_ADD_FAMILY_COMPLETE", false);
        isAddPlaceComplete = sharedPreferences.getBoolean("PREF_FUE_IS_ADD_PLACE_COMPLETE", false);
        isAddEmergencyContactsComplete = sharedPreferences.getBoolean("PREF_FUE_IS_ADD_EMERGENCY_CONTACTS_COMPLETE", false);
        isAddAvatarComplete = sharedPreferences.getBoolean("PREF_FUE_IS_ADD_AVATAR_COMPLETE", false);


        // The avatar step also counts as complete if the active member already has an avatar.
        FamilyMember activeMember = CircleStore.getInstance(this).getActiveMember();
        if (!isAddAvatarComplete) {
            // The step counts as complete only when there is an active member and the avatar cache
            // returns a bitmap for that member. For example, a member whose avatar is not cached
            // leaves the flag false.
            isAddAvatarComplete = !(activeMember == null || AvatarBitmapCache.getInstance(this).getBitmap(activeMember) == null);
        }


        // Called early so the result holder, and its account or contacts side effects, exist
        // before any question asks for them. The return value is not needed here.
        getResultHolder();

        // Build the list of questions and start at the first one.
        questionClasses = buildQuestionList();
        currentQuestionIndex = 0;


        // Resume current question if state was saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("QuestionsMapActivity.QUESTION_FRAG_TAG");
        // After recreation, the fragment manager restores the question under the fixed tag. A
        // fragment of another type is reported and ignored, so a new first question is built
        // instead.
        if (fragment != null) {
            try {
                currentQuestion = (QuestionFragment) fragment;
            } catch (ClassCastException e) {
                Life360SilentException.report(e);
            }
        }



        if (currentQuestion != null ) {
            currentQuestion.setHost(this);
            // A restored question has no known position in the list. Setting the index to -1 means
            // the next showNextQuestion call increments it to 0 and walks the list again from the
            // first question.
            currentQuestionIndex = -1;
            cardBackgroundView.setBackgroundColor(currentQuestion.getBackgroundColor(this));
        } else {
            // Create the first question on the map.
            currentQuestion = createCurrentQuestion();
            // This applies the same skip rules as showNextQuestion: a question that cannot be
            // built, or one whose shouldShow is false, moves straight on. A declined question is
            // marked complete first.
            if (currentQuestion == null) {
                showNextQuestion();
            }
            else if (!currentQuestion.shouldShow(this)) {
                currentQuestion.complete();
                showNextQuestion();
            }
            else {
                cardBackgroundView.setBackgroundColor(currentQuestion.getBackgroundColor(this));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.card_background_view, currentQuestion, "QuestionsMapActivity.QUESTION_FRAG_TAG");
                transaction.commit();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The callback is released on every stop, not only when the flow finishes.
        if (flowCallback != null) {
            flowCallback.release();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fue_map;
    }

    @Override
    public void showNextQuestion() {
        // Skipped questions recurse, so each call advances by at least one index until a question
        // is shown or the list is exhausted. The list length bounds the recursion depth.
        currentQuestionIndex++;

        // Past the last index, no question is created. The flow ends here and the method returns
        // without touching the current fragment.
        if (currentQuestionIndex >= questionClasses.size()) {
            if (flowCallback != null) {
                flowCallback.onQuestionsFinished();
            } else {
                MainMapActivity.start(this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            return;
        }

        QuestionFragment question = createCurrentQuestion();

        if (question == null) {
            showNextQuestion();
        }
        else if (!question.shouldShow(this)) {
            question.complete();
            showNextQuestion();
        }
        else {
            // Animates from the previous card colour to the new one over 1000 ms. With no previous
            // question, the start and end colours are equal, so the colour does not visibly
            // change.
            ValueAnimator animator = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    currentQuestion != null ? currentQuestion.getBackgroundColor(this) : question.getBackgroundColor(this),
                    question.getBackgroundColor(this));
            animator.addUpdateListener(colorUpdateListener);
            animator.setDuration(1000);
            animator.start();

            currentQuestion = question;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.card_background_view, question, "QuestionsMapActivity.QUESTION_FRAG_TAG");
            transaction.commit();

            // Must run after currentQuestion is reassigned, because it reads the alternative
            // fragment of the new question.
            updateAlternativeFragment();
        }
    }

    private Animator.AnimatorListener fadeOutListener = new FadeOutListener(this);

    private final ValueAnimator.AnimatorUpdateListener colorUpdateListener = new ColorUpdateListener(this);

    /**
     * Clear the FUE progress preferences
     */
    public static void resetFueProgress(Context context) {
        // Only the five completion flags are cleared. apply() writes them asynchronously.
        context.getSharedPreferences("life360Prefs", MODE_PRIVATE).edit()
                .putBoolean("PREF_FUE_IS_LOCATION_COMPLETE", false)
                .putBoolean("PREF_FUE_IS_ADD_FAMILY_COMPLETE", false)
                .putBoolean("PREF_FUE_IS_ADD_PLACE_COMPLETE", false)
                .putBoolean("PREF_FUE_IS_ADD_EMERGENCY_CONTACTS_COMPLETE", false)
                .putBoolean("PREF_FUE_IS_ADD_AVATAR_COMPLETE", false)
                .apply();
    }

    @Override
    public void forwardResult(int code) {
        // A result that arrives while no question exists is dropped.
        if (currentQuestion != null) {
            currentQuestion.onResult(code);
        }
    }

    /**
     * Creates the result holder once and fills in the signed-in user's data
     */
    @Override
    public ResultHolder getResultHolder() {
        // Builds the holder at most once. With no current user it returns null and leaves the
        // field unset, so a later call tries again.
        if (resultHolder == null) {
            User user = UserManager.getInstance(this).getCurrentUser();
            if (user == null) {
                return null;
            }

            resultHolder = new ResultHolder();
            // A global fue-questions value above 1 registers the active member, with the user's
            // phone, in the contacts manager and saves it. Any other value runs an AccountInfoTask
            // that fills the holder instead.
            if (Features.getInstance(this).get("fue-questions") > 1) {
                FamilyMember activeMember = CircleStore.getInstance(this).getActiveMember();
                ContactsManager contactsManager = ContactsManager.getInstance();
                if (activeMember == null) {
                    // With no active member, a placeholder member is created that carries only the
                    // user's last name and phone.
                    activeMember = new FamilyMember();
                    activeMember.lastName = user.getLastName();
                }
                activeMember.phoneNumber = user.getPhone();
                contactsManager.addMember(activeMember);

                contactsManager.save(this, null);
            }
            else {
                new AccountInfoTask(
                        this,
                        user.getFirstName(),
                        user.getLastName(),
                        user.getEmail(),
                        false,
                        true,
                        resultHolder).execute();
            }
        }

        return resultHolder;
    }

    @Override
    public void setCircleType(CircleType circleType) {
        this.circleType = circleType;
    }

    @Override
    public void centerMap() {
        mapFragment.centerOnCurrentLocation();
    }

    @Override
    public void showMapMarker(int markerMode) {
        mapFragment.showQuestionOverlay(markerMode);
    }

    private ArrayList<Class<? extends QuestionFragment>> buildQuestionList() {
        getQuestionsFlag(this);

        // flowCallback is assigned here, so it exists before onCreate first calls
        // showNextQuestion.
        flowCallback = createFlowCallback();

        int showEC = getEmergencyContactsFlag(this);
        Logger.info("QuestionsMapActivity", "showEC? "+showEC);
        // The emergency contacts flag is checked first, so when both flags are set, the premium
        // promo list is never chosen. Each list keeps FinalQuestion last.
        if (showEC > 0) {
            return emergencyContactsQuestionList();
        }

        int showPremium = getPremiumPromoFlag(this);
        Logger.info("QuestionsMapActivity", "showPremium? "+showPremium);
        if (showPremium > 0) {
            return premiumQuestionList();
        }

        return basicQuestionList();
    }

    /**
     * Default list of questions.
     */
    private ArrayList<Class<? extends QuestionFragment>> basicQuestionList() {
        // The seven core questions. The two variants below insert one extra question before
        // FinalQuestion, which gives eight.
        ArrayList<Class<? extends QuestionFragment>> questionList = new ArrayList<Class<? extends QuestionFragment>>();
        questionList.add(0, FirstQuestion.class);
        questionList.add(1, SecondQuestion.class);
        questionList.add(2, ThirdQuestion.class);
        questionList.add(3, FourthQuestion.class);
        questionList.add(4, FifthQuestion.class);
        questionList.add(5, SixthQuestion.class);
        questionList.add(6, FinalQuestion.class);
        return questionList;
    }

    /**
     * Builds the list of questions including the emergency contacts question.
     * @return The collection of questions to be displayed.
     */
    private ArrayList<Class<? extends QuestionFragment>> emergencyContactsQuestionList() {
        ArrayList<Class<? extends QuestionFragment>> questionList = new ArrayList<Class<? extends QuestionFragment>>();

        // questions in the order they are to be displayed.
        questionList.add(FirstQuestion.class);
        questionList.add(SecondQuestion.class);
        questionList.add(ThirdQuestion.class);
        questionList.add(FourthQuestion.class);
        questionList.add(FifthQuestion.class);
        questionList.add(SixthQuestion.class);
        questionList.add(EmergencyContactsQuestion.class);
        questionList.add(FinalQuestion.class);
        return questionList;
    }

    /**
     * Builds the list of questions including the premium promo question.
     * @return The collection of questions to be displayed.
     */
    private ArrayList<Class<? extends QuestionFragment>> premiumQuestionList() {
        ArrayList<Class<? extends QuestionFragment>> questionList = new ArrayList<Class<? extends QuestionFragment>>();

        // questions in the order they are to be displayed.
        questionList.add(FirstQuestion.class);
        questionList.add(SecondQuestion.class);
        questionList.add(ThirdQuestion.class);
        questionList.add(FourthQuestion.class);
        questionList.add(FifthQuestion.class);
        questionList.add(SixthQuestion.class);
        questionList.add(PremiumPromoQuestion.class);
        questionList.add(FinalQuestion.class);
        return questionList;
    }

    private FlowCallback flowCallback;

    private FlowCallback createFlowCallback() {
        return new DefaultFlowCallback(this);
    }

    /**
     * Implemented by DefaultFlowCallback. onQuestionsFinished runs once the list is exhausted, and
     * release runs in onStop.
     */
    interface FlowCallback {
        void release();
        void onQuestionsFinished();
    }

    /**
     * The index must lie within the list, because an out-of-range index throws from get() and that
     * exception is not caught here.
     */
    public QuestionFragment createCurrentQuestion() {
        QuestionFragment dialogFragment = null;

        try {
            // Each question class needs a public no-argument constructor. Any reflection failure
            // is reported and yields null, which callers treat as a question to skip.
            dialogFragment = questionClasses.get(currentQuestionIndex).getConstructor().newInstance();
            dialogFragment.setHost(this);
        } catch (InstantiationException e) {
            Life360SilentException.report(e);
        } catch (IllegalAccessException e) {
            Life360SilentException.report(e);
        } catch (InvocationTargetException e) {
            Life360SilentException.report(e);
        } catch (NoSuchMethodException e) {
            Life360SilentException.report(e);
        }

        return dialogFragment;
    }

    /**
     * Alternative fragments are tagged with their class's canonical name. The replacement path
     * runs only when the question supplies a fragment and no fragment with that tag exists yet.
     */
    public void updateAlternativeFragment() {
        NewBaseFragment fragment = currentQuestion.getAlternativeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Only need to update if the fragment is not of the same class.
        if (fragment != null && getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName()) == null) {
            // Alpha is reset to 1 because an earlier fade-out leaves the view at alpha 0.
            alternativeFragmentView.setAlpha(1.0f);
            alternativeFragmentView.setVisibility(View.VISIBLE);
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.alternative_fragment, fragment, fragment.getClass().getCanonicalName());
            transaction.commit();
        }
        // Otherwise fade out the alternative view if it is showing.
        else {
            // Fades out only when the view is visible. fadeOutListener receives the end of the
            // fade.
            if (alternativeFragmentView.getVisibility() == View.VISIBLE) {
                alternativeFragmentView
                        .animate()
                        .alpha(0.0f)
                        .setListener(fadeOutListener)
                        .start();
            }
        }
    }
}

/*
 * Runs the first-user-experience question flow on top of a map: a map fragment fills the screen
 * while a card area shows one question fragment at a time, taken from an ordered list of question
 * classes. onCreate loads the per-step completion flags and the circle type from shared
 * preferences and builds the list, adding an extra emergency-contact question when that feature
 * value is positive. It then shows the first question that can be built and reports shouldShow as
 * true. Question fragments call back through FueFlowHost to mark steps complete, read the result
 * holder, center the map and call goNext, which walks forward and skips questions that fail to
 * build or decline to show. onStop writes the flags back, and running past the last question marks
 * the flow complete and opens the main map.
 */
package com.miritec.android.first_user_experience.map_screen;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;

import com.belroria.android.friendlocator.R;
import com.tasks.callbacks.ResultCallback;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.first_user_experience.FueContactsManager;
import com.miritec.android.first_user_experience.FueHelper;
import com.miritec.android.first_user_experience.account.FamilyContactsTask;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;
import com.miritec.android.first_user_experience.map_screen.questions.AddEmergencyContactQuestion;
import com.miritec.android.first_user_experience.map_screen.questions.AvatarQuestion;
import com.miritec.android.first_user_experience.map_screen.questions.EmergencyContactsQuestion;
import com.miritec.android.first_user_experience.map_screen.questions.FamilyQuestion;
import com.miritec.android.first_user_experience.map_screen.questions.InviteQuestion;
import com.miritec.android.first_user_experience.map_screen.questions.LocationQuestion;
import com.miritec.android.first_user_experience.map_screen.questions.PlaceQuestion;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.shared.utils.MemberUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class QuestionsMapActivity extends NewBaseFragmentActivity implements FueFlowHost {

    /**
     * Two end points of the flow: save writes the in-memory completion state to preferences and
     * finish ends the flow. The interface is private, and its one implementation is built in
     * createFlowCallback and assigned in initQuestions.
     */
    private interface FlowCallback {

        void save();
        void finish();
    }

    /**
     * The circle type is persisted as its position in values(), so Unknown is 0, Family is 1 and
     * Friends is 2. Reordering or inserting constants changes what already stored numbers mean.
     */
    public enum CircleType {
        Unknown,
        Family,
        Friends;

        /**
         * Scans values() for this constant, which gives the same number as ordinal(). The loop
         * always finds the constant, so the trailing return of 0 only satisfies the method's
         * return requirement.
         */
        public int getValue() {
            CircleType[] values = CircleType.values();

            int index = 0;
            for (index = 0; index < values.length; index++) {
                if (this == values[index]) {
                    return index;
                }
            }

            index = 0;
            return index;
        }

        /**
         * Maps a stored number back to a constant, and anything out of range falls back to Unknown
         * with a warning. For example, the default -1 used when no type was saved yields Unknown,
         * while 2 yields Friends.
         */
        public static CircleType fromValue(int value) {
            CircleType type;
            CircleType[] values = CircleType.values();
            if (value >= 0 && value < values.length) {
                type = values[value];
            } else {
                Logger.warn("CircleType.getValue()", "type not found");
                type = Unknown;
            }
            return type;
        }
    }

    private QuestionsMapFragment mapFragment;

    private FrameLayout alternativeFragmentContainer;

    /**
     * Question fragment currently on the card. After onCreate it may still hold a question that
     * was discarded because shouldShow returned false, and goNext reads its background color as
     * the start of the next fade.
     */
    private QuestionFragment currentQuestion;

    private FrameLayout cardBackgroundView;

    /**
     * Ordered question classes, fixed once in onCreate; createCurrentQuestion instantiates each
     * one by reflection.
     */
    private ArrayList<Class<? extends QuestionFragment>> questionClasses;

    /**
     * Index into questionClasses of the question being built or shown. goNext increments it before
     * building, so a value of -1 makes the next call build entry 0.
     */
    private int questionIndex;
    private FlowCallback flowCallback;

    /**
     * Step completion flags are loaded from preferences in onCreate, set only to true by the host
     * setters (avatar by the checkAvatar callback) and written back by flowCallback.save in
     * onStop.
     */
    private boolean locationComplete;
    private boolean familyComplete;
    private boolean placeComplete;
    private boolean emergencyContactsComplete;
    private boolean avatarComplete;

    private CircleType circleType;
    private ResultHolder resultHolder;


    /**
     * Starts the flow as the root of a new task and clears any activities already in it, so Back
     * cannot return to earlier screens; NEW_TASK also lets a non-Activity context start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, QuestionsMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the per-circle fue-questions feature value for the active circle, and returns 0 when
     * no circle is active.
     */
    public static int getFueQuestionsFlag(Context context) {
        int flag = 0;

        String activeCircleId = CirclesManager.getInstance(context).getActiveCircleId();
        if (activeCircleId == null) {
            Logger.warn("QuestionsMapActivity", "getFueQuestionsFlagForActiveCircle() activeCircleId is null");
        } else {
            flag = Features.get(context, "fue-questions", activeCircleId);
        }

        return flag;
    }

    /**
     * Same per-circle lookup for the emergency-contacts feature. A value above 0 makes
     * initQuestions pick the list that ends with AddEmergencyContactQuestion.
     */
    public static int getEmergencyContactsFlag(Context context) {
        int flag = 0;

        String activeCircleId = CirclesManager.getInstance(context).getActiveCircleId();
        if (activeCircleId == null) {
            Logger.warn("QuestionsMapActivity", "getFlagShowEmergencyContactsInFue() activeCircleId is null");
        } else {
            flag = Features.get(context, "emergency_contacts_new_fue", activeCircleId);
        }

        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar aBar = getSupportActionBar();
        if (aBar != null) {
            aBar.hide();
        }

        mapFragment = (QuestionsMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        alternativeFragmentContainer = (FrameLayout) findViewById(R.id.alternative_fragment);
        cardBackgroundView = (FrameLayout) findViewById(R.id.card_background_view);

        // These keys must match the ones written by flowCallback.save and cleared by
        // resetFueProgress. A missing flag reads as incomplete, and a missing circle type becomes
        // Unknown through fromValue(-1).
        SharedPreferences prefs = getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        locationComplete = prefs.getBoolean("PREF_FUE_IS_LOCATION_COMPLETE", false);
        circleType = CircleType.fromValue(prefs.getInt("PREF_FUE_CIRCLE_TYPE", -1));
        familyComplete = prefs.getBoolean("PREF_FUE_IS_ADD_FAMILY_COMPLETE", false);
        placeComplete = prefs.getBoolean("PREF_FUE_IS_ADD_PLACE_COMPLETE", false);
        emergencyContactsComplete = prefs.getBoolean("PREF_FUE_IS_ADD_EMERGENCY_CONTACTS_COMPLETE", false);
        avatarComplete = prefs.getBoolean("PREF_FUE_IS_ADD_AVATAR_COMPLETE", false);

        // Mark the avatar step complete once the member's avatar check succeeds.
        FamilyMember me = CirclesManager.getInstance(this).getMeFamilyMember();
        if (!avatarComplete && me != null) {

            // The check may finish after onCreate returns. Success only changes the field, which
            // reaches preferences at the next onStop.
            MemberUtils.checkAvatar(this, me, new ResultCallback() {
                @Override
                public void onSuccess() {
                    avatarComplete = true;
                }

                @Override
                public void onFailure() {}
            });
        }

        // Prepare FUE Result Holder
        getResultHolder();

        // Create and init Flow
        questionClasses = initQuestions();

        // Check if existing fragment exists
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("QuestionsMapActivity.QUESTION_FRAG_TAG");
        // A question fragment left attached by the fragment manager after recreation is reused
        // instead of building a new one. A tagged fragment of another type is reported,
        // currentQuestion stays null, and a fresh first question is built.
        if (fragment != null) {
            try {
                currentQuestion = (QuestionFragment) fragment;
            } catch (ClassCastException e) {
                Life360SilentException.report(e);
            }
        }

        if (currentQuestion != null) {
            // A restored fragment is a new instance, so its host is set again here before it can
            // call back.
            currentQuestion.setHost((FueFlowHost) this);

            questionIndex = -1;     // Restored question: the next goNext() starts from the first question again.
            cardBackgroundView.setBackgroundColor(currentQuestion.getBackgroundColor(this));

        } else {
            // On a fresh start, entry 0 is built. If it cannot be built or declines to show,
            // goNext moves on to entry 1 and later entries, and shows them through its animated
            // path.
            questionIndex = 0;
            currentQuestion = createCurrentQuestion();
            if (currentQuestion == null) {
                goNext();   // Initialization failed. Move to next question.
            }

            // Before displaying created question, check if question is valid.
            else if (!currentQuestion.shouldShow(this)) {
                currentQuestion.discard();
                goNext();
            }

            else {
                // Success. Display first question.
                cardBackgroundView.setBackgroundColor(currentQuestion.getBackgroundColor(this));
                // The first card gets no custom animations: it simply appears, and its background
                // color is set directly instead of faded.
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.card_background_view, currentQuestion, "QuestionsMapActivity.QUESTION_FRAG_TAG");
                ft.commit();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persisting on every stop means a later onCreate reloads the same completion flags and
        // circle type.
        if (flowCallback != null) flowCallback.save();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fue_map;
    }

    @Override
    public void goNext() {

        // The index advances before the build, so -1 yields entry 0. With the six default
        // questions, the call that reaches index 6 ends the flow through flowCallback.finish,
        // which also marks the flow complete; without a callback, only the main map is opened.
        questionIndex++;
        if (questionIndex >= questionClasses.size()) {
            // No more questions.
            if (flowCallback != null) flowCallback.finish();
            else {
                MainMapActivity.start(this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            return;
        }

        QuestionFragment nextQuestion = createCurrentQuestion();
        // Failures and declined questions recurse. For example, at index 2 a declining
        // PlaceQuestion is discarded and the recursive call tries AvatarQuestion at index 3. The
        // depth is bounded by the list length, since every call advances the index.
        if (nextQuestion == null) goNext();                                 // Initialization failed.
        else if (nextQuestion.shouldShow(this)) {                      // Ensure next question is ready for presentation.

            // Success. Animate new question into view.

            // Create animator with color gradient to apply over time as question is swiped out and in.
            ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    currentQuestion != null ? currentQuestion.getBackgroundColor(this) : nextQuestion.getBackgroundColor(this),
                    nextQuestion.getBackgroundColor(this));
            // The fade runs from the current card color to the next one over 1000 ms. With no
            // current question, both ends are the next color, so the card just takes that color.
            // colorUpdateListener paints each frame onto cardBackgroundView, the same view that
            // holds the question.
            animation.addUpdateListener(colorUpdateListener);
            animation.setDuration(1000L);
            animation.start();

            // currentQuestion must be updated before updateAlternativeFragment runs, because that
            // method reads the new question's alternative fragment.
            currentQuestion = nextQuestion;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The new card slides in from the right and the old one slides out to the left; the
            // fade pair applies only when this transaction is popped.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.card_background_view, nextQuestion, "QuestionsMapActivity.QUESTION_FRAG_TAG");
            ft.commit();
            updateAlternativeFragment();
        }
        else {
            // Question is not ready. Discard and try again.
            nextQuestion.discard();
            goNext();
        }
    }

    /**
     * Clears the five step flags so that the next onCreate starts every step as incomplete, and
     * leaves the saved circle type as it is. apply writes asynchronously. A running instance keeps
     * its in-memory flags and writes them back at its next onStop.
     */
    public static void resetFueProgress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_FUE_IS_LOCATION_COMPLETE", false);
        edit.putBoolean("PREF_FUE_IS_ADD_FAMILY_COMPLETE", false);
        edit.putBoolean("PREF_FUE_IS_ADD_PLACE_COMPLETE", false);
        edit.putBoolean("PREF_FUE_IS_ADD_EMERGENCY_CONTACTS_COMPLETE", false);
        edit.putBoolean("PREF_FUE_IS_ADD_AVATAR_COMPLETE", false);
        edit.apply();
    }

    @Override
    public void setLocationComplete() {
        this.locationComplete = true;
    }

    @Override
    public Boolean isLocationComplete() {
        return this.locationComplete;
    }

    @Override
    public void setFamilyComplete() {
        this.familyComplete = true;
    }

    @Override
    public Boolean isFamilyComplete() {
        return this.familyComplete;
    }

    @Override
    public void setPlaceComplete() {
        this.placeComplete = true;
    }

    @Override
    public Boolean isPlaceComplete() {
        return this.placeComplete;
    }

    @Override
    public void setEmergencyContactsComplete() {
        this.emergencyContactsComplete = true;
    }

    @Override
    public Boolean isEmergencyContactsComplete() {
        return this.emergencyContactsComplete;
    }

    /**
     * Shows the current question's side fragment, tagged with its class's canonical name so that
     * the same class is not added twice.
     */
    public void updateAlternativeFragment() {
        NewBaseFragment alternativeFragment = currentQuestion.getAlternativeFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The else branch runs both when the question has no alternative fragment and when a
        // fragment with that tag is already attached, and in either case fades the container out
        // if it is visible. On the show path, alpha is reset to 1 because the hide animation
        // leaves the container at 0.
        if (alternativeFragment != null &&
                fm.findFragmentByTag(alternativeFragment.getClass().getCanonicalName()) == null) {

            // If Alternative fragment is non-null and is not already visible
            alternativeFragmentContainer.setAlpha(1f);
            alternativeFragmentContainer.setVisibility(View.VISIBLE);

            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.alternative_fragment,
                    alternativeFragment,
                    alternativeFragment.getClass().getCanonicalName());
            ft.commit();

        }

        // Else, remove Alternative fragment if it's visible
        else {
            if (alternativeFragmentContainer.getVisibility() == View.VISIBLE) {
                // The container is emptied and set GONE by hideAlternativeListener once the fade
                // ends.
                alternativeFragmentContainer.animate()
                        .alpha(0f)
                        .setListener(hideAlternativeListener)
                        .start();
            }
        }
    }

    /**
     * Built lazily, once. With no signed-in user it returns null and leaves the field null, so a
     * later call tries again. The global fue-questions value (not the per-circle lookup) picks the
     * path: above 1 seeds FueContactsManager with the user's own member, and otherwise
     * FamilyContactsTask fills the holder.
     */
    @Override
    public ResultHolder getResultHolder() {
        if (resultHolder == null) {
            User me = UserManager.getInstance(this).getCurrentUser();
            if (me == null) return null;

            resultHolder = new ResultHolder();

            if (Features.get(this, "fue-questions") > 1) {

                FamilyMember contact = CirclesManager.getInstance(this).getMeFamilyMember();
                FueContactsManager manager = FueContactsManager.getInstance();
                // With no circle member, a new FamilyMember carrying only the user's last name is
                // used; the user's E.164 phone number is set on the contact either way.
                if (contact == null) {
                    // Create dummy contact
                    contact = new FamilyMember();
                    contact.lastName = me.getLastName();
                }
                contact.phoneNumber = me.getE164PhoneNumberString();
                manager.setMyMember(contact);

                // Read phone-contacts if user already has permission.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    manager.loadContacts(this, null);
                }
            }

            else if (!AndroidUtils.requestPermissionsIfNeeded(this, new String[]{Manifest.permission.READ_CONTACTS}, 119)) {

                // If permission already granted, create AccountTask.
                FamilyContactsTask task = new FamilyContactsTask(this, me.getFirstName(), me.getLastName(),
                        me.getEmail(), false, true,
                        resultHolder);
                task.execute();
            }
            // Else, the permission is being requested.
            // AccountTask will be delayed until permission is granted.

        }

        return resultHolder;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 119 is the contacts request from getResultHolder, or the one re-issued from the
        // rationale dialog. An empty grantResults, as when the request is interrupted, does
        // nothing.
        if (requestCode == 119) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted. Kick off AccountTask.
                    User me = UserManager.getInstance(this).getCurrentUser();
                    // This path uses the shorter FamilyContactsTask constructor, without the two
                    // boolean arguments passed in getResultHolder.
                    FamilyContactsTask task = new FamilyContactsTask(this, me.getFirstName(), me.getLastName(), me.getEmail(),
                            resultHolder);
                    task.execute();
                }

                else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // The rationale dialog re-issues the request with the same code 119, which
                    // comes back into this method.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        // User denied permission without checking "Never Ask Again"
                        AndroidUtils.showPermissionRationaleDialog(this, Manifest.permission.READ_CONTACTS,
                                119,
                                getString(R.string.contacts_permission),
                                getString(R.string.contacts_permission_explanation_message));
                    } else {
                        // User checked "Never Ask Again"
                        ConnectivityUtils.createPermissionDeniedDialog(this).show();
                    }
                }
            }
        }

        else {
            // Any other code belongs to a fragment's own request, so the result is forwarded to
            // every attached fragment, and each one must ignore codes it did not issue.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment frag : fragments) {
                    if (frag != null) {
                        frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }

    @Override
    public void setCircleType(CircleType circleType) {
        this.circleType = circleType;
    }


    /**
     * Centers the map on the current location.
     */
    @Override
    public void centerMap() {
        // mapFragment is looked up from the layout in onCreate, so this must not run before
        // onCreate.
        mapFragment.centerOnCurrentLocation();
    }


    // region Helper Methods
    private ArrayList<Class<? extends QuestionFragment>> initQuestions() {

        getFueQuestionsFlag(this);
        // The flow callback is created here, during onCreate, so onStop and goNext see it from
        // then on.
        flowCallback = createFlowCallback();

        int showEC = getEmergencyContactsFlag(this);
        Logger.debug(QuestionsMapActivity.class.getSimpleName(), "showEC? " + showEC);
        // Both lists share the same first six questions in the same order; the emergency variant
        // adds AddEmergencyContactQuestion as a seventh.
        return showEC > 0 ? questionsWithEmergency() : defaultQuestions();

    }

    @NonNull
    private ArrayList<Class<? extends QuestionFragment>> defaultQuestions() {
        ArrayList<Class<? extends QuestionFragment>> questionClasses;
        questionClasses = new ArrayList<>();
        // The explicit indices have the same effect as plain appends, because each one is the
        // current end of the list.
        questionClasses.add(0, LocationQuestion.class);
        questionClasses.add(1, FamilyQuestion.class);
        questionClasses.add(2, PlaceQuestion.class);
        questionClasses.add(3, AvatarQuestion.class);
        questionClasses.add(4, EmergencyContactsQuestion.class);
        questionClasses.add(5, InviteQuestion.class);
        return questionClasses;
    }

    @NonNull
    private ArrayList<Class<? extends QuestionFragment>> questionsWithEmergency() {
        ArrayList<Class<? extends QuestionFragment>> questionClasses;
        questionClasses = new ArrayList<>();
        questionClasses.add(LocationQuestion.class);
        questionClasses.add(FamilyQuestion.class);
        questionClasses.add(PlaceQuestion.class);
        questionClasses.add(AvatarQuestion.class);
        questionClasses.add(EmergencyContactsQuestion.class);
        questionClasses.add(InviteQuestion.class);
        questionClasses.add(AddEmergencyContactQuestion.class);
        return questionClasses;
    }

    private FlowCallback createFlowCallback() {
        return new FlowCallback() {
            @Override
            public void save() {

                // Writes all five step flags and the circle type position in one editor, so they
                // are stored together; onCreate reads them back with the same keys.
                getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("PREF_FUE_IS_LOCATION_COMPLETE", locationComplete)
                        .putBoolean("PREF_FUE_IS_ADD_FAMILY_COMPLETE", familyComplete)
                        .putBoolean("PREF_FUE_IS_ADD_PLACE_COMPLETE", placeComplete)
                        .putBoolean("PREF_FUE_IS_ADD_EMERGENCY_CONTACTS_COMPLETE", emergencyContactsComplete)
                        .putBoolean("PREF_FUE_IS_ADD_AVATAR_COMPLETE", avatarComplete)
                        .putInt("PREF_FUE_CIRCLE_TYPE", circleType.getValue())
                        .apply();
            }

            @Override
            public void finish() {
                // Reached only from goNext once the index passes the last question.
                FueHelper.markFueComplete(QuestionsMapActivity.this);
                MainMapActivity.start(QuestionsMapActivity.this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
    }

    /**
     * Builds the question at questionIndex through its public no-argument constructor, which every
     * question class must have. Reflection failures are reported and return null, which callers
     * treat as a question to skip. questionIndex must be within the list, because get does not
     * guard it.
     */
    public QuestionFragment createCurrentQuestion() {

        try {
            QuestionFragment currentQuestion = questionClasses.get(questionIndex).getConstructor().newInstance();
            currentQuestion.setHost((FueFlowHost) this);        // Inject dependency.
            return currentQuestion;

        } catch (InstantiationException e) {
            Life360SilentException.report(e);
        } catch (IllegalAccessException e) {
            Life360SilentException.report(e);
        } catch (InvocationTargetException e) {
            Life360SilentException.report(e);
        } catch (NoSuchMethodException e) {
            Life360SilentException.report(e);
        }

        return null;
    }


    // region Animation Listeners

    private final ValueAnimator.AnimatorUpdateListener colorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ArgbEvaluator yields packed ARGB integers, so the animated value unboxes directly
            // into a color.
            cardBackgroundView.setBackgroundColor((Integer) animation.getAnimatedValue());
        }
    };

    /**
     * Ends the alternative fade-out by removing the container's views and setting it GONE, so it
     * takes no space; updateAlternativeFragment restores alpha and visibility before showing it
     * again.
     */
    private Animator.AnimatorListener hideAlternativeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {
            alternativeFragmentContainer.removeAllViews();
            alternativeFragmentContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };

    // endregion  Animation Listeners

    // endregion  Helper Methods



}

/*
 * Drives a first-run onboarding sequence as a small state machine kept in a private
 * SharedPreferences file. Two fixed, ordered lists define the admin path and the join path. The
 * stored current step, together with an admin/join flag, picks which list getNextState walks.
 * advance stores the next step and calls launchState, which opens that step's screen; screens call
 * advance again when done, and one launchState branch calls advance itself, so steps can be
 * skipped in a chain. When no step remains, the state is wiped and the user is sent to the main
 * map unless already there or isKokoEnabled is true.
 */
package com.miritec.android.first_user_experience.fue_2_0;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.appboy.AttributeUpdaterService;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.MapFuePermissionsActivity;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.invite.CircleJoinConfirmationActivity;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.koko.root.RootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FueStateManager {

    /**
     * Ordered admin path. getNextState returns the entry after the current one, so reordering this
     * list changes which screen follows which.
     */
    private static final List<FueFlowStates> adminFlowStates = new ArrayList<FueFlowStates>() {
        {
            add(FueFlowStates.LOCATION_PERMISSION);
            add(FueFlowStates.INVITE_CODE_ENTRY);
            add(FueFlowStates.INVITE_MEMBER);
            add(FueFlowStates.ADD_PLACE);
            add(FueFlowStates.INVITE_CONFIRMATION);
            add(FueFlowStates.UPSELL);
        }
    };

    /**
     * Join path. It shares its first two steps and UPSELL with the admin list, so after
     * INVITE_CODE_ENTRY the user continues down whichever list the admin flag selects at that
     * moment.
     */
    private static final List<FueFlowStates> joinFlowStates = new ArrayList<FueFlowStates>() {
        {
            add(FueFlowStates.LOCATION_PERMISSION);
            add(FueFlowStates.INVITE_CODE_ENTRY);
            add(FueFlowStates.JOIN_CONFIRMATION);
            add(FueFlowStates.JOINER_WELCOME);
            add(FueFlowStates.UPSELL);
        }
    };

    /**
     * Each step is persisted by its short code, not its enum name. Renaming a constant keeps
     * stored progress readable, but changing a code makes fromCode return null for it.
     */
    public enum FueFlowStates {
        INVITE_CODE_ENTRY("ICE"),
        LOCATION_PERMISSION("LP"),
        INVITE_MEMBER("IM"),
        ADD_PLACE("AP"),
        INVITE_CONFIRMATION("IC"),
        JOINER_WELCOME("JW"),
        JOIN_CONFIRMATION("JC"),
        UPSELL("US");

        private final String code;

        /**
         * Reverse lookup built once by the static initializer below; codes must be unique or a
         * later constant overwrites an earlier one here.
         */
        private static final Map<String, FueFlowStates> byCode = new HashMap<>();
        static {
            for (FueFlowStates state : FueFlowStates.values()){
                byCode.put(state.code, state);
            }
        }

        FueFlowStates(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Returns null for a null or unknown code, which getCurrentState and hasState treat as
         * having no state.
         */
        public static FueFlowStates fromCode(String code){
            return byCode.get(code);
        }
    }

    private static SharedPreferences prefs(Context context){
        return context.getSharedPreferences("FUE_STATE_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * JOIN_CONFIRMATION exists only in the join list and INVITE_MEMBER only in the admin list, so
     * reaching either one fixes the path flag; every other step leaves the flag unchanged.
     */
    public static void setCurrentState(Context context, FueFlowStates state){
        if (state == FueFlowStates.JOIN_CONFIRMATION){
            setAdminFlow(context, false);
        } else if (state == FueFlowStates.INVITE_MEMBER){
            setAdminFlow(context, true);
        }
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate getCurrentState sees the new code.
        prefs(context).edit().putString("PREF_CURRENT_FUE_STATE", state.getCode()).apply();
    }

    public static FueFlowStates getCurrentState(Context context){
        return FueFlowStates.fromCode(prefs(context).getString("PREF_CURRENT_FUE_STATE", null));
    }

    public static void clearState(Context context){
        // Removes the admin flag along with the current step, so isAdminFlow reverts to its
        // default of true.
        prefs(context).edit().clear().apply();
    }

    public static boolean hasState(Context context){
        return getCurrentState(context) != null;
    }

    public static void setAdminFlow(Context context, boolean isAdminFlow){
        prefs(context).edit().putBoolean("PREF_IS_ADMIN_FLOW", isAdminFlow).apply();
    }

    public static boolean isAdminFlow(Context context){
        // default to admin until we know otherwise
        return prefs(context).getBoolean("PREF_IS_ADMIN_FLOW", true);
    }

    /**
     * Example: current step ICE with the admin flag false selects joinFlowStates; indexOf gives 1,
     * the next index is 2, and the result is JOIN_CONFIRMATION. From UPSELL the next index equals
     * the list size, so null is returned, meaning the flow is finished.
     */
    public static FueFlowStates getNextState(Context context){
        FueFlowStates currentState = getCurrentState(context);
        if (currentState == null){
            // if there isn't a current state, go with the first admin step
            return adminFlowStates.get(0);
        } else {
            List<FueFlowStates> states = adminFlowStates;
            if (!isAdminFlow(context)) {
                states = joinFlowStates;
            }
           // If the current step is absent from the chosen list (for example ADD_PLACE while on
           // the join path), indexOf gives -1 and the next index becomes 0, i.e.
           // LOCATION_PERMISSION.
           final int nextIndex = states.indexOf(currentState) + 1;
           return nextIndex < states.size() ? states.get(nextIndex) : null;
        }
    }

    public static void advance(FragmentActivity activity){
        FueFlowStates nextState = getNextState(activity);
        if (nextState != null) {
            // The state is saved before launching, so a screen that calls advance straight away
            // (as the permission branch does) moves on from this step.
            setCurrentState(activity, nextState);
            launchState(activity, nextState);
        } else {
            // No next step, so we're done
            clearState(activity);
            if (activity instanceof MainMapActivity){
                // do nothing, the user is already on the main map
            } else if (KokoUtils.isKokoEnabled(activity)){
                // do nothing when koko is enabled
            } else {
                MainMapActivity.startMainMap(activity);
            }
        }
    }

    /**
     * Relaunches the stored step without moving forward. A switch on a null enum throws
     * NullPointerException, so callers need hasState to be true first.
     */
    public static void resume(FragmentActivity activity){
        final FueFlowStates currentState = getCurrentState(activity);
        launchState(activity, currentState);
    }

    public static void launchState(FragmentActivity activity, FueFlowStates fueFlowStates) {
        switch(fueFlowStates){
            case LOCATION_PERMISSION:
                // When fine location is already granted, the permission screen is skipped by
                // advancing straight to the next step.
                if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    MapFuePermissionsActivity.start(activity);
                } else {
                    advance(activity);
                }
                break;
            case INVITE_CODE_ENTRY:
                FueNavigator.startCircleCodeFlow(activity);
                break;
            case JOIN_CONFIRMATION:
                CircleCodeManager manager = CircleCodeManager.getInstance(activity);
                // Uses a previously validated circle code; with none stored, the user is sent back
                // to code validation with a not-found message.
                CircleCodeInfo circleCodeInfo = manager.getRepository().getValidated();
                if (circleCodeInfo != null){
                    CircleJoinConfirmationActivity.startFromBranch(activity, circleCodeInfo.circleId, false, true);
                } else {
                    CircleCodeValidateActivity.launch(activity, true, activity.getString(R.string.circle_code_not_found));
                }
                break;
            // Every remaining step ends onboarding here. The Koko branch reads the admin flag
            // before clearState, since clearing resets it to true.
            default:
                if (KokoUtils.isKokoEnabled(activity)){
                    AttributeUpdaterService.enqueueAppKokoJob(activity, ".appboy.ACTION_APP_IS_KOKO");
                    final boolean shouldShowAdd = isAdminFlow(activity);
                    clearState(activity);
                    RootActivity.startForAdmin(activity, true, shouldShowAdd);
                } else {
                    AttributeUpdaterService.enqueueAppKokoJob(activity, ".appboy.ACTION_APP_IS_NOT_KOKO");
                    MainMapActivity.startMainMap(activity);
                }
                break;
        }
    }

}

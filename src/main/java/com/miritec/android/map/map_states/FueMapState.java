/*
 * Drives the map screen through the first-user-experience steps stored by FueStateManager. Setting
 * the activity shows the dialog for the stored current step. Each dialog's confirm, close or
 * dismiss callback, or a matching activity result, calls advanceFue. advanceFue asks
 * FueStateManager for the next step, then shows that step's dialog, hands a non-dialog step to
 * FueStateManager.advance, or clears the stored flow and tells InAppMessaging when there is none.
 * Steps whose dialog is turned off call advanceFue at once, so one call can pass through several
 * steps, and the activity must be set before any of this runs.
 */
package com.miritec.android.map.map_states;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.AddPlaceDialog;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.AllSetDialog;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.InviteFamilyDialog;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.JoineeWelcomeDialog;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.MapFueUpsellDialog;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inappmessaging.InAppMessaging;

import java.util.ArrayList;
import java.util.List;

public class FueMapState extends MapState {

    /**
     * Steps this state shows itself. advanceFue checks only membership here, so order does not
     * matter, and any other next step is passed to FueStateManager.advance instead.
     */
    private static final List<FueStateManager.FueFlowStates> DIALOG_STATES =
            new ArrayList<FueStateManager.FueFlowStates>() {{
                add(FueStateManager.FueFlowStates.INVITE_MEMBER);
                add(FueStateManager.FueFlowStates.ADD_PLACE);
                add(FueStateManager.FueFlowStates.INVITE_CONFIRMATION);
                add(FueStateManager.FueFlowStates.JOINER_WELCOME);
                add(FueStateManager.FueFlowStates.UPSELL);
            }};

    /**
     * Kept so onActivityResult can dismiss the dialog when its request code arrives; null before
     * that step is shown and after it is dismissed.
     */
    private InviteFamilyDialog inviteFamilyDialog;
    private AddPlaceDialog addPlaceDialog;

    /**
     * Each listener is a field, so every dialog created in showCurrentFueDialog gets the same
     * instance, and each one only moves the flow on.
     */
    private AllSetDialog.ConfirmationListener inviteConfirmationListener =
            new AllSetDialog.ConfirmationListener() {
                @Override
                public void onConfirmed() {
                    advanceFue();
                }
            };

    private JoineeWelcomeDialog.JoineeWelcomeListener joineeWelcomeListener =
            new JoineeWelcomeDialog.JoineeWelcomeListener() {
                @Override
                public void onDialogClosed() {
                    advanceFue();
                }
            };

    private MapFueUpsellDialog.UpsellDismissListener upsellListener =
            new MapFueUpsellDialog.UpsellDismissListener() {
                @Override
                public void onDismissed() {
                    advanceFue();
                }
            };

    public FueMapState(MapStateListener listener) {
        super(listener);
    }

    /**
     * The super call must come first because showCurrentFueDialog reads the activity; the current
     * step therefore appears as soon as the activity is attached.
     */
    @Override
    public void setActivity(NewBaseFragmentActivity activity) {
        super.setActivity(activity);

        showCurrentFueDialog();
    }

    /**
     * Only checks for a pending circle-code deep link; the dialogs were already shown from
     * setActivity.
     */
    @Override
    public void onEnter() {
        CircleCodeManager.getInstance(activity).checkDeepLink(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 26 ends the invite step and 42 the add-place step: the kept dialog is
        // dismissed and cleared before the flow advances. Other codes are ignored.
        if (requestCode == 26) {
            if (inviteFamilyDialog != null) {
                inviteFamilyDialog.dismiss();
                inviteFamilyDialog = null;
            }
            advanceFue();
        } else if (requestCode == 42) {
            if (addPlaceDialog != null) {
                addPlaceDialog.dismiss();
                addPlaceDialog = null;
            }
            advanceFue();
        }
    }

    /**
     * The remaining lifecycle and action callbacks need no work in this state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActionReceived(String action) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActionFailed(String action) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPostResume() {

    }

    /**
     * Returns true whatever step is current.
     */
    @Override
    public boolean hasPendingDialogs() {
        return true;
    }

    /**
     * Example: if getNextState returns ADD_PLACE, that becomes the current step and its dialog is
     * shown. A step outside DIALOG_STATES goes to FueStateManager.advance. Null ends the flow: the
     * stored state is cleared and in-app messaging is told.
     */
    private void advanceFue() {
        FueStateManager.FueFlowStates nextState = FueStateManager.getNextState(activity);
        if (nextState == null) {
            FueStateManager.clearState(activity);
            InAppMessaging.onFueFinished(activity);
        } else if (DIALOG_STATES.contains(nextState)) {
            FueStateManager.setCurrentState(activity, nextState);
            showCurrentFueDialog();
        } else {
            FueStateManager.advance(activity);
        }
    }

    /**
     * States without a case show nothing. A skipped step calls advanceFue, which can call back
     * into this method for the next step.
     */
    private void showCurrentFueDialog() {
        switch (FueStateManager.getCurrentState(activity)) {
            case INVITE_MEMBER:
                inviteFamilyDialog = new InviteFamilyDialog();
                // Any dialog already added under this tag is dismissed first, so showing the step
                // again leaves only one invite dialog on screen.
                String inviteDialogTag = "mapFueInviteFamilyDialogFragmentTag";
                dismissDialogByTag(activity, inviteDialogTag);
                inviteFamilyDialog.show(activity.getSupportFragmentManager(), inviteDialogTag);
                break;
            case ADD_PLACE:
                addPlaceDialog = new AddPlaceDialog();
                String addPlaceDialogTag = "mapFueAddPlaceDialogFragmentTag";
                dismissDialogByTag(activity, addPlaceDialogTag);
                addPlaceDialog.show(activity.getSupportFragmentManager(), addPlaceDialogTag);
                break;
            case UPSELL:
                // The upsell appears only when the flag is on and the active circle exists and is
                // not premium. With no circle, a failure event is logged, named by whether the
                // flag value exceeds 2. When no dialog is shown the flow advances at once;
                // otherwise it stays on this step until the dialog closes.
                if (Features.isEnabledForActiveCircle(activity, "nativeFUEUpsell")) {
                    Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
                    if (circle != null && !circle.isPremium()) {
                        MapFueUpsellDialog upsellDialog = new MapFueUpsellDialog();
                        upsellDialog.show(activity.getSupportFragmentManager(), null);
                        upsellDialog.setListener(upsellListener);
                    } else if (circle == null) {
                        if (Features.get(activity, "nativeFUEUpsell") > 2) {
                            MetricsApi.trackEvent(activity, "fue-driverupsell-prompt-failed");
                        } else {
                            MetricsApi.trackEvent(activity, "fue-plusupsell-prompt-failed");
                        }
                        advanceFue();
                    } else {
                        advanceFue();
                    }
                } else {
                    advanceFue();
                }
                break;
            case INVITE_CONFIRMATION:
                // The all-set confirmation is shown only when the upsell flag is off for the
                // active circle; with the flag on, this step is skipped.
                if (!Features.isEnabledForActiveCircle(activity, "nativeFUEUpsell")) {
                    AllSetDialog allSetDialog = new AllSetDialog();
                    allSetDialog.show(activity.getSupportFragmentManager(), null);
                    allSetDialog.setListener(inviteConfirmationListener);
                } else {
                    advanceFue();
                }
                break;
            case JOINER_WELCOME:
                // The joinee welcome has its own flag; when that flag is off, the step is skipped
                // at once.
                if (Features.isEnabledForActiveCircle(activity, "mapTourJoineeWelcome")) {
                    JoineeWelcomeDialog joineeWelcomeDialog = new JoineeWelcomeDialog();
                    joineeWelcomeDialog.show(activity.getSupportFragmentManager(), null);
                    joineeWelcomeDialog.setListener(joineeWelcomeListener);
                } else {
                    advanceFue();
                }
                break;
        }
    }

    /**
     * Finds the fragment by tag in the support fragment manager and casts it to DialogFragment.
     * Dismissing while allowing state loss lets this run even after the activity has saved its
     * state.
     */
    private void dismissDialogByTag(FragmentActivity activity, String dialogTag) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            ((DialogFragment)dialog).dismissAllowingStateLoss();
        }
    }
}

/*
 * Turns interactor requests into UI actions on the places home screen: dialog calls are forwarded
 * to the PlacesHomeView, toasts are built from string resources, and the delete and cancel choices
 * made in dialogs go back to the PlacesHomeInteractor set as listener. Every path checks for a
 * null view or listener first, so calls made while no view or listener is set do nothing.
 */
package com.miritec.koko.places.home;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;

import io.reactivex.functions.Consumer;

public class PlacesHomePresenter extends BaseListPresenter2 {
  void showPlaceAddedDialog(boolean isPremium, Consumer<KokoDialog> clickListener,
                            LatLng location, String placeName) {
    if (getView() != null) {
      ((PlacesHomeView) getView()).showPlaceAddedDialog(isPremium, clickListener, location, placeName);
    }
  }

  void showUpsellDialog(Consumer<KokoDialog> clickListener, Consumer<KokoDialog> tutorialListener, int daysOfTrial) {
    if (getView() != null) {
      ((PlacesHomeView) getView()).showUpsellDialog(clickListener, tutorialListener, daysOfTrial);
    }
  }

    void showInviteToast() {
        showToast(R.string.invite_someone);
    }

    void showConnectionErrorToast() {
        showToast(R.string.connection_error_toast);
    }

    void showUnableToUpdateToast() {
        showToast(R.string.unable_to_update);
    }

    /**
     * The text follows the "%s %s" format: the notifications label, a space, then the on_caps
     * string when enabled is true or the off_caps string when it is false.
     */
    void showNotificationsToggle(boolean enabled) {
        if (getView() != null) {
            Context context = ((BaseListView2) getView()).getViewContext();
            String message = String.format("%s %s", context.getString(R.string.account_settings_place_notifications),
                    context.getString(enabled ? R.string.on_caps : R.string.off_caps));
            showToast(message, false);
        }
    }

    /**
     * The resource id is resolved through the view's context, which is why an attached view is
     * needed; the false flag is passed unchanged to the base class's showToast.
     */
    private void showToast(int msgId) {
        if (getView() != null) {
            Context context = ((BaseListView2) getView()).getViewContext();
            showToast(context.getString(msgId), false);
        }
    }

    private void onDeleteConfirmed(Integer id, DialogInterface dialog, int which) {
        deletePlace(id);
    }

    /**
     * The OK listener captures placeId and deletes that place; the cancel listener ends the flow
     * through handleDialogDismiss. Both listeners are built before the view check and are simply
     * dropped when no view is attached.
     */
    void showDeleteConfirmation(Integer placeId) {
        DialogInterface.OnClickListener okListener = (dialog, which) -> {
            onDeleteConfirmed(placeId, dialog, which);
        };
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
            onDeleteCancelled(dialog, which);
        };
        if (getView() != null) {
            ((PlacesHomeView) getView()).showDeleteConfirmation(cancelListener, okListener);
        }
    }

    private void onDeleteCancelled(DialogInterface dialog, int which) {
        handleDialogDismiss();
    }

    void deletePlace(Integer placeId) {
        if (getListener() != null) {
            ((PlacesHomeInteractor) getListener()).onPlaceDeleted(placeId);
        }
    }

    void handleDialogDismiss() {
        if (getListener() != null) {
            ((PlacesHomeInteractor) getListener()).onAddPlaceCancelled();
        }
    }
}

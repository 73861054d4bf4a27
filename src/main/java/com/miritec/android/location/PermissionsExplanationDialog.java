/*
 * Shows a non-cancelable alert explaining why one or more permissions are needed, with a button
 * that opens this app's system settings page. Builder collects permission names, refusing Calendar
 * and SMS, and stores them as a serializable list in the fragment arguments. onCreate reads the
 * list back, and onCreateDialog turns it into a title and a message. A single name gets a specific
 * title and several get a generic one, while the message joins one paragraph per name.
 */
package com.miritec.android.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Explains why the listed permissions are needed. The positive button opens this app's page in
 * system settings. Callers create instances through Builder.
 */
public class PermissionsExplanationDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreate; getTitle and getMessage read it, so it must be set
     * before onCreateDialog runs.
     */
    private ArrayList<Name> permissionNames;

    public enum Name {
        Calendar, Camera, Contacts, Location, Phone, SMS, Storage,
    }

    public static class Builder {

        private ArrayList<Name> permissionNames = new ArrayList<>();

        /**
         * Throws IllegalArgumentException for Calendar and SMS, which have no explanation text
         * here. Duplicates are kept, so adding Camera twice gives a two-entry list.
         */
        public Builder addName(@NonNull Name permName) {

            if (permName == Name.Calendar) {
                throw new IllegalArgumentException("This dialog does not have support to a copy for Calendar permissions. ToDo!");
            }

            if (permName == Name.SMS) {
                throw new IllegalArgumentException("This dialog does not have support to a copy for SMS permissions. ToDo!");
            }

            permissionNames.add(permName);
            return this;
        }

        /**
         * Returns null when no names were added, so callers must check before showing the dialog.
         */
        public PermissionsExplanationDialog build() {
            PermissionsExplanationDialog dialog = new PermissionsExplanationDialog();

            if (permissionNames.size() == 0) {
                return null;
            }

            Bundle args = new Bundle();
            // Passing the list through the arguments rather than a field lets the framework
            // restore it when it recreates the fragment through the no-argument constructor.
            args.putSerializable(ARG_NAMES, permissionNames);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public PermissionsExplanationDialog() {
    }

    private static final String ARG_NAMES = "arg_names";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the fragment's own title area; the title that is shown comes from the
        // AlertDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

        Bundle args = getArguments();
        Serializable names = args.getSerializable(ARG_NAMES);
        // If the stored value is missing or is not a list, the field keeps its previous value.
        if (names != null && names instanceof ArrayList) {
            //noinspection unchecked
            permissionNames = (ArrayList<Name>) names;
        }
    }

    @NonNull
    private String getTitle() {
        String title = "";
        // Only a single-entry list gets a permission-specific title; [Camera, Camera] counts as
        // two entries and gets the generic one.
        if (permissionNames.size() == 1) {
            Name name = permissionNames.get(0);
            switch (name) {
                case Camera:
                    title = getActivity().getString(R.string.camera_permission_off_dialog_title);
                    break;
                case Contacts:
                    title = getActivity().getString(R.string.contacts_permission);
                    break;
                case Location:
                    title = getActivity().getString(R.string.location_permission_off_dialog_title);
                    break;
                case Phone:
                    title = getActivity().getString(R.string.phone_permission_off_dialog_title);
                    break;
                case Storage:
                    title = getActivity().getString(R.string.storage_permission_off_dialog_title);
                    break;
            }
            // Covers a lone name that has no case above, which leaves the title empty.
            if (TextUtils.isEmpty(title)) {
                title = getActivity().getString(R.string.multiple_permissions_off_dialog_title);
            }
        } else {
            title = getActivity().getString(R.string.multiple_permissions_off_dialog_title);
        }

        return title;
    }

    @NonNull
    private String getMessage() {
        StringBuffer msgBuffer = new StringBuffer();
        for (Name name : permissionNames) {
            // The separator is added only after some text exists, so names with no case above
            // never produce a leading blank line; [Camera, Location] yields the camera text, a
            // blank line, then the location text.
            if (msgBuffer.length()>0) {
                msgBuffer.append("\n\n");
            }
            switch (name) {
                case Camera:
                    msgBuffer.append(getActivity().getString(R.string.camera_permission_off_dialog_message));
                    break;
                case Contacts:
                    msgBuffer.append(getActivity().getString(R.string.contacts_permission_instructions));
                    break;
                case Location:
                    msgBuffer.append(getActivity().getString(R.string.location_permission_off_dialog_message));
                    break;
                case Phone:
                    msgBuffer.append(getActivity().getString(R.string.phone_permission_off_dialog_message));
                    break;
                case Storage:
                    msgBuffer.append(getActivity().getString(R.string.storage_permission_off_dialog_message));
                    break;
            }
        }

        // Falls back to the generic message when no name produced any text.
        if (TextUtils.isEmpty(msgBuffer)) {
            msgBuffer.append(getActivity().getString(R.string.multiple_permissions_off_dialog_message));
        }

        return msgBuffer.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle())
                .setMessage(getMessage())
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI makes the settings screen open on this app's details
                        // page rather than on a list of apps.
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        getActivity().startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.not_now, null);
        // Back presses and outside touches do not close the dialog, so the user has to pick one of
        // the two buttons.
        setCancelable(false);
        return builder.create();
    }
}

/*
 * Subclasses only name their layout. The lifecycle steps below set the style, inflate that layout
 * and hook up the close button. onCloseButtonPressed can be overridden to do more than dismiss.
 */
package com.miritec.android.shared.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.PriorityDialogFragment;

/**
 * A queued dialog without a title whose content is the subclass's layout. A view with the id
 * btn_close in that layout closes it through onCloseButtonPressed.
 */
public abstract class BaseDialogFragment extends PriorityDialogFragment {

    protected AppCompatActivity mActivity;

    protected abstract int getContentViewResourceId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, because any other host fails this cast with a
        // ClassCastException.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false the view is returned unattached, and the dialog places it
        // itself.
        View view = inflater.inflate(getContentViewResourceId(), container, false);
        View closeButton = view.findViewById(R.id.btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseButtonPressed());
        }
        return view;
    }

    public void onCloseButtonPressed() {
        dismiss();
    }
}

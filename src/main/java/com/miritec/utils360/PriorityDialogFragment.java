/*
 * Adapts a support-library DialogFragment to the priority dialog contract. Showing records a
 * display under the dialog's id and then adds the fragment. Both dismissal and cancellation report
 * back to the one registered listener.
 */
package com.miritec.utils360;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base class for dialogs that implement the {@link DialogPriorityManager.PriorityDialog} interface.
 */
public abstract class PriorityDialogFragment extends DialogFragment implements DialogPriorityManager.PriorityDialog
{
    private DialogPriorityManager.DismissListener mDismissListener;


    @Override
    public boolean isFragmentAdded()
    {
        return isAdded();
    }

    @Override
    public void setOnDismissListener(DialogPriorityManager.DismissListener listener)
    {
        // Only one listener is kept: setting another replaces it, and setting null stops
        // notifications.
        mDismissListener = listener;
    }

    @Override
    public void show(FragmentActivity activity)
    {
        UsageTracker.getInstance(activity).recordDisplay(this.getDialogId());
        // A null tag is passed, so the fragment cannot be looked up by tag later.
        show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (mDismissListener != null)
            mDismissListener.onDismiss(this);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (mDismissListener != null)
            mDismissListener.onDismiss(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract String getDialogId();

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract DialogPriorityManager.Category getCategory();
}

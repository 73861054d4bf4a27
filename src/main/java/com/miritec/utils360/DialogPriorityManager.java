package com.miritec.utils360;

import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Used to enforce some priority / ordering
 * on when various dialogs can be displayed,
 * so that dialogs are not displayed
 * immediately after each other.
 *
 * Dialogs are queued with <code>enqueue</code> and displayed one at a time via <code>showNext</code>.
 * You could also call <code>getQueueSize</code> to determine whether additional dialogs are pending.
 */
public class DialogPriorityManager {

    private List<PriorityDialog> queue;

    private androidx.fragment.app.FragmentActivity activity;
    private boolean idle;

    /**
     * Comparator to realize priority-by-category approach
     */
    private final Comparator<PriorityDialog> comparator = new Comparator<PriorityDialog>() {
        @Override
        public int compare(PriorityDialog lhs, PriorityDialog rhs) {
            return compareCategories(lhs, rhs);
        }

        // Priority follows the declaration order of Category, so LOCATION sorts first and
        // reordering the enum changes priority. Collections.sort is stable, so dialogs of equal
        // category keep their enqueue order.
        public int compareCategories(PriorityDialog lhs, PriorityDialog rhs) {
            return lhs.getCategory().ordinal() - rhs.getCategory().ordinal();
        }
    };

    /**
     * When a dialog is dismissed, remove it from the queue and
     * evaluate the next one for display
     */
    private final DismissListener dismissListener = new DismissListener() {
        @Override
        public void onDismiss(PriorityDialog childDialog) {
            // The shown dialog stays at index 0 until it is dismissed, so removing the head drops
            // the one that just closed. Passing false means only a LOCATION dialog follows at
            // once.
            if(queue.size() == 0) {
                idle = true;
            }
            else {
                queue.remove(0);
                showNext(false);
            }
        }
    };


    public static enum Category {
        LOCATION, BATTERY_SAVER, BATTERY_OPTIMIZATION, ACTIVATION, COACHING, PREMIUM, NEWS, SYSTEM, INVALID
    }

    public static interface PriorityDialog {
        Category getCategory();
        String getDialogId();
        boolean isFragmentAdded();
        void show(androidx.fragment.app.FragmentActivity activity);
        void setOnDismissListener(DismissListener listener);
    }

    public static interface DismissListener {
        void onDismiss(PriorityDialog childDialog);
    }


    public DialogPriorityManager(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;
        this.queue = new ArrayList<PriorityDialog>();
    }

    /**
     * Adds a dialog to the queue unless its category is invalid
     * or a dialog with the same id is already queued.
     *
     * @param dialog the dialog to queue
     */
    public void enqueue(PriorityDialog dialog) {
        if(dialog == null) return;

        Category category = dialog.getCategory();
        Preconditions.checkNotNull(category);
        Preconditions.checkNotEqual(category, Category.INVALID);

        // Dialogs with a null or INVALID category are never queued.
        if(category == null || category.equals(Category.INVALID)) return;

        // A dialog whose id is already queued is ignored. Queued dialogs must have a non-null id.
        for(PriorityDialog _dialog : queue) {
            if(_dialog.getDialogId().equals(dialog.getDialogId())) {
                return;
            }
        }

        queue.add(dialog);
    }

    /**
     * Shows the head only when it is LOCATION or the caller passes true. Otherwise the head stays
     * queued and the manager is marked idle.
     */
    public void showNext(boolean idle) {
        if(queue.size() > 0) {
            Collections.sort(queue, comparator);

            PriorityDialog dialog = queue.get(0);

            if(dialog.getCategory().equals(Category.LOCATION) || idle) {
                if(dialog.isFragmentAdded() == false) {
                    this.idle = false;
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show(activity);
                }
                else {
                    // already added to the fragment manager - treat like a dismissal
                    this.idle = true;
                }
            }
            else {
                this.idle = true;
            }
        }
    }

    public int getQueueSize() {
        return queue.size();
    }

}

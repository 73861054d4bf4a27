/*
 * Runs CircleCodeResult.joinByCode off the main thread behind a non-cancelable progress dialog,
 * and hands the CircleCodeResult to the listener given at construction.
 */
package com.miritec.android.invite.circle_codes;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.shared.ui.ProgressDialogTask;

public class CircleCodeLookupTask extends ProgressDialogTask {

    private final boolean flag;
    private String code;
    private boolean deepLinked;

    public CircleCodeLookupTask(FragmentActivity activity, String code, boolean deepLinked, TaskListener<CircleCodeResult> taskListener) {
        this(activity, code, false, deepLinked, taskListener);
    }

    public CircleCodeLookupTask(FragmentActivity activity, String code, boolean deepLinked, boolean flag, TaskListener<CircleCodeResult> taskListener) {
        super(activity, false, taskListener);
        this.code = code;
        this.deepLinked = deepLinked;
        this.flag = flag;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return lookupCode((Void[]) params);
    }

    protected CircleCodeResult lookupCode(Void... params) {
        // The code and both booleans are fixed at construction, and are passed in the order
        // deepLinked, flag.
        return CircleCodeResult.joinByCode(getActivity2(), code, deepLinked, flag);
    }
}

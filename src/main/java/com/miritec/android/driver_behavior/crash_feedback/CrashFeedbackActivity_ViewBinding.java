/*
 * Binds the two feedback views of CrashFeedbackActivity. The constructors look the views up in the
 * given root view, defaulting to the window's decor view, and assign them to the activity's
 * fields; unbind clears those fields.
 */
package com.miritec.android.driver_behavior.crash_feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class CrashFeedbackActivity_ViewBinding implements Unbinder {
    private CrashFeedbackActivity target;

    public CrashFeedbackActivity_ViewBinding(CrashFeedbackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CrashFeedbackActivity_ViewBinding(CrashFeedbackActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or has another type, and the quoted
        // field name goes into that error.
        target.feedbackEditText = Utils.findRequiredViewAsType(source, R.id.feedback_et, "field 'feedbackEditText'", EditText.class);
        target.submitFeedbackButton = Utils.findRequiredViewAsType(source, R.id.submit_feedback_btn, "field 'submitFeedbackButton'", Button.class);
    }

    @Override
    public void unbind() {
        CrashFeedbackActivity target = this.target;
        // A second unbind returns here, since the first one already cleared target.
        if (target == null) {
            return;
        }
        this.target = null;

        target.feedbackEditText = null;
        target.submitFeedbackButton = null;
    }
}

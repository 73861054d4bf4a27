/*
 * Implements ButterKnife's Unbinder for CodeView: the constructor looks up each required widget by
 * id, casts it to the field's type, assigns it, and wires debounced click listeners for
 * create-circle and submit. It keeps the two clickable views so unbind can detach their listeners,
 * and it nulls the target so a second unbind is rejected.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.circlecode.circlecodejoin.CodeInputView;

public class CodeView_ViewBinding implements Unbinder {
    private CodeView target;
    private View createNewCircleView;
    private View submitView;

    /**
     * Uses the view itself as the lookup root.
     */
    public CodeView_ViewBinding(CodeView codeView) {
        this(codeView, codeView);
    }

    public CodeView_ViewBinding(final CodeView target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException naming the field when the id is missing,
        // so every listed id must exist in the inflated layout.
        target.codeInputView = Utils.findRequiredViewAsType(source, R2.id.circle_code_input_view, "field 'codeInputView'", CodeInputView.class);
        View findRequiredView = Utils.findRequiredView(source, R2.id.create_new_circle_button, "field 'createNewCircle' and method 'createNewCircleButtonClicked'");
        target.createNewCircle = Utils.castView(findRequiredView, R2.id.create_new_circle_button, "field 'createNewCircle'", TextView.class);
        this.createNewCircleView = findRequiredView;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables on the main
        // thread after the current one, so a quick double tap calls the target once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.createNewCircleButtonClicked();
            }
        });
        findRequiredView = Utils.findRequiredView(source, R2.id.submit_button, "field 'submitButton' and method 'submitClicked'");
        target.submitButton = Utils.castView(findRequiredView, R2.id.submit_button, "field 'submitButton'", Button.class);
        this.submitView = findRequiredView;
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.submitClicked();
            }
        });
        target.submitButtonBg = Utils.findRequiredViewAsType(source, R2.id.submit_button_bg, "field 'submitButtonBg'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R2.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    public void unbind() {
        CodeView codeView = this.target;
        if (codeView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a second unbind throw instead of touching stale fields.
        this.target = null;
        codeView.codeInputView = null;
        codeView.createNewCircle = null;
        codeView.submitButton = null;
        codeView.submitButtonBg = null;
        codeView.progressBar = null;
        this.createNewCircleView.setOnClickListener(null);
        this.createNewCircleView = null;
        this.submitView.setOnClickListener(null);
        this.submitView = null;
    }
}

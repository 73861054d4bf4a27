/*
 * Connects CircleCodeJoinView's fields to its inflated children by ID and routes taps on the
 * submit button to submitClicked. Each lookup fails at once if a required view is missing or has
 * the wrong type, and unbind clears every field and may run only once per binding.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.koko.R;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class CircleCodeJoinView_ViewBinding implements Unbinder {
    private CircleCodeJoinView target;

    private View submitView;

    public CircleCodeJoinView_ViewBinding(CircleCodeJoinView target) {
        // With no separate source, the view itself is searched for its children.
        this(target, target);
    }

    public CircleCodeJoinView_ViewBinding(final CircleCodeJoinView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'submitClicked'");
        target.submitButton = Utils.castView(view, R.id.submit_button, "field 'submitButton'", Button.class);
        this.submitView = view;
        // The debouncing listener ignores taps that follow too quickly on an accepted one, so a
        // fast double tap does not call submitClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submitClicked();
            }
        });
        target.submitButtonBg = Utils.findRequiredViewAsType(source, R.id.submit_button_bg, "field 'submitButtonBg'", Button.class);
        target.codeInputView = Utils.findRequiredViewAsType(source, R.id.circle_code_input_view, "field 'codeInputView'", CodeInputView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.enterCodeDetailText = Utils.findRequiredViewAsType(source, R.id.enter_code_detail_text, "field 'enterCodeDetailText'", TextView.class);

    }

    @Override
    public void unbind() {
        CircleCodeJoinView target = this.target;
        // A second unbind throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.submitButton = null;
        target.submitButtonBg = null;
        target.codeInputView = null;
        target.progressBar = null;
        target.enterCodeDetailText = null;
    }
}

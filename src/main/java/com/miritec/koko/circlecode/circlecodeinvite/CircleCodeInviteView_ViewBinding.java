/*
 * Binds the view's three text views and its send button by id, and routes send clicks to
 * btnSendCodeClicked through a debouncing listener; unbind clears all of it.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class CircleCodeInviteView_ViewBinding implements Unbinder {
    private CircleCodeInviteView target;

    private View sendButtonView;

    public CircleCodeInviteView_ViewBinding(CircleCodeInviteView target) {
        // Uses the view itself as the root to search, so ids are looked up among its own
        // descendants.
        this(target, target);
    }

    public CircleCodeInviteView_ViewBinding(final CircleCodeInviteView target, View source) {
        this.target = target;

        View view;
        target.detailText = Utils.findRequiredViewAsType(source, R.id.detail_text, "field 'detailText'", TextView.class);
        target.expirationText = Utils.findRequiredViewAsType(source, R.id.expiration_text, "field 'expirationText'", TextView.class);
        target.circleCode = Utils.findRequiredViewAsType(source, R.id.circle_code_text, "field 'circleCode'", TextView.class);
        // The button view is kept separately so that unbind can remove its listener after the
        // field is nulled.
        view = Utils.findRequiredView(source, R.id.btn_send, "field 'sendButton' and method 'btnSendCodeClicked'");
        target.sendButton = Utils.castView(view, R.id.btn_send, "field 'sendButton'", Button.class);
        sendButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.btnSendCodeClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CircleCodeInviteView target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.detailText = null;
        target.expirationText = null;
        target.circleCode = null;
        target.sendButton = null;

        // Removing the listener stops clicks from reaching a view whose bindings are gone.
        sendButtonView.setOnClickListener(null);
        sendButtonView = null;

    }
}

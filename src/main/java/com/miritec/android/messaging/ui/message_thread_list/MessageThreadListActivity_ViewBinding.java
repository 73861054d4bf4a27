/*
 * Connects MessageThreadListActivity's view fields to the views with matching ids under a source
 * view, and attaches click listeners that call the activity's new-message and invite handlers. The
 * required lookups use their description strings to name the missing field or method in the error.
 * unbind reverses all of this and can run only once per binding.
 */
package com.miritec.android.messaging.ui.message_thread_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class MessageThreadListActivity_ViewBinding implements Unbinder {

    private MessageThreadListActivity target;

    /**
     * Both button views are kept so that unbind can remove their click listeners.
     */
    private View newMessageButtonView;
    private View resolutionButtonView;

    @UiThread
    public MessageThreadListActivity_ViewBinding(MessageThreadListActivity target) {
        // With no source view given, views are searched under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageThreadListActivity_ViewBinding(final MessageThreadListActivity target, View source) {
        this.target = target;

        View view;
        target.mThreadList = Utils.findRequiredViewAsType(source, R.id.threadList, "field 'mThreadList'", RecyclerView.class);
        target.mEmptyThreadsView = Utils.findRequiredView(source, R.id.empty_threads, "field 'mEmptyThreadsView'");
        // This view fills both a field and a click handler, so its description names both.
        view = Utils.findRequiredView(source, R.id.new_message_button, "field 'mNewMessageButton' and method 'onNewMessageClick'");
        target.mNewMessageButton = view;
        newMessageButtonView = view;
        // The debouncing listener passes a tap to the activity but filters out rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNewMessageClick();
            }
        });
        target.mEmptyMemberView = Utils.findRequiredView(source, R.id.empty_members, "field 'mEmptyMemberView'");
        target.emptyStateIcon0 = Utils.findRequiredViewAsType(source, R.id.empty_state_icon0, "field 'emptyStateIcon0'", ImageView.class);
        target.emptyStateIcon1 = Utils.findRequiredViewAsType(source, R.id.empty_state_icon1, "field 'emptyStateIcon1'", ImageView.class);
        target.emptyStateIcon2 = Utils.findRequiredViewAsType(source, R.id.empty_state_icon2, "field 'emptyStateIcon2'", ImageView.class);
        target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", Group.class);
        target.emptyStateTitle = Utils.findRequiredViewAsType(source, R.id.empty_state_title, "field 'emptyStateTitle'", TextView.class);
        target.emptyStateMessage = Utils.findRequiredViewAsType(source, R.id.empty_state_message, "field 'emptyStateMessage'", TextView.class);
        target.circleName = Utils.findRequiredViewAsType(source, R.id.circleName, "field 'circleName'", TextView.class);
        // The invite button has no field on the activity; it is looked up only to attach its click
        // handler.
        view = Utils.findRequiredView(source, R.id.empty_state_resolution_button, "method 'onInviteNewMembersClick'");
        resolutionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInviteNewMembersClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageThreadListActivity target = this.target;
        // A second call finds target already cleared and throws instead of clearing the bindings
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every view field is set to null so the activity no longer holds references to the views.
        target.mThreadList = null;
        target.mEmptyThreadsView = null;
        target.mNewMessageButton = null;
        target.mEmptyMemberView = null;
        target.emptyStateIcon0 = null;
        target.emptyStateIcon1 = null;
        target.emptyStateIcon2 = null;
        target.group = null;
        target.emptyStateTitle = null;
        target.emptyStateMessage = null;
        target.circleName = null;

        // The listeners are removed, so the views no longer reference the activity through them.
        newMessageButtonView.setOnClickListener(null);
        newMessageButtonView = null;
        resolutionButtonView.setOnClickListener(null);
        resolutionButtonView = null;
    }
}

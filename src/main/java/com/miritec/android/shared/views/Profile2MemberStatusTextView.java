/*
 * Splits a member's status at its first newline. The primary view shows the text before it on one
 * line, and the secondary view shows the rest on up to two lines.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;

import com.miritec.android.core.models.gson.FamilyMember;

/**
 * Like the MemberStatusTextView, but shows either the first line of the status or the lines after it.
 */
public class Profile2MemberStatusTextView extends MemberStatusTextView {

    private boolean mIsSecondary;

    public Profile2MemberStatusTextView (Context context) {
        super(context);
    }

    public Profile2MemberStatusTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Profile2MemberStatusTextView (Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void setFamilyMember(FamilyMember fm, long currentTime, boolean fromHeader) {

        // mIsSecondary is read in setStatus, so both fields are set before the one-argument
        // setFamilyMember runs.
        mSinceTime = currentTime;
        mIsSecondary = fromHeader;
        setFamilyMember(fm);
    }


    @Override
    protected void setStatus (String status) {

        // For "Home\nSince 3pm", the primary view shows "Home" and the secondary view shows "Since
        // 3pm". A newline at index 0 counts as none: the primary view shows the whole status and
        // the secondary view shows nothing.
        int newline = status.indexOf("\n");

        if (mIsSecondary) {
            setMaxLines(2);
            if (newline > 0)
                setText(status.substring(newline+1)); // skip \n
            else
                setText("");
        } else {
            setMaxLines(1);
            if (newline > 0)
                setText(status.substring(0, newline));
            else
                setText(status);
        }
    }
}

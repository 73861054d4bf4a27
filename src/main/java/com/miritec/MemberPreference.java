/*
 * A plain preference entry built from the given context. It also stores the confirm-delete screen
 * and the member it was made for.
 */
package com.miritec;

import android.content.Context;
import android.preference.Preference;

import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.ui.settings.ConfirmDeleteAccountActivity;

/**
 * A preference entry for one circle member.
 */
public class MemberPreference extends Preference {

    private final ConfirmDeleteAccountActivity activity;
    private final FamilyMember member;

    public MemberPreference(Context context, ConfirmDeleteAccountActivity activity, FamilyMember member) {
        super(context);
        this.activity = activity;
        this.member = member;
    }
}

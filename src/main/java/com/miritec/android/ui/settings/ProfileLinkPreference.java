/*
 * Settings entry that shows the current user's avatar, full name and email in its own layout. The
 * member is read from CircleStore once, at construction, so later changes appear only when the
 * preference is created again. If there is no current user, the layout's views are left unfilled.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.views.AvatarView;

public class ProfileLinkPreference extends Preference {

    private FamilyMember mMember;

    public ProfileLinkPreference(Context context, AttributeSet a) {
        super(context, a);
        setLayoutResource(R.layout.settings_profile_link);
        mMember = CircleStore.getInstance(context).getCurrentUser();
    }

    @Override
    protected void onBindView(View view) {
        if (mMember != null) {
            AvatarView avatar = (AvatarView) view.findViewById(R.id.avatar);
            avatar.setFamilyMember(mMember);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(mMember.getFullName());
            TextView email = (TextView) view.findViewById(R.id.email);
            email.setText(mMember.getEmail());
        }
    }
}

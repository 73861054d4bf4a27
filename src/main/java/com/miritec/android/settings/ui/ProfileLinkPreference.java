/*
 * Settings row that uses a custom layout to show the current family member's avatar, full name and
 * email. The member reference is fetched once when the preference is constructed; if none is
 * found, binding leaves the layout's default contents untouched.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.views.StatusAvatarView;

public class ProfileLinkPreference extends Preference {
    private FamilyMember mMember;

    public ProfileLinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.settings_profile_link);

        // Fetched in the constructor, so every later bind of this instance shows the same member
        // object.
        mMember = CirclesManager.getInstance(context).getMeFamilyMember();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (mMember != null) {
            // display avatar, name, email
            StatusAvatarView avatar = (StatusAvatarView)view.findViewById(R.id.avatar);
            avatar.setFamilyMember(mMember);
            TextView name = (TextView)view.findViewById(R.id.name);
            name.setText(mMember.getFullName());
            TextView email = (TextView)view.findViewById(R.id.email);
            email.setText(mMember.getEmail());
        }
    }
}

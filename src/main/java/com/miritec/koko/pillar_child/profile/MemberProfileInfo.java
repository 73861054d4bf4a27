/*
 * Builds the text shown for one member: the first name, plus a location line that says sharing is
 * paused, says when the location was last updated, or stays null.
 */
package com.miritec.koko.pillar_child.profile;

import android.content.Context;

import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.R;
import com.miritec.model_store.base.localstore.MemberEntity;

public class MemberProfileInfo {

    private boolean expanded;
    private String name;
    private String locationText;

    public String getName() {
        return name;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public MemberProfileInfo(MemberEntity memberEntity, Context context) {
        this.name = memberEntity.getFirstName();
        this.locationText = null;
        // Paused wins over any stored location, but only when features are present; null features
        // fall through to the timestamp branch. There the end timestamp is multiplied by 1000L
        // before relative formatting.
        if (memberEntity.getFeatures() != null && !memberEntity.getFeatures().isShareLocation()) {
            this.locationText = context.getString(R.string.location_paused);
        } else if (memberEntity.getLocation() != null && context != null) {
            this.locationText = context.getString(R.string.last_updated_x, TimeFormatter.formatRelativeTime(context, memberEntity.getLocation().getEndTimestamp() * 1000L));
        }
    }
}

/*
 * ButterKnife binding for the story row holder. The constructor finds the image, title,
 * description and read-more views by id in the row view and stores them in the holder, and unbind
 * clears them again.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class UserStoryListCell$StoryViewHolder_ViewBinding implements Unbinder {
    private UserStoryListCell.StoryViewHolder target;

    public UserStoryListCell$StoryViewHolder_ViewBinding(UserStoryListCell.StoryViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, naming the quoted field, if the id is absent
        // from the layout or the view has another class.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.desription = Utils.findRequiredViewAsType(source, R.id.description, "field 'desription'", TextView.class);
        target.readMoreBtn = Utils.findRequiredViewAsType(source, R.id.read_more_btn, "field 'readMoreBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        UserStoryListCell.StoryViewHolder target = this.target;
        // Only the first unbind succeeds, because target is nulled; a later call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.title = null;
        target.desription = null;
        target.readMoreBtn = null;
    }
}

package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miritec.android.core.models.gson.FamilyMember;

import java.util.List;

/**
 * Abstract class to abstract necessary methods to allow combining multiple images
 * into a collage or composite image.
 */
public abstract class CollageAvatarView extends ImageView {
    /**
     * Constructor used when inflating from layout XML.
     */
    public CollageAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageAvatarView(Context context) {
        super(context);
    }

    /**
     * Sets the view source to an image of this family member
     */
    public abstract void setFamilyMember(FamilyMember member);

    /**
     * Sets the view source to be a composite image of a list of family members.
     */
    public abstract void setFamilyMembers(List<FamilyMember> members);

    /**
     * Selection state is not supported by this view.
     */
    @Override
    public void setSelected(boolean selected) {
        // Empty, no op.
    }
    
    /**
     * Always false, matching the no-op setSelected, so selected-state drawables and styles never
     * apply to this view.
     */
    @Override
    public boolean isSelected() {
        return false;
    }
}

/*
 * Fills and clears the three bound view fields of DriveScoreCardView by id, in the form
 * ButterKnife.bind expects.
 */
package com.miritec.koko.base_ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class DriveScoreCardView_ViewBinding implements Unbinder {
    private DriveScoreCardView target;

    /**
     * The target view serves as its own source, so ids are looked up among its children.
     */
    public DriveScoreCardView_ViewBinding(DriveScoreCardView target) {
        this(target, target);
    }

    public DriveScoreCardView_ViewBinding(DriveScoreCardView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view found has a different type.
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
        target.scoreText = Utils.findRequiredViewAsType(source, R.id.score, "field 'scoreText'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DriveScoreCardView target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ratingBar = null;
        target.scoreText = null;
        target.avatar = null;
    }
}

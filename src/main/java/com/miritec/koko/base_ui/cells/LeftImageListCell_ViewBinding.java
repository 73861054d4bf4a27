/*
 * Calls the parent binding first so the inherited text field is filled. The image is then looked
 * up by id and cast, which throws if the view is missing or is not an ImageView.
 */
package com.miritec.koko.base_ui.cells;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.miritec.koko.R;

public class LeftImageListCell_ViewBinding extends ListCell_ViewBinding {
    private LeftImageListCell target;

    public LeftImageListCell_ViewBinding(LeftImageListCell target) {
        this(target, target);
    }

    public LeftImageListCell_ViewBinding(LeftImageListCell target, View source) {
        super(target, source);

        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    }
}

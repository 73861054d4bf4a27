/*
 * Adds an image to the left of the ListCell text row by swapping in its own layout when the base
 * constructor calls inflateLayout. ButterKnife then binds both the inherited text view and the
 * image, so that layout must contain both ids.
 */
package com.miritec.koko.base_ui.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;

public class LeftImageListCell extends ListCell {
    /**
     * Assigned while the superclass constructor runs, so giving this field an initializer would
     * overwrite the bound view once this class's constructor body starts.
     */
    @BindView(R.id.image) ImageView image;

    public LeftImageListCell(Context context) {
        super(context);
    }

    public LeftImageListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.left_image_list_cell, this);

        ButterKnife.bind(this);
    }

    public void setImageResource(int resourceId) {
        image.setImageResource(resourceId);
    }

    public void setImageTint(int color, PorterDuff.Mode mode) {
        image.setColorFilter(color, mode);
    }
}

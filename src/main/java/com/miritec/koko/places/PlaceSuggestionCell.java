/*
 * Suggestion row that inflates its own layout, binds an icon, a name and a remove icon, and turns
 * an integer place type into a matching icon and label. The remove icon and place icon are exposed
 * for callers to attach behaviour, and getPlaceName reads back the label that setPlaceType built.
 */
package com.miritec.koko.places;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.KokoViewHelper;

public class PlaceSuggestionCell extends FrameLayout {

    @BindView(R2.id.place_type_icon)
    ImageView placeIcon;

    @BindView(R2.id.place_name)
    TextView placeName;

    @BindView(R2.id.remove_icon)
    ImageView removeIcon;

    public PlaceSuggestionCell(Context context) {
        super(context);
        initView();
    }

    public PlaceSuggestionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflation into this view must come before binding, since binding finds the children inside
     * the inflated layout.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R2.layout.place_suggestion_cell, this);
        ButterKnife.bind(this);
        KokoViewHelper.setup(this);
    }

    /**
     * Each label is the suggestion prefix string with the type's name appended, with no separator
     * added. For example, type 2 shows the work icon and the prefix followed by the work string.
     * Any value outside 0 to 4, such as 7 or -1, takes the default branch, which gives the same
     * icon and label as 0.
     */
    public void setPlaceType(int type) {
        String name = getContext().getString(R2.string.add_your_suggestion);
        switch (type) {
            case 0:
                placeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R2.drawable.ic_home_koko));
                name += getContext().getString(R2.string.add_home_home_name);
                break;
            case 1:
                placeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R2.drawable.ic_school_koko));
                name += getContext().getString(R2.string.place_school);
                break;
            case 2:
                placeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R2.drawable.ic_work_koko));
                name += getContext().getString(R2.string.place_work);
                break;
            case 3:
                placeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R2.drawable.ic_gym_koko));
                name += getContext().getString(R2.string.place_gym);
                break;
            case 4:
                placeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R2.drawable.ic_grocery_koko));
                name += getContext().getString(R2.string.place_grocery_store);
                break;
            default:
                placeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R2.drawable.ic_home_koko));
                name += getContext().getString(R2.string.add_home_home_name);
                break;
        }
        placeName.setText(name);
    }

    /**
     * Returns whatever the label currently shows, which is the combined text from setPlaceType if
     * that was called.
     */
    public String getPlaceName() {
        return placeName.getText().toString();
    }

    public ImageView getPlaceIcon() {
        return placeIcon;
    }

    public ImageView getRemoveIcon() {
        return removeIcon;
    }
}

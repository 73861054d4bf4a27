/*
 * Spinner adapter offering driver and passenger modes, each item holding a label, icon, unselected
 * tint and selected flag. The closed spinner shows only the mode icon, always tinted in the
 * selected colour, built in code inside a LinearLayout. Drop-down rows are inflated from a layout
 * with a holder kept in the view's tag, and show label, icon and a check mark for the selected
 * item. Selection lives only in the item list: selectItem changes it, and because data set
 * observers are ignored nothing is told to redraw.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;

import java.util.ArrayList;
import java.util.List;

public class DriveTypeAdapter implements SpinnerAdapter {
    /**
     * End margin of the closed-spinner icon in dp, turned into pixels per screen by
     * AndroidUtils.dpToPx.
     */
    private static int iconMarginDp = 11;
    private ArrayList<DriveTypeItem> items;

    /**
     * Each item is inserted at the index given by its mode's getValue(), so that value must not
     * exceed the number of items already added; a mode whose value is 1 arriving first in an empty
     * list throws IndexOutOfBoundsException. Modes other than DRIVER and PASSENGER add nothing.
     */
    public DriveTypeAdapter(List<DriverBehavior.UserMode> types) {
        items = new ArrayList<>(types.size());
        for (DriverBehavior.UserMode type : types) {
            switch (type) {
                case DRIVER: {
                    items.add(type.getValue(), new DriveTypeItem(R.string.driver, R.drawable.ic_car, R.color.drive_type_unselected_color));
                    break;
                }
                case PASSENGER: {
                    items.add(type.getValue(), new DriveTypeItem(R.string.passenger, R.drawable.ic_passenger, R.color.drive_type_unselected_color));
                    break;
                }
            }
        }

        // The first item starts out selected, so an empty list of types throws here.
        items.get(0).selected = true;
    }

    /**
     * Observers are not kept, so changes from selectItem reach the screen only when the spinner
     * rebuilds its views.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createDropDownView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only the empty case returns null; a position outside the list still throws.
        return items != null && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A new icon view gets the id drive_type_iv so a recycled layout can find it again through
     * findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout parentLayout;
        ImageView iconView = null;
        if (convertView == null && context != null) {
            parentLayout = new LinearLayout(parent.getContext());
            iconView = new ImageView(context);
            iconView.setId(R.id.drive_type_iv);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float marginPx = AndroidUtils.dpToPx(context.getResources(), iconMarginDp);
            // setMarginEnd needs API 17 for right-to-left layouts; older versions fall back to a
            // plain right margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginEnd((int) marginPx);
            } else {
                layoutParams.setMargins(0, 0, (int) marginPx, 0);
            }
            iconView.setLayoutParams(layoutParams);
            parentLayout.addView(iconView, layoutParams);
        } else {
            parentLayout = (LinearLayout) convertView;
            iconView = (ImageView) parentLayout.findViewById(R.id.drive_type_iv);
        }

        if (context != null) {
            iconView.setImageResource(items.get(position).iconRes);
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.drive_type_selected_color)));
        }

        return parentLayout;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * Rows are recycled: a new row is inflated once and its DriveTypeView holder is stored as the
     * tag, then later calls reuse that holder and only rebind the item.
     */
    private View createDropDownView(int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        DriveTypeView driveTypeView;
        Context context = viewGroup.getContext();
        if (convertView == null && context != null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drive_type_list_item, viewGroup, false);
            driveTypeView = new DriveTypeView(convertView);
            convertView.setTag(driveTypeView);
        } else {
            driveTypeView = (DriveTypeView) convertView.getTag();
        }

        driveTypeView.bind(items.get(position));

        return convertView;
    }

    /**
     * Marks exactly the item at position as selected and clears every other one; a position
     * outside the list leaves none selected.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == position;
        }
    }

    static class DriveTypeView {
        @BindView(R.id.drive_type_iv)
        ImageView typeIcon;

        @BindView(R.id.selection_iv)
        ImageView selectedIcon;

        @BindView(R.id.drive_type_tv)
        TextView typeName;

        DriveTypeView(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(DriveTypeItem driveTypeItem) {
            Context context = typeName.getContext();
            if (context != null) {
                typeName.setText(driveTypeItem.labelRes);
                typeIcon.setImageResource(driveTypeItem.iconRes);
                // Unselected items use their own colour resource and the selected item uses the
                // shared selected colour.
                if (!driveTypeItem.selected) {
                    ImageViewCompat.setImageTintList(typeIcon, ColorStateList.valueOf(ContextCompat.getColor(context, driveTypeItem.colorRes)));
                } else {
                    ImageViewCompat.setImageTintList(typeIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.drive_type_selected_color)));
                }
                // INVISIBLE keeps the check mark's space, so rows stay aligned whether or not they
                // are selected.
                selectedIcon.setVisibility(driveTypeItem.selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private static class DriveTypeItem {
        int labelRes;
        int iconRes;
        int colorRes;
        boolean selected;

        public DriveTypeItem(int labelRes, int iconRes, int colorRes) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.colorRes = colorRes;
        }
    }
}

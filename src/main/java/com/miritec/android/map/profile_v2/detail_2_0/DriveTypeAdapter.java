/*
 * Spinner adapter, implemented directly on SpinnerAdapter, for choosing driver or passenger. The
 * closed spinner shows only a large icon for the position. Dropdown rows show a small icon, a
 * title and a selection mark. Selection lives in each item's selected flag: the constructor marks
 * item 0, and selectItem moves the flag. Because observers are never stored, changes appear only
 * when rows are next bound.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class DriveTypeAdapter implements SpinnerAdapter {
    /**
     * Gap in dp after the icon in the closed spinner view, converted to px on each new view.
     */
    private static int iconMarginDp = 11 /*dp*/;

    Activity activity;
    ArrayList<DriveTypeItem> items;

    public DriveTypeAdapter(Activity activity, List<TransitDetailViewModel.UserTagMode> tagModes) {
        this.activity = activity;
        this.items = new ArrayList<>(tagModes.size());

        for (TransitDetailViewModel.UserTagMode mode : tagModes) {
            switch (mode) {
                case DRIVER:
                    // Each item is inserted at its mode's getValue index, and ArrayList.add throws
                    // when that index exceeds the current size. For example, if modes arrive with
                    // values 1 then 0, the first insert into the empty list fails. Modes other
                    // than DRIVER and PASSENGER add nothing.
                    items.add(mode.getValue(), new DriveTypeItem(R.string.driver, R.drawable.ic_drive_small, R.drawable.ic_drive_large));
                    break;
                case PASSENGER:
                    items.add(mode.getValue(), new DriveTypeItem(R.string.passenger, R.drawable.ic_pass_small, R.drawable.ic_pass_large));
                    break;
            }
        }
        // Requires tagModes to yield at least one item, or get(0) throws.
        items.get(0).selected = true;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout;
        ImageView iv;
        // A new view gets an ImageView with id drive_type_iv, so a recycled view can find the same
        // ImageView by that id.
        if (convertView == null) {
            linearLayout = new LinearLayout(activity);
            iv = new ImageView(activity);
            iv.setId(R.id.drive_type_iv);
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            float marginPx = AndroidUtils.dpToPx(activity.getResources(), iconMarginDp);

            // setMarginEnd exists from API 17 on. Older devices get a right margin instead, and
            // the float px value is truncated by the int cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                imageViewParams.setMarginEnd((int) marginPx);
            } else {
                imageViewParams.setMargins(0, 0, (int) marginPx, 0);
            }
            iv.setLayoutParams(imageViewParams);
            linearLayout.addView(iv, imageViewParams);
        } else {
            linearLayout = (LinearLayout) convertView;
            iv = (ImageView) linearLayout.findViewById(R.id.drive_type_iv);
        }
        iv.setImageResource(items.get(position).largeIconRes);
        return linearLayout;
    }


    private View buildDropDownView(int position, View convertView, ViewGroup parent) {
        DriveTypeView holder;
        if (convertView == null) {
            // The holder is stored as the view's tag so a recycled dropdown row reuses it without
            // new lookups.
            convertView = activity.getLayoutInflater().inflate(R.layout.drive_type_list_item, parent, false);
            holder = new DriveTypeView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DriveTypeView) convertView.getTag();
        }

        holder.bind(items.get(position));
        return convertView;
    }

    /**
     * No observer is kept, so nothing tells the spinner when selection flags change.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns null, while a bad position on a non-empty list throws.
        return (null != items && !items.isEmpty()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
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
        return (null == items || items.isEmpty());
    }

    /**
     * Sets only the flag at position. A position out of range clears every flag.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = (i == position);
        }
    }

    static class DriveTypeView {
        @BindView(R.id.drive_type_iv)
        ImageView typeIcon;
        @BindView(R.id.drive_type_tv)
        TextView typeName;
        @BindView(R.id.selection_iv)
        ImageView selectedIcon;

        DriveTypeView(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(DriveTypeItem data) {
            typeName.setText(data.titleRes);
            typeIcon.setImageResource(data.smallIconRes);
            setSelectedIconVisible(data.selected);
        }

        void setSelectedIconVisible(boolean visibility) {
            // INVISIBLE rather than GONE keeps the mark's space, so unselected rows keep the same
            // layout.
            selectedIcon.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }

    }

    private static class DriveTypeItem {
        boolean selected;
        int titleRes;
        int smallIconRes;
        int largeIconRes;

        public DriveTypeItem(int titleRes, int smallIconRes, int largeIconRes) {
            this.titleRes = titleRes;
            this.smallIconRes = smallIconRes;
            this.largeIconRes = largeIconRes;
        }
    }
}

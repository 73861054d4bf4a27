package com.miritec.android.first_user_experience.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.amazing.listview.AmazingListView;

public class OnboardingAddFamilyAmazingListView extends AmazingListView {

    public OnboardingAddFamilyAmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Offsets the position by the number of header views
     * @param position
     */
    @Override
    public void configureForPosition(int position) {
        // Header rows are not adapter items. For example, with 2 headers, list position 5
        // configures item 3.
        super.configureForPosition(position - getHeaderViewsCount());
    }
}

// Stand-in for the missing com.amazing.listview.AmazingListView: the pinned-header list under this name; configureForPosition updates the pinned header.
package com.amazing.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.pinnedheader.widget.PinnedHeaderListView;

public class AmazingListView extends PinnedHeaderListView {

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Updates the pinned header for this adapter position. */
    public void configureForPosition(int position) {
        super.configureHeaderView(position);
    }

    @Override
    public void configureHeaderView(int position) {
        configureForPosition(position);
    }
}

// Stand-in for the missing com.foound.widget.AmazingListView: the pinned-header list under this name; a(int) (configureHeaderView) updates the pinned header.
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pinnedheader.widget.PinnedHeaderListView;

public class AmazingListView extends PinnedHeaderListView {

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** configureHeaderView: updates the pinned header for this adapter position. */
    public void a(int position) {
        super.configureHeaderView(position);
    }

    @Override
    public void configureHeaderView(int position) {
        a(position);
    }
}

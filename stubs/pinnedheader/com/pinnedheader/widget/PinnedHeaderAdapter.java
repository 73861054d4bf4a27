// Stand-in for the missing pinned-header adapter (com.pinnedheader.widget.PinnedHeaderAdapter): a sectioned adapter that marks each section's first row and drives the list's pinned header while it scrolls.
package com.pinnedheader.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class PinnedHeaderAdapter extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /** Shows or hides the section header inside a row; shown on the first row of a section. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** The row view, without its section header. */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        bindSectionHeader(view, position, isFirstInSection(position));
        return view;
    }

    private boolean isFirstInSection(int position) {
        return getPositionForSection(getSectionForPosition(position)) == position;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        Object[] sections = getSections();
        if (sections != null && section + 1 < sections.length
                && getPositionForSection(section + 1) - 1 == position) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

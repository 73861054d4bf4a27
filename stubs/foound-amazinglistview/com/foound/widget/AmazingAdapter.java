// Stand-in for the missing com.foound.widget.AmazingAdapter: the pinned-header adapter under this name, whose rows come from getAmazingView.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;

import com.pinnedheader.widget.PinnedHeaderAdapter;

public abstract class AmazingAdapter extends PinnedHeaderAdapter {

    /** Asked for the given page when the list wants more rows; these lists show one page, so it is not asked. */
    protected abstract void onNextPageRequested(int page);

    /** The row view, without its section header. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        return getAmazingView(position, convertView, parent);
    }
}

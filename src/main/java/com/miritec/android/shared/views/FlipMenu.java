/*
 * Vertical container of FlipMenuItem rows with a shared background. The overloads build an item
 * from a title, optional data text and an optional separator flag, then add it at full width.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;

public class FlipMenu extends LinearLayout {

    public FlipMenu(Context context) {
        super(context);
        init();
    }

    public FlipMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.flip_menu_item_backround);
        setOrientation(VERTICAL);
    }

    public void addMenuItem(FlipMenuItem menuItem) {
        // Items stretch to the menu's width and take the height of their content.
        addView(menuItem, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public FlipMenuItem addMenuItem(CharSequence title, CharSequence data, Boolean showSeparator) {
        FlipMenuItem menuItem = new FlipMenuItem(getContext(), title, data, showSeparator);
        addMenuItem(menuItem);
        return menuItem;
    }

    public FlipMenuItem addMenuItem(CharSequence title, CharSequence data) {
        // Title-only and title-with-data items show a separator unless it is turned off.
        return addMenuItem(title, data, true);
    }

    public FlipMenuItem addMenuItem(CharSequence title, Boolean showSeparator) {
        FlipMenuItem menuItem = new FlipMenuItem(getContext(), title, showSeparator);
        addMenuItem(menuItem);
        return menuItem;
    }

    public FlipMenuItem addMenuItem(CharSequence title) {
        return addMenuItem(title, true);
    }

    public FlipMenuItem getMenuItem(int index) {
        // The cast needs the child at index to be a FlipMenuItem.
        return (FlipMenuItem) getChildAt(index);
    }

}

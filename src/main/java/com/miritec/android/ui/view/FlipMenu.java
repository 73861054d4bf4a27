/*
 * A vertical LinearLayout holding FlipMenuItem rows, each added at full width and content height.
 * The convenience overloads build an item from a title, optional data and a separator flag that
 * defaults to true, add it, and return it for further setup.
 */
package com.miritec.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;

public class FlipMenu extends LinearLayout{


    public FlipMenu( Context context ) {
        super( context );
        init();

    }

    public FlipMenu( Context context, AttributeSet attr ) {
        super( context, attr );
        init();
    }

    private void init(){
        setBackgroundResource( R.drawable.flip_menu_item_backround);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addMenuItem(FlipMenuItem menuItem){
        this.addView( menuItem, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public FlipMenuItem addMenuItem(CharSequence title, CharSequence data, Boolean seperator ){
        FlipMenuItem menuItem = new FlipMenuItem( getContext(), title, data, seperator );
        addMenuItem( menuItem );
        return menuItem;
    }

    public FlipMenuItem addMenuItem(CharSequence title, CharSequence data ){
        return addMenuItem(title, data, true);
    }

    public FlipMenuItem addMenuItem(CharSequence title, Boolean seperator ){
        FlipMenuItem menuItem = new FlipMenuItem( getContext(), title, seperator );
        addMenuItem( menuItem );
        return menuItem;
    }

    public FlipMenuItem addMenuItem(CharSequence title){
        return addMenuItem(title, true);
    }

    public FlipMenuItem getMenuItem(int index) {
        // The cast assumes every child is a FlipMenuItem, and getChildAt returns null for an index
        // outside the child range.
        return (FlipMenuItem) this.getChildAt(index);
    }

}

/*
 * Takes the view from a MapOptionsContract, gives it FrameLayout params that match the parent in
 * both directions, and appends it as the last child of the given group.
 */
package com.miritec.koko.utilities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miritec.koko.map_options.MapOptionsContract;

public class ViewGroupUtils {
    public static void addMapOptionsView(ViewGroup viewGroup, MapOptionsContract mapOptionsView) {
        View optionsView = mapOptionsView.getView();
        optionsView.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        viewGroup.addView(optionsView);
    }

}

/*
 * Returns the pillar profile cell height dimension resource, in pixels for the context's display.
 */
package com.miritec.koko.utilities;

import android.content.Context;

import com.miritec.koko.R;

public class ProfileCellUtils {
    public static float getPillarProfileCellHeight(Context context) {
        return context.getResources().getDimension(R.dimen.pillar_profile_cell_height);
    }
}

// Stand-in for Maps v1's MapActivity (com.google.android.maps): the activity a MapView lives in.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the activity shows route information (the terms of use asked for it). */
    protected abstract boolean isRouteDisplayed();
}

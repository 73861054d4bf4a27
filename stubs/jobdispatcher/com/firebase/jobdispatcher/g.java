// Stand-in for Firebase JobDispatcher's GooglePlayDriver as the code names it (obfuscated com.firebase.jobdispatcher.g).
package com.firebase.jobdispatcher;

import android.content.Context;

public class g extends GooglePlayDriver {

    public g(Context context) {
        super(context);
    }
}

// Stand-in for Crashlytics as the code names it (obfuscated com.crashlytics.android.a); its static a(..) setters come from Crashlytics.
package com.crashlytics.android;

public final class a_2 extends Crashlytics {

    private a_2() {
    }
}

// Stand-in for Fabric (io.fabric.sdk.android.Fabric): registers the kits it is given, sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric();
                }
            }
        }
        // Kits are added on every call here, whereas the library registers kits only on the first
        // call to with.
        for (Kit kit : kits) {
            if (kit != null && !singleton.kits.containsKey(kit.getClass())) {
                singleton.kits.put(kit.getClass(), kit);
                kit.attach(context);
                Log.d(TAG, "initialized kit " + kit.getIdentifier());
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}

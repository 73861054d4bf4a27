// Stand-in for Helpshift's InstallConfig as the code names it (obfuscated com.helpshift.e, with e.a = its Builder).
package com.helpshift;

public class e_2 extends InstallConfig {

    e_2(boolean enableInAppNotification) {
        super(enableInAppNotification);
    }

    /** InstallConfig.Builder. */
    public static class a_2 extends InstallConfig.Builder {

        /** setEnableInAppNotification. */
        public a_2 a(boolean enable) {
            setEnableInAppNotification(enable);
            return this;
        }

        /** build. */
        public e_2 a() {
            return new e_2(enableInAppNotification);
        }
    }
}

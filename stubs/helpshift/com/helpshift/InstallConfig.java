// Stand-in for Helpshift's InstallConfig (com.helpshift.InstallConfig) and its Builder.
package com.helpshift;

/**
 * Holds only the in-app notification flag, unlike Helpshift's fuller InstallConfig.
 */
public class InstallConfig {

    final boolean enableInAppNotification;

    protected InstallConfig(boolean enableInAppNotification) {
        this.enableInAppNotification = enableInAppNotification;
    }

    public static class Builder {

        protected boolean enableInAppNotification;

        public Builder setEnableInAppNotification(boolean enable) {
            this.enableInAppNotification = enable;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableInAppNotification);
        }
    }
}

// Stand-in for Helpshift's ApiConfig (com.helpshift.support.ApiConfig) and its Builder.
package com.helpshift.support;

/**
 * Keeps only custom metadata and the contact-us setting, unlike Helpshift's fuller ApiConfig.
 */
public class ApiConfig {

    private final Metadata metadata;
    private final Support.EnableContactUs enableContactUs;

    protected ApiConfig(Metadata metadata, Support.EnableContactUs enableContactUs) {
        this.metadata = metadata;
        this.enableContactUs = enableContactUs;
    }

    @Override
    public String toString() {
        return "{metadata=" + metadata + ", enableContactUs=" + enableContactUs + "}";
    }

    public static class Builder {

        protected Metadata metadata;
        protected Support.EnableContactUs enableContactUs = Support.EnableContactUs.ALWAYS;

        public Builder setCustomMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setEnableContactUs(Support.EnableContactUs enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(metadata, enableContactUs);
        }
    }
}

// Stand-in for Helpshift's ApiConfig as the code names it (obfuscated com.helpshift.support.b, with b.a = its Builder).
package com.helpshift.support;

public class b_2 {

    private final i_2 metadata;
    private final k.a_2 enableContactUs;

    b_2(i_2 metadata, k.a_2 enableContactUs) {
        this.metadata = metadata;
        this.enableContactUs = enableContactUs;
    }

    @Override
    public String toString() {
        return "{metadata=" + metadata + ", enableContactUs=" + enableContactUs + "}";
    }

    /** ApiConfig.Builder. */
    public static class a_2 {

        private i_2 metadata;
        private k.a_2 enableContactUs;

        /** setCustomMetadata. */
        public a_2 a(i_2 metadata) {
            this.metadata = metadata;
            return this;
        }

        /** setEnableContactUs. */
        public a_2 a(k.a_2 enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        /** build. */
        public b_2 a() {
            return new b_2(metadata, enableContactUs);
        }
    }
}

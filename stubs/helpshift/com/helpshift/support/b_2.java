// Stand-in for Helpshift's ApiConfig as the code names it (obfuscated com.helpshift.support.b, with b.a = its Builder).
package com.helpshift.support;

public class b_2 extends ApiConfig {

    b_2(Metadata metadata, Support.EnableContactUs enableContactUs) {
        super(metadata, enableContactUs);
    }

    /** ApiConfig.Builder. */
    public static class a_2 extends ApiConfig.Builder {

        /** setCustomMetadata. */
        public a_2 a(Metadata metadata) {
            setCustomMetadata(metadata);
            return this;
        }

        /** setEnableContactUs. */
        public a_2 a(Support.EnableContactUs enableContactUs) {
            setEnableContactUs(enableContactUs);
            return this;
        }

        /** build. */
        public b_2 a() {
            return new b_2(metadata, enableContactUs);
        }
    }
}

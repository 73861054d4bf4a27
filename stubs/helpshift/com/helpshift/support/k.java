// Stand-in for Helpshift's Support as the code names it (obfuscated com.helpshift.support.k, with k.a = EnableContactUs); its static methods come from Support.
package com.helpshift.support;

public final class k extends Support {

    /** Support.EnableContactUs, under the name the code uses. */
    public static final class a_2 {

        public static final Support.EnableContactUs a = Support.EnableContactUs.ALWAYS;
        public static final Support.EnableContactUs b = Support.EnableContactUs.NEVER;
        public static final Support.EnableContactUs c = Support.EnableContactUs.AFTER_VIEWING_FAQS;
        public static final Support.EnableContactUs d = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL;

        private a_2() {
        }
    }

    private k() {
    }
}

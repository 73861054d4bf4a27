// Stand-in for Helpshift's Core as the code names it (obfuscated com.helpshift.a); its static a(..) methods come from Core.
package com.helpshift;

public final class a_2 extends Core {

    private a_2() {
    }
}

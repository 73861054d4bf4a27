// Stand-in for Helpshift's Metadata as the code names it (obfuscated com.helpshift.support.i).
package com.helpshift.support;

import java.util.Map;

public class i_2 extends Metadata {

    public i_2(Map<String, Object> data, String[] tags) {
        super(data, tags);
    }
}

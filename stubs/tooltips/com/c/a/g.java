// Stand-in for the tooltip library's ToolTipsManager as the code names it (obfuscated com.c.a.g, with g.a = TipListener).
package com.c.a;

public class g extends ToolTipsManager {

    /** ToolTipsManager.TipListener. */
    public interface a_2 extends ToolTipsManager.TipListener {
    }
}
